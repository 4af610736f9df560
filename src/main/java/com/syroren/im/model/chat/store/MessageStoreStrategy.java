/*
 * Holds five boolean switches for how messages are stored, and converts them to and from a JSON
 * string. makeString always writes all five keys. makeContent reads them back: the first four keys
 * are required, while the remote chat list key is optional and left false when absent. Both
 * conversions log failures and return null or an empty string instead of throwing. The setters
 * return the same instance, so calls can be chained.
 */
package com.syroren.im.model.chat.store;

import android.text.TextUtils;

import com.syroren.im._internals.log.Log;
import com.syroren.im._internals.log.ChannelServiceImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageStoreStrategy {
    private static final String TAG = "MessageStoreStrategy";

    private boolean isRemoteHistoryMessage;
    private boolean isLocalHistoryMessage;
    private boolean isLastMessage;
    private boolean isUnreadCount;
    private boolean isRemoteChatlist;

    private static final String FIELD_IS_REMOTE_HISTORY_MESSAGE = "isRemoteHistoryMessage";
    private static final String FIELD_IS_LOCAL_HISTORY_MESSAGE = "isLocalHistoryMessage";
    private static final String FIELD_IS_LAST_MESSAGE = "isLastMessage";
    private static final String FIELD_IS_UNREAD_COUNT = "isUnreadCount";
    private static final String FIELD_IS_REMOTE_CHATLIST = "isRemoteChatlist";

    /**
     * Default switches: remote history and remote chat list are off; local history, last message
     * and unread count are on.
     */
    public MessageStoreStrategy() {
        this.isRemoteHistoryMessage = false;
        this.isRemoteChatlist = false;
        this.isLocalHistoryMessage = true;
        this.isLastMessage = true;
        this.isUnreadCount = true;
    }

    /**
     * Returns null for null or empty input. It also returns null when the text is not a JSON
     * object, or when any of the four required keys is missing or not a boolean, because
     * getBoolean throws JSONException in those cases and the catch below handles it.
     */
    public static MessageStoreStrategy makeContent(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(s);
            MessageStoreStrategy strategy = new MessageStoreStrategy(
                    json.getBoolean(FIELD_IS_REMOTE_HISTORY_MESSAGE),
                    json.getBoolean(FIELD_IS_LOCAL_HISTORY_MESSAGE),
                    json.getBoolean(FIELD_IS_LAST_MESSAGE),
                    json.getBoolean(FIELD_IS_UNREAD_COUNT)
            );
            // The four-argument constructor has already set the remote chat list flag to false, so
            // it is only overwritten when the key is present. For example, an object holding just
            // the four required keys with values true, true, false, true gives remote chat list
            // false.
            if (json.has(FIELD_IS_REMOTE_CHATLIST)) {
                strategy.setRemoteChatlist(json.getBoolean(FIELD_IS_REMOTE_CHATLIST));
            }
            return strategy;
        } catch (JSONException e) {
            Log.error(
                    TAG,
                    ChannelServiceImpl.create("makeContent").message("json to store strategy error", e.getMessage())
            );
            return null;
        }
    }

    /**
     * A null strategy becomes an empty string, and makeContent turns an empty string back into
     * null, so null survives a round trip through both methods.
     */
    public static String makeString(MessageStoreStrategy strategy) {
        if (strategy == null) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put(FIELD_IS_REMOTE_HISTORY_MESSAGE, strategy.isRemoteHistoryMessage());
            json.put(FIELD_IS_LOCAL_HISTORY_MESSAGE, strategy.isLocalHistoryMessage());
            json.put(FIELD_IS_LAST_MESSAGE, strategy.isLastMessage());
            json.put(FIELD_IS_UNREAD_COUNT, strategy.isUnreadCount());
            json.put(FIELD_IS_REMOTE_CHATLIST, strategy.isRemoteChatlist());
        } catch (JSONException e) {
            Log.error(
                    TAG,
                    ChannelServiceImpl.create("makeString").message("store strategy to json error", e.getMessage())
            );
            return "";
        }
        return json.toString();
    }

    /**
     * Used by makeContent, which starts the remote chat list flag at false here and then sets it
     * through setRemoteChatlist only if the JSON carries that key.
     */
    public MessageStoreStrategy(boolean isRemoteHistoryMessage, boolean isLocalHistoryMessage, boolean isLastMessage,
        boolean isUnreadCount) {
        this.isRemoteChatlist = false;
        this.isRemoteHistoryMessage = isRemoteHistoryMessage;
        this.isLocalHistoryMessage = isLocalHistoryMessage;
        this.isLastMessage = isLastMessage;
        this.isUnreadCount = isUnreadCount;
    }

    public MessageStoreStrategy(
        boolean isRemoteHistoryMessage,
        boolean isLocalHistoryMessage,
        boolean isLastMessage,
        boolean isUnreadCount,
        boolean isRemoteChatlist
    ) {
        this.isRemoteHistoryMessage = isRemoteHistoryMessage;
        this.isLocalHistoryMessage = isLocalHistoryMessage;
        this.isLastMessage = isLastMessage;
        this.isUnreadCount = isUnreadCount;
        this.isRemoteChatlist = isRemoteChatlist;
    }

    public boolean isLastMessage() {
        return isLastMessage;
    }

    public boolean isLocalHistoryMessage() {
        return isLocalHistoryMessage;
    }

    public boolean isRemoteChatlist() {
        return isRemoteChatlist;
    }

    public boolean isRemoteHistoryMessage() {
        return isRemoteHistoryMessage;
    }

    public boolean isUnreadCount() {
        return isUnreadCount;
    }

    /**
     * Each setter returns this, so calls can be chained, for example new
     * MessageStoreStrategy().setRemoteHistoryMessage(true).setUnreadCount(false).
     */
    public MessageStoreStrategy setLastMessage(boolean lastMessage) {
        isLastMessage = lastMessage;
        return this;
    }

    public MessageStoreStrategy setLocalHistoryMessage(boolean localHistoryMessage) {
        isLocalHistoryMessage = localHistoryMessage;
        return this;
    }

    public MessageStoreStrategy setRemoteChatlist(boolean remoteChatlist) {
        isRemoteChatlist = remoteChatlist;
        return this;
    }

    public MessageStoreStrategy setRemoteHistoryMessage(boolean remoteHistoryMessage) {
        isRemoteHistoryMessage = remoteHistoryMessage;
        return this;
    }

    public MessageStoreStrategy setUnreadCount(boolean unreadCount) {
        isUnreadCount = unreadCount;
        return this;
    }

    /**
     * Meant for logging only: this format is not JSON, so makeContent cannot read it back; use
     * makeString for persistence.
     */
    @Override
    public String toString() {
        return "MessageStoreStrategy{" +
            "isRemoteHistoryMessage=" + isRemoteHistoryMessage +
            ", isLocalHistoryMessage=" + isLocalHistoryMessage +
            ", isLastMessage=" + isLastMessage +
            ", isUnreadCount=" + isUnreadCount +
            ", isRemoteChatlist=" + isRemoteChatlist +
            '}';
    }
}
