/*
 * Builds outgoing request packets. Each class extends Packets.BasePacket, and its constructor
 * fixes a distinct type code and stores its arguments. Its marshall writes the fields in order and
 * returns super.marshall(). Chat ids always go out as two values, the type string from
 * IDFactory.getType followed by the id string. SdkRequests creates these packets and hands them
 * on.
 */
package com.syroren.im._internals.bridge.helper;

import com.syroren.im.model.chat.Message;
import com.syroren.im.model.id.IDFactory;
import com.syroren.im.model.roaming.Direction;

import java.util.List;

public class RequestMessages {

    /**
     * Carries only the request id.
     */
    public static class SingleIdRequest extends Packets.BasePacket {

        public long requestId;

        public SingleIdRequest(long requestId) {
            this.type = 801;
            this.requestId = requestId;
        }

        @Override
        public byte[] marshall() {
            writeLong(requestId);
            return super.marshall();
        }
    }

    public static class BatchUserRequest extends Packets.BasePacket {
        public long requestId;
        public List<QueryParams.GroupMember> items;

        public BatchUserRequest(long requestId, List<QueryParams.GroupMember> idList) {
            this.type = 802;
            this.requestId = requestId;
            this.items = idList;
        }

        @Override
        public byte[] marshall() {
            writeLong(requestId);
            // The count goes first so the reader knows how many member triples follow; an empty
            // list writes 0 and nothing more. The list must be non-null.
            writeInt(items.size());
            for (QueryParams.GroupMember member : items) {
                // Each member writes three values in fixed order: id type, id string and join
                // time.
                writeString(IDFactory.getType(member.getChatId()).getType());
                writeId(IDFactory.toIdString(member.getChatId()));
                writeLong(member.getJoinTime());
            }
            return super.marshall();
        }
    }

    public static class UserRequest extends Packets.BasePacket {

        public long requestId;
        public Identities.ChatId targetId;

        public UserRequest(long requestId, Identities.ChatId id) {
            this.type = 804;
            this.requestId = requestId;
            this.targetId = id;
        }

        @Override
        public byte[] marshall() {
            writeLong(requestId);
            writeString(IDFactory.getType(targetId).getType());
            writeId(IDFactory.toIdString(targetId));
            return super.marshall();
        }
    }

    public static class ReadReceiptRequest extends Packets.BasePacket {

        public long requestId;
        public Identities.ChatId chatId;
        public long timestamp;

        public ReadReceiptRequest(long requestId, Identities.ChatId chatId, long timestamp) {
            this.type = 805;
            this.requestId = requestId;
            this.chatId = chatId;
            this.timestamp = timestamp;
        }

        @Override
        public byte[] marshall() {
            writeLong(requestId);
            writeString(IDFactory.getType(chatId).getType());
            writeId(IDFactory.toIdString(chatId));
            writeLong(timestamp);
            return super.marshall();
        }
    }

    public static class SendMessageRequest extends Packets.BasePacket {

        public long requestId;
        public Message message;

        public SendMessageRequest(long requestId, Message message) {
            this.type = 807;
            this.requestId = requestId;
            this.message = message;
        }

        @Override
        public byte[] marshall() {
            writeLong(requestId);

            // The target is used when set, and the receiver otherwise; the packet carries only
            // this id, the timestamp and the uuid, not the content.
            Identities.ChatId chatId = message.getTarget() == null ?
                    message.getReceiver() : message.getTarget();
            writeString(IDFactory.getType(chatId).getType());
            writeId(IDFactory.toIdString(chatId));
            writeLong(message.getTimestamp());
            writeString(message.getUuid());

            return super.marshall();
        }
    }

    public static class ConversationRequest extends Packets.BasePacket {

        public long requestId;
        public Identities.ChatId chatId;
        public QueryParams.MessageCursor cursor;

        public ConversationRequest(long requestId, Identities.ChatId chatId, QueryParams.MessageCursor cursor) {
            this.type = 806;
            this.requestId = requestId;
            this.chatId = chatId;
            this.cursor = cursor;
        }

        @Override
        public byte[] marshall() {
            writeLong(requestId);
            writeString(IDFactory.getType(chatId).getType());
            writeId(IDFactory.toIdString(chatId));
            // With no anchor message, a null uuid and a timestamp of 0 are written, so the same
            // fields are present either way.
            if (cursor.getMessage() == null) {
                writeString(null);
                writeLong(0);
            } else {
                writeString(cursor.getMessage().getUuid());
                writeLong(cursor.getMessage().getTimestamp());
            }
            // A missing direction defaults to OLD before its code is written.
            Direction direction = cursor.getDirection() == null ? Direction.OLD : cursor.getDirection();
            writeInt(direction.getCode());
            writeInt(cursor.getLimit());
            // The cursor value is written last as an Integer; this field is what the sync variant
            // lacks.
            writeValue(cursor.getValue(), Integer.class);
            return super.marshall();
        }
    }

    /**
     * Same layout as ConversationRequest, with its own type code and without the trailing cursor
     * value.
     */
    public static class SyncConversationRequest extends Packets.BasePacket {

        public long requestId;
        public Identities.ChatId chatId;
        public QueryParams.MessageCursor cursor;

        public SyncConversationRequest(long requestId, Identities.ChatId chatId, QueryParams.MessageCursor cursor) {
            this.type = 808;
            this.requestId = requestId;
            this.chatId = chatId;
            this.cursor = cursor;
        }

        @Override
        public byte[] marshall() {
            writeLong(requestId);
            writeString(IDFactory.getType(chatId).getType());
            writeId(IDFactory.toIdString(chatId));
            if (cursor.getMessage() == null) {
                writeString(null);
                writeLong(0);
            } else {
                writeString(cursor.getMessage().getUuid());
                writeLong(cursor.getMessage().getTimestamp());
            }
            Direction direction = cursor.getDirection() == null ? Direction.OLD : cursor.getDirection();
            writeInt(direction.getCode());
            writeInt(cursor.getLimit());
            return super.marshall();
        }
    }
}
