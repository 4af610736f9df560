/*
 * Decodes byte buffers into chat messages, receipts, revocations, online statuses and peer
 * messages, and defines the plain result holders those decoders produce. Each parser extends
 * ParserBase, overrides unmarshall, calls super.unmarshall first and then reads fields with no
 * offset argument, so the order of reads is the wire layout. It stores what it built through
 * setResult. MessageParser and ReceiptParser hold the shared readers popMessage and
 * popReceiptMessage, which the concrete parsers call before reading any trailing fields. The many
 * record classes are simple value holders with public fields and getters.
 */
package com.syroren.im._internals.bridge.helper;

import android.text.TextUtils;

import com.syroren.im._internals.bridge.marshall.Marshallable;
import com.syroren.im._internals.log.Log;
import com.syroren.im.model.chat.AppContent;
import com.syroren.im.model.chat.Content;
import com.syroren.im.model.chat.ContentProgress;
import com.syroren.im.model.chat.Message;
import com.syroren.im.model.chat.PushContent;
import com.syroren.im.model.chat.contents.Audio;
import com.syroren.im.model.chat.contents.CustomContent;
import com.syroren.im.model.chat.contents.Image;
import com.syroren.im.model.chat.contents.Receipt;
import com.syroren.im.model.chat.contents.Text;
import com.syroren.im.model.chat.contents.Video;
import com.syroren.im.model.chat.states.Archived;
import com.syroren.im.model.chat.states.Revoked;
import com.syroren.im.model.chat.store.MessageStoreStrategy;
import com.syroren.im.model.id.IDFactory;
import com.syroren.im.model.message.MessageType;
import com.syroren.im.model.user.UserOnlineStatus;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MessageCodec {

    /**
     * Mutable holder of three strings with public fields and no getters.
     */
    public static class StringTriple {
        public String first;
        public String second;
        public String third;

        public StringTriple(String first, String second, String third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    /**
     * Shared base for every parser here: it adds a typed result slot to Marshallable, and that
     * slot stays null until a subclass's unmarshall calls setResult.
     */
    public static class ParserBase<T> extends Marshallable {
        public T result;

        public void setResult(T result) {
            this.result = result;
        }

        public T getResult() {
            return this.result;
        }
    }

    public static class ReceiptParser<T> extends ParserBase<T> {

        /**
         * Reads one receipt record (uuid, message timestamp, sender id, receiver id, receipt
         * timestamp, counted set of strings) and wraps it in a Message whose content is a Receipt;
         * on any exception it logs and returns null instead of throwing.
         */
        public Message popReceiptMessage() {
            try {
                // read receipt message
                String uuid = readString();
                long timestamp = readLong();
                String senderUid = readString();
                String receiverUid = readString();
                // This second long is the receipt's own timestamp, given to Receipt.create, and is
                // separate from the message timestamp read above.
                long timestamp1 = readLong();
                Set<String> set = new HashSet<>();
                // The set is count-prefixed; a size of 0 or less leaves it empty, and repeated
                // entries collapse in the HashSet, so a size of 3 with two equal strings yields a
                // set of 2.
                int size = readInt();
                for (int i = 0; i < size; i++) {
                    set.add(readText());
                }

                // set message content
                Message message = new Message();
                // The state is always Archived here, whatever the buffer holds, because the
                // receipt layout carries no state fields.
                message.setState(new Archived());
                message.setUuid(uuid);
                message.setTimestamp(timestamp);
                message.setSender(IDFactory.createId(senderUid));
                message.setReceiver(IDFactory.createId(receiverUid));
                message.setContent(Receipt.create(timestamp1, set));
                return message;
            } catch (Exception e) {
                Log.error("HummerNotification", "popReceiptMessage exception, err: " + e.getMessage());
            }
            return null;
        }

    }

    public static class MessageParser<T> extends ParserBase<T> {
        /**
         * Reads a full message record in fixed order: state fields, identity and extras, a type
         * tag with its type-specific body, store flags, push fields and the modified flag. Returns
         * null if the tag is not recognised or if any read throws.
         */
        public Message popMessage() {
            try {
                // read message
                int stateType = readInt();
                int stateCode = readInt();
                String stateDesc = readString();
                Map<String, String> stateStringMap = readMap(String.class, String.class);
                String uuid = readString();
                long timestamp = readLong();
                String sUid = readString();
                String rUid = readString();
                String appExtra = readString();
                Map<String, String> kvExtra = readMap(String.class, String.class);

                Content content;
                // Tag values 0, 1, 3, 4 and 5 select built-in contents, and 10000 or more selects
                // app content; every other value is rejected below.
                int msgType = readInt(); //message type, or user / server defined type id
                if (msgType == 0) {
                    // Text bodies go through the UTF-8 charset reader rather than readString.
                    String text = readCharsetString("UTF-8");
                    content = new Text(text);
                } else if (msgType == 1) {
                    String url = readString();
                    String thumbUrl = readString();
                    int w = readInt();
                    int h = readInt();
                    // The thumbnail URL comes before width and height on the wire, but it can only
                    // be set after create, because create does not take it.
                    Image image = Image.create(url, w, h);
                    image.setThumbUrl(thumbUrl);
                    content = image;
                } else if (msgType == 3) {
                    String url = readString();
                    int sec = readInt();
                    content = Audio.create(url, sec);
                } else if (msgType == 4) {
                    String url = readString();
                    int w = readInt();
                    int h = readInt();
                    int sec = readInt();
                    int size = readInt();
                    String coverUrl = readString();
                    String coverThumbUrl = readString();
                    int coverWidth = readInt();
                    int coverHeight = readInt();
                    // As with images, the cover thumbnail URL is read between the cover URL and
                    // the cover size but applied after create.
                    Video video = Video.create(url, w, h, sec, size, coverUrl, coverWidth, coverHeight);
                    video.setCoverThumbUrl(coverThumbUrl);
                    content = video;
                } else if (msgType == 5) {
                    byte[] data = readBytes();
                    content = new CustomContent(data);
                } else if (msgType >= 10000) {
                    // app defined content types start at 10000
                    byte[] data = readBytes();
                    content = new AppContent(msgType, data);
                } else {
                    Log.error("HummerNotification", "msgType cannot parse, type: " + msgType + " | " + uuid);
                    return null;
                }

                // read message store strategy
                boolean offlineStore = readBoolean();
                boolean historyStore = readBoolean();
                boolean unreadStore = readBoolean();
                boolean lastMessageStore = readBoolean();
                boolean remoteChatlist = readBoolean();
                MessageStoreStrategy storeStrategy = new MessageStoreStrategy(
                        offlineStore, historyStore, unreadStore, lastMessageStore);
                storeStrategy.setRemoteChatlist(remoteChatlist);

                // read push setting
                String pushTitle = readCharsetString("UTF-8");
                String pushContent = readCharsetString("UTF-8");
                String inboxStyle = readCharsetString("UTF-8");
                byte[] pushExtra = readBytes();
                // Push content stays null unless at least one text is non-empty or the extra bytes
                // are non-empty; for example, three empty strings and a zero-length array give
                // null.
                PushContent pushSetting = null;
                if (!TextUtils.isEmpty(pushTitle)
                        || !TextUtils.isEmpty(pushContent)
                        || !TextUtils.isEmpty(inboxStyle)
                        || (pushExtra != null && pushExtra.length > 0)) {
                    pushSetting = new PushContent(pushTitle, pushContent, pushExtra, inboxStyle);
                }

                // The modified flag is the last field of the message layout, so any parser that
                // reads more after popMessage starts right after it.
                boolean modified = readBoolean();

                // set message properties
                Message message = new Message();
                message.setState(Message.buildSate(stateType, stateCode, stateDesc, stateStringMap));
                message.setUuid(uuid);
                message.setTimestamp(timestamp);
                message.setSender(IDFactory.createId(sUid));
                message.setReceiver(IDFactory.createId(rUid));
                message.setAppExtra(appExtra);
                message.setKvExtra(kvExtra);
                message.setContent(content);
                message.setStoreStrategy(storeStrategy);
                message.setPushContent(pushSetting);
                message.setModified(modified);
                return message;
            } catch (Exception e) {
                Log.error("HummerNotification", "popMessage exception, err: " + e.getMessage());
            }
            return null;
        }

    }

    /**
     * Id, type and name triple, produced by KeyedRecordParser and extended by OnlineStatusResult.
     */
    public static class KeyedRecord {
        public long id;
        public int type;
        public String name;

        public KeyedRecord(long id, int type, String name) {
            this.id = id;
            this.type = type;
            this.name = name;
        }

        public int getType() {
            return this.type;
        }

        public long getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }
    }

    public static class KeyedRecordParser extends ParserBase<KeyedRecord> {

        @Override
        public void unmarshall(byte[] buffers) {
            // Runs before any read, since the reads take no buffer and work on what the base holds
            // after this call.
            super.unmarshall(buffers);

            long uuid = readLong();
            int type = readInt();
            String name = readString();
            setResult(new KeyedRecord(uuid, type, name));
        }

    }

    /**
     * Wraps the result of popMessage, which can be null if decoding failed.
     */
    public static class MessageResult {
        public final Message message;

        public MessageResult(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return this.message;
        }
    }

    /**
     * Decodes a single full message; despite the name, its state is whatever buildSate makes from
     * the buffer, not forced to Archived.
     */
    public static class ArchivedMessageParser extends MessageParser<MessageResult> {

        @Override
        public void unmarshall(byte[] buffers) {
            super.unmarshall(buffers);

            Message message = popMessage();
            setResult(new MessageResult(message));
        }

    }

    /**
     * Pairs a message with a sequence number and attaches upload progress to the message's content
     * as a side effect of construction.
     */
    public static class ProgressMessage {
        public final Message message;
        public final long sequence;

        public ProgressMessage(long sequence, Message message, long total, long sent) {
            this.sequence = sequence;
            Content content = message.getContent();
            // The progress is stored on the content object of the message passed in, so the
            // Message returned by getMessage carries it; for example, total 1000 and sent 250
            // record 250 of 1000.
            ContentProgress progress = new ContentProgress(total, sent);
            content.setProgress(progress);
            this.message = message;
        }

        public Message getMessage() {
            return this.message;
        }
    }

    /**
     * The wire layout is a full message record followed by three longs: sequence, total and sent.
     */
    public static class ProgressMessageParser extends MessageParser<ProgressMessage> {

        @Override
        public void unmarshall(byte[] buffers) {
            super.unmarshall(buffers);

            Message message = popMessage();
            long sequence = readLong();
            long total = readLong();
            long sent = readLong();
            setResult(new ProgressMessage(sequence, message, total, sent));
        }
    }

    /**
     * Holds a message and one long; the constructor's first argument is what timestamp and
     * getTimestamp return.
     */
    public static class TimedMessage {
        public final Message message;
        public final long timestamp;

        public TimedMessage(long sequence, Message message) {
            this.timestamp = sequence;
            this.message = message;
        }

        public Message getMessage() {
            return this.message;
        }

        public long getTimestamp() {
            return this.timestamp;
        }
    }

    /**
     * The long that follows the message record is passed as the constructor's first argument and
     * so becomes the timestamp.
     */
    public static class TimedMessageParser extends MessageParser<TimedMessage> {

        @Override
        public void unmarshall(byte[] buffers) {
            super.unmarshall(buffers);

            Message message = popMessage();
            long seq = readLong();
            setResult(new TimedMessage(seq, message));
        }
    }

    /**
     * Two ints and a label, exposed through public fields and getters.
     */
    public static class VersionedRecord {
        public int major;
        public int minor;
        public String label;

        public VersionedRecord(int major, int minor, String label) {
            this.major = major;
            this.minor = minor;
            this.label = label;
        }

        public int getMinor() {
            return this.minor;
        }

        public String getLabel() {
            return this.label;
        }

        public int getMajor() {
            return this.major;
        }
    }

    /**
     * Code and message pair with public fields and getters.
     */
    public static class StatusCodeRecord {
        public int code;
        public String message;

        public StatusCodeRecord(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return this.code;
        }

        public String getMessage() {
            return this.message;
        }
    }

    /**
     * Code and message pair with the same shape as StatusCodeRecord.
     */
    public static class CodeRecord {
        public int code;
        public String message;

        public CodeRecord(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return this.code;
        }

        public String getMessage() {
            return this.message;
        }
    }

    /**
     * Id, timestamp, type and name; the timestamp is reachable only through its public field,
     * since there is no getter for it.
     */
    public static class ChatRecord {
        public long id;
        public long timestamp;
        public int type;
        public String name;

        public ChatRecord(long id, long timestamp, int type, String name) {
            this.id = id;
            this.timestamp = timestamp;
            this.type = type;
            this.name = name;
        }

        public int getType() {
            return this.type;
        }

        public long getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Id, type and name triple with public fields and getters.
     */
    public static class UserTagRecord {
        public long id;
        public int type;
        public String name;

        public UserTagRecord(long id, int type, String name) {
            this.id = id;
            this.type = type;
            this.name = name;
        }

        public int getType() {
            return this.type;
        }

        public long getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Id, type and name triple with the same shape as UserTagRecord.
     */
    public static class UserIdRecord {
        public long id;
        public int type;
        public String name;

        public UserIdRecord(long id, int type, String name) {
            this.id = id;
            this.type = type;
            this.name = name;
        }

        public int getType() {
            return this.type;
        }

        public long getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Single count with a public field and no getter.
     */
    public static class CountRecord {
        public int count;

        public CountRecord(int count) {
            this.count = count;
        }
    }

    /**
     * Code, name, time and text with public fields and getters.
     */
    public static class SessionRecord {
        public int code;
        public String name;
        public long time;
        public String text;

        public SessionRecord(int code, String name, long time, String text) {
            this.code = code;
            this.name = name;
            this.time = time;
            this.text = text;
        }

        public String getText() {
            return this.text;
        }

        public long getTime() {
            return this.time;
        }

        public int getCode() {
            return this.code;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * A key paired with a string map; the map reference is stored as given.
     */
    public static class KeyValueRecord {
        public String key;
        public Map<String, String> values;

        public KeyValueRecord(String key, Map<String, String> values) {
            this.key = key;
            this.values = values;
        }

        public Map<String, String> getValues() {
            return this.values;
        }

        public String getKey() {
            return this.key;
        }
    }

    /**
     * Message with type, timestamp, sequence and text, each with a getter.
     */
    public static class MessageInfoRecord {
        public Message message;
        public int type;
        public long timestamp;
        public long seq;
        public String text;

        public MessageInfoRecord(Message message, int type, long timestamp, long seq, String text) {
            this.message = message;
            this.type = type;
            this.timestamp = timestamp;
            this.seq = seq;
            this.text = text;
        }

        public String getText() {
            return this.text;
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        public int getType() {
            return this.type;
        }

        public Message getMessage() {
            return this.message;
        }

        public long getSeq() {
            return this.seq;
        }
    }

    /**
     * Timestamp, type, uuid, extras map and message; the message is reachable only through its
     * public field.
     */
    public static class MessageRecord {
        public long timestamp;
        public int type;
        public String uuid;
        public Map<String, String> extra;
        public Message message;

        public MessageRecord(long timestamp, int type, String uuid, Map<String, String> extra, Message message) {
            this.timestamp = timestamp;
            this.type = type;
            this.uuid = uuid;
            this.extra = extra;
            this.message = message;
        }

        public int getType() {
            return this.type;
        }

        public Map<String, String> getExtra() {
            return this.extra;
        }

        public String getUuid() {
            return this.uuid;
        }

        public long getTimestamp() {
            return this.timestamp;
        }
    }

    /**
     * Reads the same id, type and name layout as KeyedRecordParser, then a map from long ids to
     * int status codes, and turns each entry into a UserOnlineStatus.
     */
    public static class OnlineStatusParser extends ParserBase<OnlineStatusResult> {

        @Override
        public void unmarshall(byte[] buffers) {
            super.unmarshall(buffers);

            long uuid = readLong();
            int type = readInt();
            String name = readString();
            Map<Long, Integer> map = readMap(Long.class, Integer.class);
            // Sized to the map, since each map key produces at most one status entry.
            Set<UserOnlineStatus> set = new HashSet<>(map.size());
            for (Map.Entry<Long, Integer> entry : map.entrySet()) {
                Identities.ConversationCursor target = new Identities.ConversationCursor(entry.getKey());
                // Each int code is mapped to an OnlineStatus through getOnlineStatus, and each
                // long key becomes a ConversationCursor.
                UserOnlineStatus.OnlineStatus status = UserOnlineStatus.OnlineStatus.getOnlineStatus(entry.getValue());
                set.add(new UserOnlineStatus(target, status));
            }
            setResult(new OnlineStatusResult(uuid, type, name, set));
        }

    }

    /**
     * Extends KeyedRecord, so it keeps the same id, type and name and adds the decoded status set.
     */
    public static class OnlineStatusResult extends KeyedRecord {
        public Set<UserOnlineStatus> onlineStatuses;

        public OnlineStatusResult(long id, int type, String name, Set<UserOnlineStatus> onlineStatuses) {
            super(id, type, name);
            this.onlineStatuses = onlineStatuses;
        }

        public Set<UserOnlineStatus> getOnlineStatuses() {
            return this.onlineStatuses;
        }
    }

    /**
     * Decodes a revoked message: only uuid, timestamp, both ids and the two extras are read, with
     * no state, content, store or push fields. The state is always Revoked, and with no try/catch
     * any read failure propagates to the caller of unmarshall.
     */
    public static class RevokedMessageHolderParser extends ParserBase<RevokedMessageHolder> {
        @Override
        public void unmarshall(byte[] buffers) {
            super.unmarshall(buffers);

            // read message
            String uuid = readString();
            long timestamp = readLong();
            String sUid = readString();
            String rUid = readString();
            String appExtra = readString();
            Map<String, String> kvExtra = readMap(String.class, String.class);

            // revoked message
            Message message = new Message();
            message.setState(new Revoked());
            message.setUuid(uuid);
            message.setTimestamp(timestamp);
            message.setSender(IDFactory.createId(sUid));
            message.setReceiver(IDFactory.createId(rUid));
            message.setAppExtra(appExtra);
            message.setKvExtra(kvExtra);
            RevokedMessageHolder holder = new RevokedMessageHolder(message);
            setResult(holder);
        }
    }

    public static class RevokedMessageHolder {
        public Message message;

        public RevokedMessageHolder(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return this.message;
        }
    }

    /**
     * Uses the same wire layout and builds the same Revoked message as RevokedMessageHolderParser,
     * differing only in the result type it stores.
     */
    public static class RevokedMessageParser extends ParserBase<RevokedMessageResult> {

        @Override
        public void unmarshall(byte[] buffers) {
            super.unmarshall(buffers);
            String uuid = readString();
            long timestamp = readLong();
            String sUid = readString();
            String rUid = readString();
            String appExtra = readString();
            Map<String, String> kvExtra = readMap(String.class, String.class);

            Message message = new Message();
            message.setState(new Revoked());
            message.setUuid(uuid);
            message.setTimestamp(timestamp);
            message.setSender(IDFactory.createId(sUid));
            message.setReceiver(IDFactory.createId(rUid));
            message.setAppExtra(appExtra);
            message.setKvExtra(kvExtra);
            RevokedMessageResult result = new RevokedMessageResult(message);
            setResult(result);
        }
    }

    public static class RevokedMessageResult {
        public Message message;

        public RevokedMessageResult(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return this.message;
        }
    }

    // single receipt message from notification
    public static class ReceiptMessageParser extends ReceiptParser<ReceiptMessageResult> {
        @Override
        public void unmarshall(byte[] buffers) {
            super.unmarshall(buffers);

            // The message is null if popReceiptMessage hit an exception, and it is stored that
            // way.
            Message message = popReceiptMessage();
            setResult(new ReceiptMessageResult(message));
        }
    }

    public static class ReceiptMessageResult {
        public Message message;

        public ReceiptMessageResult(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return this.message;
        }
    }

    /**
     * Reads sender, uuid, timestamp, type and an extras map; only the TEXT type reads a body and
     * builds content, and any other type still yields a result with the sender and null content.
     */
    public static class PeerMessageParser extends ParserBase<PeerMessageResult> {
        @Override
        public void unmarshall(byte[] buffers) {
            super.unmarshall(buffers);

            long sender = readLong();
            String uuid = readString();
            long ts = readLong();
            int type = readInt();
            // The extras map is read for every type so the layout stays aligned, but it is
            // attached only in the text branch.
            Map<String, String> map = readMap(String.class, String.class);

            PeerMessages.BaseMessage content = null;
            if (type == MessageType.TEXT.getType()) {
                // The charset name here is lower case, unlike the "UTF-8" used in popMessage.
                String text = readCharsetString("utf-8");
                content = new PeerContents.TextContent(uuid, ts, text);
                content.setExtras(map);
            }
            PeerMessageResult result = new PeerMessageResult(new Identities.ConversationCursor(sender), content);
            setResult(result);
        }
    }

    /**
     * Sender cursor plus peer content; the content is null for any non-text type.
     */
    public static class PeerMessageResult {
        public Identities.ConversationCursor sender;
        public PeerMessages.BaseMessage content;

        public PeerMessageResult(Identities.ConversationCursor sender, PeerMessages.BaseMessage content) {
            this.sender = sender;
            this.content = content;
        }

        public PeerMessages.BaseMessage getContent() {
            return this.content;
        }

        public Identities.ConversationCursor getSender() {
            return this.sender;
        }
    }
}
