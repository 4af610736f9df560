package com.syroren.im.chatroom;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syroren.im.HMR;
import com.syroren.im.model.chat.Content;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ids.ChatRoom;
import ids.ChatRoomMember;
import kick.KickInfo;

/**
 * 聊天室服务
 */
public interface ChatRoomService {
    /**
     * 新增聊天室成员变更监听器
     *
     * @param memberListener 聊天室成员变更监听器
     */
    void addMemberListener(@NonNull MemberListener memberListener);

    /**
     * 输入验证后加入聊天室
     *
     * @param chatRoom  聊天室
     * @param params    map中value必须为字符串类型
     * @param challenge 验证方式
     */
    void join(@NonNull ChatRoom chatRoom, @NonNull final Map<String, String> params, @NonNull final Challenges.JoiningCompletion challenge);

    /**
     * 离开聊天室
     *
     * @param chatroom   聊天室
     * @param completion 回调
     */
    void leave(@NonNull ChatRoom chatroom, @Nullable HMR.Completion completion);

    /**
     * 移除聊天室成员变更监听器
     *
     * @param memberListener 聊天室成员变更监听器
     */
    void removeMemberListener(@NonNull MemberListener memberListener);

    /**
     * 设置服务的区域
     *
     * @param region 区域
     */
    void setRegion(String region);

    /**
     * 订阅聊天室
     * @param chatroom  要订阅的房间id
     * @param completion 订阅回调
     */
    void subscribeRoom(@NonNull final ChatRoom chatroom, @NonNull HMR.Completion completion);

    /**
     * 取消订阅
     * @param chatroom 要取消订阅的房间id
     * @param completion 回调
     */
    void unSubscribeRoom(@NonNull final ChatRoom chatroom, @Nullable HMR.Completion completion);

    /**
     * 聊天室成员变更监听器
     */
    interface MemberListener {
        /**
         * 成员离开
         *
         * @param chatroom   聊天室
         * @param members    离开的成员列表
         * @param leaveType  0: 主动离开; 1: 断开连接
         * @param leaveMsg   离开的原因
         */
        void onMemberLeaved(@NonNull ChatRoom chatroom, @NonNull List<ChatRoomMember> members, int leaveType, @NonNull String leaveMsg);

        /**
         * 成员断开连接下线
         *
         * @param chatroom 聊天室
         */
        void onChatRoomMemberOffline(@NonNull ChatRoom chatroom);

        /**
         * 成员被踢出
         *
         * @param chatroom   聊天室
         * @param operator   操作者
         * @param members    被踢成员
         * @param kickInfo 被踢原因
         */
        void onMemberKicked(@NonNull ChatRoom chatroom, @NonNull ChatRoomMember operator, @NonNull List<ChatRoomMember> members, @NonNull KickInfo kickInfo);

        /**
         * 成员禁言
         * @param chatroom   聊天室
         * @param operator   操作者
         * @param members    被禁言成员
         * @param reason     禁言理由
         */
        void onMemberMuted(@NonNull ChatRoom chatroom, @NonNull ChatRoomMember operator, @NonNull java.util.Set<ChatRoomMember> members, @Nullable String reason);

        /**
         * 成员解禁
         * @param chatroom   聊天室
         * @param operator   操作者
         * @param members    被解禁成员
         * @param reason     解禁理由
         */
        void onMemberUnmuted(@NonNull ChatRoom chatroom, @NonNull ChatRoomMember operator, @NonNull java.util.Set<ChatRoomMember> members, @Nullable String reason);

        /**
         * 有新成员加入
         * @param id   聊天室Id
         * @param members    加入的成员
         */
        void onMemberJoined(@NonNull ChatRoom id, @NonNull List<ChatRoomMember> members);
    }

    /**
     * 信令
     */
    final class Signal extends Content {
        /**
         * A null member makes this a broadcast to the whole room. A non-null member targets that
         * member alone.
         */
        public final ChatRoomMember member; //目标成员，不为null 则表示发给该成员
        public final String data; //消息数据

        /**
         * member may be null. The room sending extension turns null into packet code 20 and
         * non-null into code 30, and parseMessage maps the codes back.
         */
        public Signal(ChatRoomMember member, @NonNull String data) {
            this.member = member;
            this.data = data;
        }

        /**
         * 创建信令
         *
         * @param data 消息数据
         * @return 信令
         */
        public static Signal of(@NonNull String data) {
            // Broadcast form: no target member, so the signal goes out with code 20.
            return new Signal(null, data);
        }

        /**
         * 创建信令
         *
         * @param member 目标成员
         * @param data   消息数据
         * @return 信令
         */
        public static Signal ofMember(@NonNull ChatRoomMember member, @NonNull String data) {
            // Targeted form: the member's id travels in the packet's timestamp field under code
            // 30.
            return new Signal(member, data);
        }

        @Override
        public String toString() {
            // Only data is printed, so a broadcast and a targeted signal with the same data print
            // the same.
            return "ChatRoom.Signal{" + data + "}";
        }
    }
}
