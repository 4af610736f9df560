/*
 * Request packets whose marshall writes their own fields into the packet before delegating to the
 * base class, so the write order fixes the byte layout.
 */
package com.syroren.im._internals.bridge.helper;

// 用户信息管理 请求

/**
 * @desc RequestTypes: 群成员相关请求的组装
 */

public class RequestTypes {
    public static class ChatRequest extends ChatPackets.BasePacket {
        public final long chatId;
        public ChatRequest(long gid) {
            // Fixed in the constructor; callers may still overwrite type2 afterwards.
            this.type2 = 701;
            this.chatId = gid;
        }
        @Override
        public byte[] marshall() {
            this.writeLong(this.chatId);
            return super.marshall();
        }
    }

    public static class ChatUserRequest extends ChatPackets.BasePacket {
        public final long chatId;
        public final Identifiers.ConversationCursor user;
        public ChatUserRequest(long gid, Identifiers.ConversationCursor user) {
            this.type2 = 703;
            this.chatId = gid;
            this.user = user;
        }
        @Override
        public byte[] marshall() {
            this.writeLong(this.chatId);
            // A null user is written as id 0, so chat id 500 with no user marshals as the longs
            // 500 then 0.
            this.writeLong(user == null ? 0L : user.getId());
            return super.marshall();
        }
    }

}
