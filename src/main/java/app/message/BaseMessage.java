/*
 * Abstract message contract. The codec reads id, timestamp, type and extras when encoding, and
 * calls setExtras when decoding.
 */
package app.message;

import com.syroren.im.model.message.MessageType;

import java.util.Map;

public abstract class BaseMessage {
    public abstract String getMessageId();
    public abstract long getTimestamp();
    public abstract MessageType getType();
    public abstract Map<String, String> getExtras();
    public abstract void setExtras(Map<String, String> extras);
}
