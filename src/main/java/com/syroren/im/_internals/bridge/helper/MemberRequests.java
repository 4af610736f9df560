/*
 * Builds member operations for a chat and sends each through HummerNative.sdkProcess, discarding
 * the result. addMember, removeMember and updateMember share ChatUserRequest and differ only in
 * the type code set after construction (703, 704, 702); leaveChat keeps ChatRequest's constructor
 * code.
 */
package com.syroren.im._internals.bridge.helper;

// 成员管理 请求

/**
 * @desc MemberRequests: 组装、下发 group Member 操作
 */
public class MemberRequests {
    // 请求组装
    public static void addMember(long gid, Identifiers.ConversationCursor user) {
        ChatPackets.BasePacket basePacket = new RequestTypes.ChatUserRequest(gid, user);
        // Equals ChatUserRequest's default, but is set explicitly like the other operations.
        basePacket.type2 = 703;
        HummerNative.sdkProcess(basePacket);
    }

    public static void leaveChat(long gid) {
        HummerNative.sdkProcess(new RequestTypes.ChatRequest(gid));
    }

    public static void removeMember(long gid, Identifiers.ConversationCursor user) {
        ChatPackets.BasePacket basePacket = new RequestTypes.ChatUserRequest(gid, user);
        basePacket.type2 = 704;
        HummerNative.sdkProcess(basePacket);
    }

    public static void updateMember(long gid, Identifiers.ConversationCursor user) {
        ChatPackets.BasePacket basePacket = new RequestTypes.ChatUserRequest(gid, user);
        basePacket.type2 = 702;
        HummerNative.sdkProcess(basePacket);
    }

}
