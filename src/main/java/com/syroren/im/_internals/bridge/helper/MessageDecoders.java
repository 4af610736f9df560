/*
 * Decodes response packets into result records, each holding a request ID, a status code and a
 * description, plus the decoded data. Each decoder first passes the bytes to its parent's
 * unmarshall, then reads fields in the order the response was written, and ends by handing one
 * record to setResult. List responses are read as an int count followed by that many entries;
 * message lists also end with a hasMore flag that goes into a MessageListBuilder.
 */
package com.syroren.im._internals.bridge.helper;

import com.syroren.im.model.chat.Message;
import com.syroren.im.model.id.IDFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs each response record with the decoder that fills it.
 */
public class MessageDecoders {

    /**
     * Result of MessageListDecoder; the builder holds the decoded messages and the hasMore flag.
     */
    public static class MessageListResponse extends MessageCodec.KeyedRecord {
        public final ChatResults.MessageListBuilder payload;

        public MessageListResponse(long id, int code, String desc, ChatResults.MessageListBuilder payload) {
            super(id, code, desc);
            this.payload = payload;
        }

        public ChatResults.MessageListBuilder getPayload() {
            return payload;
        }
    }

    public static class MessageListDecoder extends MessageCodec.ReceiptParser<MessageListResponse> {
        @Override
        public void unmarshall(byte[] data) {
            // The parent must take the bytes first, because the read calls below read from what it
            // was given.
            super.unmarshall(data);
            long id = readLong();
            int res = readInt();
            String desc = readString();
            List<Message> messages = new ArrayList<>();
            // The count bounds the loop; a count of 0 or less yields an empty list, while hasMore
            // is still read afterwards.
            int size = readInt();
            for (int i = 0 ; i < size ; i++) {
                // Entries are read through popReceiptMessage, and a null result is dropped; the
                // loop still counts it, so the list can hold fewer messages than size.
                Message message = popReceiptMessage();
                if (message != null) {
                    messages.add(message);
                }
            }
            boolean hasMore = readBoolean();
            setResult(new MessageListResponse(id, res, desc, new ChatResults.MessageListBuilder().withMessages(messages).withHasMore(hasMore)));
        }
    }

    /**
     * Result of ChatSyncDecoder, with the same shape as MessageListResponse.
     */
    public static class ChatSyncResponse extends MessageCodec.KeyedRecord {
        public final ChatResults.MessageListBuilder payload;

        public ChatSyncResponse(long id, int status, String code, ChatResults.MessageListBuilder payload) {
            super(id, status, code);
            this.payload = payload;
        }

        public ChatResults.MessageListBuilder getPayload() {
            return payload;
        }
    }

    public static class ChatSyncDecoder extends MessageCodec.MessageParser<ChatSyncResponse> {
        @Override
        public void unmarshall(byte[] data) {
            // Same layout as MessageListDecoder, but entries come from popMessage on the
            // MessageParser base instead of popReceiptMessage.
            super.unmarshall(data);
            long id = readLong();
            int res = readInt();
            String desc = readString();
            List<Message> messages = new ArrayList<>();
            int size = readInt();
            for (int i = 0 ; i < size ; i++) {
                Message message = popMessage();
                // Null messages are skipped, as in the receipt list.
                if (message != null) {
                    messages.add(message);
                }
            }
            boolean hasMore = readBoolean();
            setResult(new ChatSyncResponse(id, res, desc, new ChatResults.MessageListBuilder().withMessages(messages).withHasMore(hasMore)));
        }
    }

    public static class ServiceListResponse extends MessageCodec.KeyedRecord {
        public final List<ChatResults.MessageEntryBuilder> entries;
        /**
         * Holds one builder per decoded entry, each with an ID, a message and a status.
         */
        public ServiceListResponse(long id, int status, String code, List<ChatResults.MessageEntryBuilder> entries) {
            super(id, status, code);
            this.entries = entries;
        }
        public List<ChatResults.MessageEntryBuilder> getEntries() {
            return this.entries;
        }
    }

    /**
     * Reads the response in this order:
     * id
     * status.code
     * status.desc
     * entry count
     *   user id
     *   message
     *   message status
     */
    static public class ServiceListDecoder extends MessageCodec.MessageParser<ServiceListResponse> {
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            long reqId = readLong();
            int code = readInt();
            String desc = readString();
            List<ChatResults.MessageEntryBuilder> entries = new ArrayList<>();
            int size = readInt();
            // Unlike the list decoders, no entry is dropped: a null message from popMessage is
            // still added with its ID and status.
            for (int i = 0 ; i < size ; i++) {
                String uid = readString();
                Message message = popMessage();
                int messageStatus = readInt();
                // The user string is turned into an ID by IDFactory.createId before it is stored.
                entries.add(new ChatResults.MessageEntryBuilder().withId(IDFactory.createId(uid)).withMessage(message).withStatus(messageStatus));
            }
            setResult(new ServiceListResponse(reqId, code, desc, entries));
        }
    }

    public static class IdTimestampListResponse extends MessageCodec.KeyedRecord {
        public final List<ChatResults.GroupMember> idTimestamps;
        /**
         * Holds the decoded ID and timestamp pairs as GroupMember builders.
         */
        public IdTimestampListResponse(long id, int status, String code, List<ChatResults.GroupMember> idTimestamps) {
            super(id, status, code);
            this.idTimestamps = idTimestamps;
        }
        public List<ChatResults.GroupMember> getIdTimestamps() {
            return this.idTimestamps;
        }
    }

    /**
     * Service return sync response like this:
     * id
     * status.code
     * status.desc
     * id-timestamp size
     *   user id
     *   timestamp
     */
    public static class IdTimestampListDecoder extends MessageCodec.ParserBase<IdTimestampListResponse> {
        @Override
        public void unmarshall(byte[] data) {
            // This decoder extends ParserBase instead of a message parser, because its entries
            // have no messages, only a string and a long each.
            super.unmarshall(data);
            long reqId = readLong();
            int code = readInt();
            String desc = readString();
            List<ChatResults.GroupMember> idTimestamps = new ArrayList<>();
            int size = readInt();
            // Each entry is read as an ID string, then a long timestamp, in that order; the
            // entries are added in stream order.
            for (int i = 0 ; i < size ; i++) {
                String uid = readString();
                long timestamp = readLong();
                idTimestamps.add(new ChatResults.GroupMember().withId(IDFactory.createId(uid)).withTimestamp(timestamp));
            }
            setResult(new IdTimestampListResponse(reqId, code, desc, idTimestamps));
        }
    }
}
