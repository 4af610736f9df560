/*
 * Defines the outgoing binary packets for chat operations, each extending BasePacket and fixing a
 * numeric type in its constructor. Each marshall override writes its fields in a fixed order
 * through the inherited write helpers, then returns the bytes from the parent marshall, so the
 * field order is the wire layout. Some packets turn model objects into plain values while writing:
 * enums become ints, IDs become a type string plus an ID string, and message content gets a kind
 * code. Nulls are handled per packet: some are replaced with defaults, while others fail when the
 * field is read.
 */
package com.syroren.im._internals.bridge.helper;

import com.syroren.im._internals.ChatServiceImpl;
import com.syroren.im.model.chat.AppContent;
import com.syroren.im.model.chat.Message;
import com.syroren.im.model.chat.MessageOptions;
import com.syroren.im.model.chat.contents.Audio;
import com.syroren.im.model.chat.contents.CustomContent;
import com.syroren.im.model.chat.contents.Image;
import com.syroren.im.model.chat.contents.Text;
import com.syroren.im.model.chat.contents.Video;
import com.syroren.im.model.id.IDFactory;
import com.syroren.im.model.message.TextMessage;
import com.syroren.im.model.option.FetchStrategy;
import com.syroren.im.model.option.TokenType;

import java.util.HashSet;
import java.util.Set;

/**
 * Groups the chat request packets as static nested classes, so callers build them as
 * ChatPackets.Xxx without an outer instance.
 */
public class ChatPackets {

    /**
     * Common parent that holds the numeric packet type; every subclass with a constructor
     * overwrites it, and subclasses without one keep 0.
     */
    public static class BasePacket extends BinaryCodec.BinaryPacket {
        /**
         * Public and non-final, so it can be changed after construction; subclasses set it as the
         * first step of their constructors.
         */
        public int type;

        public BasePacket() {
            this.type = 0;
        }

        /**
         * Overrides only to pass through, so subclasses can end their own marshall with
         * super.marshall() after writing their fields.
         */
        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        /**
         * Reads back the type chosen by the constructor; marshall itself never writes this field.
         */
        public int getType2() {
            return this.type;
        }
    }

    /**
     * Type 101 carrying an id, a name and two flags; the constructor's group argument is stored in
     * name.
     */
    public static class FlagsPacket extends BasePacket {
        public final long id;
        public final String name;
        public final boolean readOnly;
        public final boolean hidden;

        public FlagsPacket(long id, String group, boolean readOnly, boolean hidden) {
            this.type = 101;
            this.id = id;
            name = group;
            this.readOnly = readOnly;
            this.hidden = hidden;
        }

        @Override
        public byte[] marshall() {
            // Order is id, name, readOnly, hidden; the reader must take the two booleans in this
            // same order.
            writeLong(id);
            writeString(name);
            writeBoolean(readOnly);
            writeBoolean(hidden);
            return super.marshall();
        }
    }

    /**
     * Type 103 holding one long, written as its only field.
     */
    public static class LongPacket extends BasePacket {
        public long timestamp;

        public LongPacket(long timestamp) {
            this.type = 103;
            this.timestamp = timestamp;
        }

        @Override
        public byte[] marshall() {
            writeLong(timestamp);
            return super.marshall();
        }
    }

    /**
     * Type 113 with six fields; data goes through writeBytes, unlike the string and int fields
     * around it.
     */
    public static class BytesPayloadPacket extends BasePacket {
        public final long requestId;
        public final long targetId;
        public final String name;
        public final byte[] data;
        public final int mode;
        public final boolean enabled;

        public BytesPayloadPacket(long requestId, long targetId, String name, byte[] data, int mode, boolean enabled) {
            this.type = 113;
            this.requestId = requestId;
            this.targetId = targetId;
            this.name = name;
            this.data = data;
            this.mode = mode;
            this.enabled = enabled;
        }

        @Override
        public byte[] marshall() {
            // Order is requestId, targetId, name, data, mode, enabled.
            writeLong(requestId);
            writeLong(targetId);
            writeString(name);
            writeBytes(data);
            writeInt(mode);
            writeBoolean(enabled);
            return super.marshall();
        }
    }

    /**
     * Type 105 describing the session: two version ints followed by three strings.
     */
    public static class SessionInfoPacket extends BasePacket {
        public int major;
        public int minor;
        public String model;
        public String osName;
        public String locale;

        public SessionInfoPacket(int major, int minor, String model, String osName, String locale) {
            this.type = 105;
            this.major = major;
            this.minor = minor;
            this.model = model;
            this.osName = osName;
            this.locale = locale;
        }

        @Override
        public byte[] marshall() {
            writeInt(major);
            writeInt(minor);
            writeString(model);
            writeString(osName);
            // locale is written with writeText while model and osName use writeString, so the last
            // field is encoded through a different helper.
            writeText(locale);
            return super.marshall();
        }
    }

    /**
     * Type 106 holding a single string, written through writeString.
     */
    public static class TextPacket extends BasePacket {
        public String text;

        public TextPacket(String text) {
            this.type = 106;
            this.text = text;
        }

        @Override
        public byte[] marshall() {
            writeString(text);
            return super.marshall();
        }
    }

    /**
     * Type 107 holding a single int.
     */
    public static class IntPacket extends BasePacket {
        public int value;

        public IntPacket(int value) {
            this.type = 107;
            this.value = value;
        }

        @Override
        public byte[] marshall() {
            writeInt(value);
            return super.marshall();
        }
    }

    /**
     * Type 108 holding a single boolean.
     */
    public static class BooleanPacket extends BasePacket {
        public boolean enabled;

        public BooleanPacket(boolean enabled) {
            this.type = 108;
            this.enabled = enabled;
        }

        @Override
        public byte[] marshall() {
            writeBoolean(enabled);
            return super.marshall();
        }
    }

    /**
     * Type 109; it has the same layout as TextPacket but a different type code.
     */
    public static class StringPacket extends BasePacket {
        public String value;

        public StringPacket(String value) {
            this.type = 109;
            this.value = value;
        }

        @Override
        public byte[] marshall() {
            writeString(value);
            return super.marshall();
        }
    }

    /**
     * Type 112 that sends a fetch strategy as an int code, followed by a boolean.
     */
    public static class FetchStrategyPacket extends BasePacket {
        public final FetchStrategy strategy;
        public final boolean enabled;

        public FetchStrategyPacket(FetchStrategy strategy, boolean enabled) {
            this.type = 112;
            this.strategy = strategy;
            this.enabled = enabled;
        }

        @Override
        public byte[] marshall() {
            // Mapping: CONTINUOUSLY is 1, SKIP_FETCHED is 2, RELOAD_HISTORIES is 3 and
            // IGNORE_BEFORE is 4; for example, SKIP_FETCHED with enabled true writes int 2 and
            // then true. A null strategy throws NullPointerException here, because switching on a
            // null enum does.
            switch (strategy) {
                case CONTINUOUSLY:
                    writeInt(1);
                    break;
                case SKIP_FETCHED:
                    writeInt(2);
                    break;
                case RELOAD_HISTORIES:
                    writeInt(3);
                    break;
                case IGNORE_BEFORE:
                    writeInt(4);
                    break;
            }
            // The flag is always written after the strategy code, whichever case matched.
            writeBoolean(enabled);
            return super.marshall();
        }
    }

    /**
     * Type 104 that sends a token as raw bytes; it shares its type code with TokenStringPacket,
     * which sends the token as a string.
     */
    public static class TokenBytesPacket extends BasePacket {
        public final long id;
        public final byte[] data;
        public final AuthTokens.AuthToken token;

        public TokenBytesPacket(long id, byte[] data, AuthTokens.AuthToken token) {
            this.type = 104;
            this.id = id;
            this.data = data;
            this.token = token;
        }

        @Override
        public byte[] marshall() {
            writeLong(id);
            writeBytes(data);
            // A null token falls back to the THIRD_USER_TOKEN type code, so the trailing int is
            // present either way.
            if (token == null) {
                writeInt(TokenType.THIRD_USER_TOKEN.getType());
            } else {
                writeInt(token.getTokenType().getType());
            }
            return super.marshall();
        }
    }

    /**
     * Same layout as TokenBytesPacket except that the middle field is written with writeString.
     */
    public static class TokenStringPacket extends BasePacket {
        public final long id;
        public final String value;
        public final AuthTokens.AuthToken token;

        public TokenStringPacket(long id, String value, AuthTokens.AuthToken token) {
            this.type = 104;
            this.id = id;
            this.value = value;
            this.token = token;
        }

        @Override
        public byte[] marshall() {
            writeLong(id);
            writeString(value);
            // Same null fallback as the byte variant: without a token, THIRD_USER_TOKEN's type
            // code is written.
            if (token == null) {
                writeInt(TokenType.THIRD_USER_TOKEN.getType());
            } else {
                writeInt(token.getTokenType().getType());
            }
            return super.marshall();
        }
    }

    /**
     * Type 201 that copies the fields of an OutgoingPacket into the stream.
     */
    public static class LoginInfoPacket extends BasePacket {
        public long id;
        public ChatServiceImpl.OutgoingPacket loginInfo;

        public LoginInfoPacket(long id, ChatServiceImpl.OutgoingPacket loginInfo) {
            this.type = 201;
            this.id = id;
            // A null argument is replaced with a fresh OutgoingPacket, so marshall can always call
            // the getters on loginInfo.
            if (loginInfo != null) {
                this.loginInfo = loginInfo;
            } else {
                this.loginInfo = new ChatServiceImpl.OutgoingPacket();
            }
        }

        @Override
        public byte[] marshall() {
            // Order is id, sender, code, timestamp, sequence, chatId, payload, extras; sequence
            // uses writeLongValue while timestamp uses writeLong.
            writeLong(id);
            writeString(loginInfo.getSender());
            writeInt(loginInfo.getCode());
            writeLong(loginInfo.getTimestamp());
            writeLongValue(loginInfo.getSequence());
            // The chat ID is written with an explicit "utf-8" charset, while the other strings use
            // plain writeString.
            writeStringWithCharset(loginInfo.getChatId(), "utf-8");
            writeString(loginInfo.getPayload());
            writeMap(loginInfo.getExtras(), String.class);
            return super.marshall();
        }
    }

    /**
     * Type 204 that serializes a full outgoing message: content, receiver, extras, store-strategy
     * flags and optional push content.
     */
    public static class SendMessagePacket extends BasePacket {
        public long id;
        public MessageOptions options;
        public Message message;

        public SendMessagePacket(long id, Message message, MessageOptions options) {
            this.type = 204;
            this.id = id;
            this.message = message;
            this.options = options;
        }

        @Override
        public byte[] marshall() {
            writeLong(id);
            writeString(message.getUuid());
            // Each content kind writes an int code followed by its fields: Text is 0, Image 1,
            // Audio 3, Video 4, CustomContent 5. AppContent writes its own getType() as the code.
            // For example, an image writes 1, then its origin URL, width and height.
            if (message.getContent() instanceof Text) {
                writeInt(0);
                writeStringWithCharset(((Text)message.getContent()).getText(), "UTF-8");
            } else if (message.getContent() instanceof Image) {
                writeInt(1);
                Image image = (Image)message.getContent();
                writeString(image.getOriginUrl());
                writeInt(image.getWidth());
                writeInt(image.getHeight());
            } else if (message.getContent() instanceof Audio) {
                writeInt(3);
                Audio audio = (Audio)message.getContent();
                writeString(audio.getUrl());
                writeInt(audio.getDuration());
            } else if (message.getContent() instanceof Video) {
                writeInt(4);
                Video video = (Video)message.getContent();
                writeString(video.getVideoUrl());
                // Video size goes through writeLongValue; the remaining video and cover fields
                // follow in a fixed order of URL, width, height, duration, cover URL, cover width,
                // cover height.
                writeLongValue(video.getVideoSize());
                writeInt(video.getVideoWidth());
                writeInt(video.getVideoHeight());
                writeInt(video.getVideoDuration());
                writeString(video.getCoverUrl());
                writeInt(video.getCoverWidth());
                writeInt(video.getCoverHeight());
            } else if (message.getContent() instanceof CustomContent) {
                writeInt(5);
                writeBytes(((CustomContent)message.getContent()).getData());
            } else if (message.getContent() instanceof AppContent) {
                // The code here comes from the AppContent object itself, not a constant, so its
                // value depends on that object.
                writeInt(((AppContent)message.getContent()).getType());
                writeBytes(((AppContent)message.getContent()).getData());
            }
            // The receiver is sent as two strings: its ID type from IDFactory, then its ID string.
            writeString(IDFactory.getType(message.getReceiver()).getType());
            writeText(IDFactory.toIdString(message.getReceiver()));
            writeString(message.getAppExtra());
            writeMap(message.getKvExtra(), String.class);
            // Five store-strategy booleans follow in a fixed order: remote history, local history,
            // last message, unread count, remote chat list.
            writeBoolean(message.getStoreStrategy().isRemoteHistoryMessage());
            writeBoolean(message.getStoreStrategy().isLocalHistoryMessage());
            writeBoolean(message.getStoreStrategy().isLastMessage());
            writeBoolean(message.getStoreStrategy().isUnreadCount());
            writeBoolean(message.getStoreStrategy().isRemoteChatlist());
            // A leading boolean tells the reader whether the four push fields follow; when there
            // is no push content, only false is written.
            if (message.getPushContent() != null) {
                writeBoolean(true);
                writeText(message.getPushContent().getContent());
                writeText(message.getPushContent().getTitle());
                writeText(message.getPushContent().getIconUrl());
                writeBytes(message.getPushContent().getPayload());
            } else {
                writeBoolean(false);
            }
            return super.marshall();
        }
    }

    /**
     * Type 206 carrying a message's identity and routing: uuid, timestamp, then the sender and the
     * receiver, each as an ID type plus an ID string, then app extra and the key-value extras.
     */
    public static class MessagePacket extends BasePacket {
        public Message message;
        public long id;

        public MessagePacket(long id, Message message) {
            this.type = 206;
            this.id = id;
            this.message = message;
        }

        @Override
        public byte[] marshall() {
            writeLong(id);
            writeString(message.getUuid());
            writeLong(message.getTimestamp());
            writeString(IDFactory.getType(message.getSender()).getType());
            writeText(IDFactory.toIdString(message.getSender()));
            writeString(IDFactory.getType(message.getReceiver()).getType());
            writeText(IDFactory.toIdString(message.getReceiver()));
            writeString(message.getAppExtra());
            writeMap(message.getKvExtra(), String.class);
            return super.marshall();
        }
    }

    /**
     * Type 207 that addresses a chat target with an optional sequence ID and a set of tags.
     */
    public static class TargetSetPacket extends BasePacket {
        public long id;
        public ChatTargets.ChatId target;
        public Long seqId;
        public Set<String> tags;

        public TargetSetPacket(long id, ChatTargets.ChatId target, Long seqId, Set<String> tags) {
            this.type = 207;
            this.id = id;
            this.seqId = seqId;
            this.target = target;
            this.tags = tags;
        }

        @Override
        public byte[] marshall() {
            writeLong(id);
            writeString(IDFactory.getType(target).getType());
            writeText(IDFactory.toIdString(target));
            // A null seqId is sent as 0, so the reader cannot tell it apart from an explicit 0.
            writeLong(seqId == null ? 0L : seqId);
            // A null tags set is replaced on the field itself with an empty HashSet, so the count
            // below writes 0 and the field stays non-null after marshall.
            if (tags == null) {
                tags = new HashSet<>();
            }
            // Tags are written as a count followed by each string; with a HashSet, the order is
            // whatever the set's iteration order is.
            writeInt(tags.size());
            for (String tag : tags) {
                writeString(tag);
            }
            return super.marshall();
        }
    }

    /**
     * Type 203 carrying a name, an id and an int, written in that order.
     */
    public static class StringLongIntPacket extends BasePacket {
        public String name;
        public long id;
        public int count;

        public StringLongIntPacket(String name, long id, int count) {
            this.type = 203;
            this.name = name;
            this.id = id;
            this.count = count;
        }

        @Override
        public byte[] marshall() {
            writeString(name);
            writeLong(id);
            writeInt(count);
            return super.marshall();
        }
    }

    /**
     * It has no constructor, so the type stays 0 and the fields are assigned directly by the
     * caller; message must be set before marshall is called.
     */
    public static class ConversationInfoPacket extends BasePacket {
        public ChatTargets.ConversationCursor cursor;
        public long requestId;
        public MessageModels.P2PMessageOptions flags;
        public MessageModels.BaseMessage message;

        @Override
        public byte[] marshall() {
            writeLong(requestId);
            // A null cursor is sent as id 0, and a null flags object as offline false.
            writeLong(cursor == null ? 0 : cursor.getId());
            writeBoolean(flags != null && flags.isOffline());
            writeString(message.getMessageId());
            writeLong(message.getTimestamp());
            // The message type is sent as its int code, and the extras are sent as a map of
            // strings.
            writeInt(message.getType().getType());
            writeMap(message.getExtras(), String.class);
            // Only a TextMessage adds its text, written in UTF-8; other message types end the
            // packet after the extras.
            if (message instanceof TextMessage) {
                writeStringWithCharset(((TextMessage)message).getText(), "UTF-8");
            }
            return super.marshall();
        }
    }

    /**
     * Type 208 carrying a long user ID and a name.
     */
    public static class IdStringPacket extends BasePacket {
        public long userId;
        public final String name;

        public IdStringPacket(long userId, String name) {
            this.type = 208;
            this.userId = userId;
            this.name = name;
        }

        @Override
        public byte[] marshall() {
            writeLong(userId);
            writeString(name);
            return super.marshall();
        }
    }

    /**
     * It has no constructor, so the type stays 0; the caller fills seq and cursors.
     */
    public static class ConversationSetPacket extends BasePacket {
        public long seq;
        public Set<ChatTargets.ConversationCursor> cursors;

        @Override
        public byte[] marshall() {
            // A null cursor set becomes an empty one on the field, so the count written is 0.
            if (cursors == null) {
                cursors = new HashSet<>();
            }
            writeLong(seq);
            writeInt(cursors.size());
            // Only each cursor's id is sent, after the count, in the set's iteration order.
            for (ChatTargets.ConversationCursor cursor : cursors) {
                writeLong(cursor.getId());
            }
            return super.marshall();
        }
    }
}
