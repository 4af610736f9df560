/*
 * Parsers that decode a byte array into member results. Each unmarshall first lets the base class
 * take the input, then reads fields in a fixed order that has to match the sender's layout, and
 * stores the decoded object with setResult. FlaggedResponse and ListResponse start with the seqId,
 * code and reqId header that KeyedRecord holds, while MessageResponse reads just one user id.
 */
package com.syroren.im._internals.bridge.helper;

import java.util.ArrayList;
import java.util.List;

// 用户信息管理 响应

/**
 * @desc ResponseTypes: 解析下发的 Member 信息
 */

public class ResponseTypes {

    public static class FlaggedResponse extends MessageCodec.ParserBase<ResponseTypes.FlaggedResult> {
        @Override
        public void unmarshall(byte[] in) {
            super.unmarshall(in);
            // Java evaluates the arguments left to right, so the reads happen in the order listed:
            // seq id, code, request id, target id, flag.
            setResult(new FlaggedResult(
                    readLong(),
                    readInt(),
                    readString(),
                    new Identifiers.ConversationCursor(readLong()),
                    readBoolean()));
        }
    }

    public static class FlaggedResult extends MessageCodec.KeyedRecord {
        public final Identifiers.ConversationCursor target;
        public final boolean flag;

        public FlaggedResult(long seqId, int code, String reqId, Identifiers.ConversationCursor target, boolean flag) {
            super(seqId, code, reqId);
            this.target = target;
            this.flag = flag;
        }
        public boolean getFlag() {
            return this.flag;
        }
    }

    public static class ListResponse extends MessageCodec.ParserBase<ResponseTypes.ListResult> {
        @Override
        public void unmarshall(byte[] in) {
            super.unmarshall(in);
            long seqId = readLong();
            int code = readInt();
            String reqId = readString();
            List<Identifiers.ConversationCursor> users = new ArrayList<>();
            // A count prefix followed by that many longs; a count of 2 reads two ids, and zero or
            // a negative count yields an empty list.
            int size = readInt();
            for (int i = 0; i < size; ++i) {
                users.add(new Identifiers.ConversationCursor(readLong()));
            }
            setResult(new ListResult(seqId, code, reqId, users));
        }
    }

    public static class ListResult extends MessageCodec.KeyedRecord {
        public final List<Identifiers.ConversationCursor> users;
        public ListResult(long seqId, int code, String reqId, List<Identifiers.ConversationCursor> users) {
            super(seqId, code, reqId);
            this.users = users;
        }
        public List<Identifiers.ConversationCursor> getUsers() {
            return this.users;
        }
    }

    public static class MessageResponse extends MessageCodec.ParserBase<ResponseTypes.UserWrapper> {
        @Override
        public void unmarshall(byte[] in) {
            super.unmarshall(in);
            // The payload is a single long with no seqId, code or reqId header, unlike the other
            // two responses.
            Identifiers.ConversationCursor user = new Identifiers.ConversationCursor(readLong());
            setResult(new UserWrapper(user));
        }
    }

    public static class UserWrapper {
        public final Identifiers.ConversationCursor user;
        public UserWrapper(Identifiers.ConversationCursor user) {
            this.user = user;
        }
        public Identifiers.ConversationCursor getUser() {
            return this.user;
        }
    }

}
