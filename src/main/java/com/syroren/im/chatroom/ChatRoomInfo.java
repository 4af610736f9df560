package com.syroren.im.chatroom;

/**
 * Only a namespace for BasicInfoType; it holds no state or methods.
 */
public final class ChatRoomInfo {
    /**
     * 聊天室基础信息类型
     */
    public enum BasicInfoType {
        Name, //房间名称
        Description, //房间描述
        Bulletin, //公告信息
        AppExtra, //拓展字段，由app定义用
    }
}
