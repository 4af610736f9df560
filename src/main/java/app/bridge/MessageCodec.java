/*
 * Turns an incoming byte payload into a DecodedMessage that pairs the sending ChannelUser, a
 * ChatRoomMember built from a long, and a BaseMessage. MessageDecoder.unmarshall first hands the
 * bytes to its superclass, then pulls values through inherited calls in a fixed sequence and
 * passes the finished object to 䵷.
 */
package app.bridge;

import app.chat.ChannelUser;
import app.message.BaseMessage;
import app.room.ChatRoomMember;
import app.text.TextMessageImpl;
import com.syroren.im._internals.bridge.helper.u5c6a;
import com.syroren.im.model.message.MessageType;

import java.util.Map;

public class MessageCodec {
    public static class DecodedMessage {
        public ChannelUser user;
        public ChatRoomMember timestamp;
        public BaseMessage message;

        public DecodedMessage(ChannelUser user, ChatRoomMember timestamp, BaseMessage message) {
            this.user = user;
            this.timestamp = timestamp;
            this.message = message;
        }

        public BaseMessage getMessage() {
            return message;
        }

        public ChannelUser getUser() {
            return user;
        }

        public ChatRoomMember getTimestamp() {
            return timestamp;
        }
    }

    public static class MessageDecoder extends u5c6a.u5d1a<MessageCodec.DecodedMessage> {
        public MessageDecoder() {
        }

        @Override
        public void unmarshall(byte[] bytes) {
            // The superclass must receive the bytes before any of the inherited reads below run.
            super.unmarshall(bytes);
            // These calls run in this exact sequence, and each one's result feeds the next
            // variable, so reordering them changes which value lands where.
            String userId = this.榸();
            String appKey = this.榸();
            long timestamp = this.寞();
            String messageId = this.榸();
            long createTime = this.寞();
            int intType = this.濶();
            Map<String, String> extra = this.憐(String.class, String.class);
            // For any type other than TEXT, message stays null, no content is read and extra is
            // never attached, so DecodedMessage carries a null message.
            BaseMessage message = null;
            if (intType == MessageType.TEXT.getType()) {
                String content = this.墭("UTF-8");
                message = new TextMessageImpl(messageId, createTime, content);
                message.setExtras(extra);
            }

            DecodedMessage decodedMessage = new DecodedMessage(new ChannelUser(userId, appKey), new ChatRoomMember(timestamp), (BaseMessage)message);
            this.䵷(decodedMessage);
        }
    }
}
