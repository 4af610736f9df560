/*
 * Defines the request objects that ChannelBridge passes to HummerNative.sdkProcess. Each
 * constructor sets the inherited field 弐 to its class's own constant and fills null arguments with
 * defaults where it can. Each marshall writes the fields through inherited calls in a fixed
 * sequence and then returns the bytes from super.marshall(). All three start with the same layout:
 * requestId, then the user id, then the app key.
 */
package app.bridge;

import app.chat.ChannelOptions;
import app.chat.ChannelUser;
import app.message.BaseMessage;
import app.send.SendOptions;
import com.syroren.im._internals.bridge.helper.u6e47;
import com.syroren.im.channel.model.ChannelType;
import com.syroren.im.model.message.TextMessage;

/**
 * App <=> SDK
 */
public class RequestTypes {

    public static class ChannelInfoRequest extends u6e47.u536f {
        public long requestId;
        public ChannelUser user;
        public ChannelType channelType;
        public ChannelOptions options;

        public ChannelInfoRequest(long requestId , ChannelUser user, ChannelType channelType, ChannelOptions options) {
            this.弐 = 601;
            this.requestId = requestId;
            // These defaults let marshall dereference user, options and channelType without
            // checks. A null user becomes a ChannelUser with two empty strings, and a null type
            // becomes ChannelType.Channel.
            this.user = user == null ? new ChannelUser("", "") : user;
            this.options = options == null ? new ChannelOptions() : options;
            this.channelType = channelType == null ? ChannelType.Channel : channelType;
        }

        @Override
        public byte[] marshall() {
            this.測(this.requestId);
            this.椞(this.user.getUserId());
            this.椞(this.user.getAppKey());
            this.屫(this.channelType.getType());
            // Only the enabled flag of options is written; nothing else from ChannelOptions
            // reaches the bytes.
            this.嶮(this.options.isEnabled());
            return super.marshall();
        }
    }


    public static class ChannelSubscribeRequest extends u6e47.u536f {
        public long requestId;
        public ChannelUser user;
        public ChannelType channelType;
        public boolean enabled;

        public ChannelSubscribeRequest(long requestId, ChannelUser user, ChannelType channelType, boolean enabled) {
            this.弐 = 602;
            this.requestId = requestId;
            this.user = user == null ? new ChannelUser("", "") : user;
            this.channelType = channelType == null ? ChannelType.Channel : channelType;
            this.enabled = enabled;
        }

        @Override
        public byte[] marshall() {
            this.測(this.requestId);
            this.椞(this.user.getUserId());
            this.椞(this.user.getAppKey());
            this.屫(this.channelType.getType());
            // Unlike ChannelInfoRequest, this flag comes straight from the constructor argument,
            // not from an options object.
            this.嶮(this.enabled);
            return super.marshall();
        }
    }

    public static class SendMessageRequest extends u6e47.u536f {
        public long requestId;
        public ChannelUser user;
        public BaseMessage message;
        public SendOptions options;
        public SendMessageRequest(long requestId, ChannelUser user, BaseMessage message, SendOptions options) {
            this.弐 = 603;
            this.requestId = requestId;
            this.user = user == null ? new ChannelUser("", "") : user;
            // message gets no default, so it must be non-null before marshall runs, since marshall
            // reads it without a check.
            this.message = message;
            this.options = options;
        }

        @Override
        public byte[] marshall(){
            this.測(this.requestId);
            this.椞(this.user.getUserId());
            this.椞(this.user.getAppKey());
            this.椞(this.message.getMessageId());
            this.測(this.message.getTimestamp());
            this.屫(this.message.getType().getType());
            // Extras are written with String.class as the value type. For a TextMessage, the
            // result of 梤 follows, written with the UTF-8 charset name; any other message type
            // ends after the extras.
            this.洞(this.message.getExtras(), String.class);
            if (this.message instanceof TextMessage) {
                this.媝(((TextMessage)this.message).梤(), "UTF-8");
            }
            return super.marshall();
        }
    }
}
