/*
 * Implements the chat service. It creates message and content objects and keeps registries of
 * listeners for messages, message state and the whole service. It starts send, revoke, receipt and
 * receive requests through HummerNative, and turns the native notifications that come back into
 * listener callbacks and request completions. Each request gets a key from IdGenerator, and its
 * wrapped completion is stored in pendingCompletions or chatRoomSends before the native call. The
 * notification handlers later rebuild the key from a decoded field, remove the entry and complete
 * it. initService must run first, so that handleNotify is registered and the content codecs exist.
 */
package com.syroren.im._internals;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syroren.im.Error;
import com.syroren.im.ErrorEnum;
import com.syroren.im.HMR;
import com.syroren.im._internals.bridge.helper.HummerDispatch;
import com.syroren.im._internals.bridge.helper.HummerNative;
import com.syroren.im._internals.bridge.helper.MessageCodec;
import com.syroren.im._internals.bridge.marshall.Marshallable;
import com.syroren.im._internals.log.Log;
import com.syroren.im._internals.utility.CompletionUtils;
import com.syroren.im._internals.utility.IdGenerator;
import com.syroren.im._internals.utility.RequestCompletion;
import com.syroren.im._internals.utility.RequestTracker;
import com.syroren.im._internals.utility.ServiceProvider;
import com.syroren.im.model.chat.AppContent;
import com.syroren.im.model.chat.Content;
import com.syroren.im.model.chat.Message;
import com.syroren.im.model.chat.MessageOptions;
import com.syroren.im.model.chat.contents.Audio;
import com.syroren.im.model.chat.contents.CustomContent;
import com.syroren.im.model.chat.contents.Image;
import com.syroren.im.model.chat.contents.Text;
import com.syroren.im.model.chat.contents.Video;
import com.syroren.im.model.chat.states.Archived;
import com.syroren.im.model.chat.states.Failed;
import com.syroren.im.model.chat.states.Init;
import com.syroren.im.model.chat.store.MessageStoreStrategy;
import com.syroren.im.model.id.IDFactory;
import com.syroren.im.model.id.IDType;
import com.syroren.im.service.ChatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import targets.ChatRoomMember;
import targets.ChatTarget;

/**
 * The listener and completion registries marked static are shared by every instance, while
 * messageListeners and stateListeners belong to one instance.
 */
public class ChatServiceImpl implements ChatService, ServiceProvider.Service, HummerNative.NotificationListener {
    /**
     * Service-wide listeners get events for every message, whatever its target; a copy-on-write
     * set lets the notify loops iterate a snapshot while other threads add or remove entries.
     */
    public static final Set<MessageServiceListener> serviceListeners = new CopyOnWriteArraySet<>();
    /**
     * Holds completions for sends whose receiver is a chat room, keyed by request id; handleNotify
     * type 301 removes an entry by rebuilding the key from the decoded record's timestamp field.
     */
    public static final Map<Requests.UserId, RequestCompletion> chatRoomSends = new ConcurrentHashMap<>();
    /**
     * Holds completions for every other native request; handleSendAck, handleSendAckAlt and
     * handleStateChange remove them, and an entry stays here until a matching notification
     * arrives.
     */
    public static final Map<Requests.UserId, RequestCompletion> pendingCompletions = new ConcurrentHashMap<>();
    /**
     * Registration order sets priority: parseWithExtensions and buildWithExtensions both stop at
     * the first extension that accepts the message.
     */
    public static List<SendingExtension> sendingExtensions = new ArrayList<>();
    /**
     * Keys are String.valueOf(target id), or the default key for listeners that want all targets;
     * every read and write is done while holding this map's monitor.
     */
    public final Map<String, HashSet<MessageListener>> messageListeners = new HashMap<>();
    /**
     * Keys are a message uuid, or the default key for listeners that want state changes of all
     * messages; access is guarded by this map's monitor.
     */
    public final Map<String, HashSet<StateListener>> stateListeners = new HashMap<>();

    /**
     * Returns true as soon as one extension accepts and fills the message. It returns false when
     * the list is empty or none accepts, and handleNotify then logs an error and dispatches
     * nothing.
     */
    public static boolean parseWithExtensions(Message message, int code, long timestamp, long sequence, String payload) {
        for (SendingExtension extension : sendingExtensions) {
            if (extension.parseMessage(message, code, timestamp, sequence, payload)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first non-null packet built by an extension, or null when none builds one;
     * dispatchSend passes the result straight to HummerNative for chat-room receivers.
     */
    public static OutgoingPacket buildWithExtensions(Message message) {
        for (SendingExtension extension : sendingExtensions) {
            OutgoingPacket packet = extension.makeMessagePacket(message);
            if (packet != null) {
                return packet;
            }
        }
        return null;
    }

    /**
     * Called from initService so that all five content types register their codecs before any
     * message is decoded.
     */
    public static void registerCodecs() {
        Text.registerCodecs();
        Image.registerCodecs();
        Audio.registerCodecs();
        Video.registerCodecs();
        CustomContent.registerCodecs();
    }

    @Override
    public void addMessageListener(@Nullable ChatTarget target, @NonNull MessageListener listener) {
        if (listener != null) {
            synchronized (messageListeners) {
                // The key must be built exactly as getMessageListenerSet and handleNotify build
                // it, for example target id 42 becomes "42", or lookups will miss this listener.
                String targetKey = target != null ? String.valueOf(target.getId()) : "default_message_listener_key";
                HashSet<MessageListener> listeners = messageListeners.get(targetKey);
                if (listeners == null) {
                    listeners = new HashSet<>();
                    messageListeners.put(targetKey, listeners);
                }
                listeners.add(listener);
            }
        }
        // Success is reported even when a null listener was ignored.
        RequestTracker.reportSuccess("HMRAddMessageListener", RequestTracker.now());
    }

    @Override
    public void addMessageServiceListener(MessageServiceListener listener) {
        if (listener != null) {
            // Locks the same monitor that the notify methods hold while iterating, so a
            // registration from another thread waits until a delivery in progress ends.
            synchronized (serviceListeners) {
                ChatServiceImpl.serviceListeners.add(listener);
            }
        }
        RequestTracker.reportSuccess("HMRAddMessageServiceListener", RequestTracker.now());
    }

    @Override
    public void addStateListener(@Nullable Message message, @NonNull StateListener listener) {
        if (listener != null) {
            synchronized (stateListeners) {
                // The uuid is read now, so a listener added before a message's uuid is set is
                // filed under whatever getUuid returned at this moment.
                String key = message != null ? message.getUuid() : "default_state_listener_key";
                HashSet<StateListener> listeners = stateListeners.get(key);
                if (listeners == null) {
                    listeners = new HashSet<>();
                    stateListeners.put(key, listeners);
                }
                listeners.add(listener);
            }
        }
        RequestTracker.reportSuccess("HMRAddMessageStateListener", RequestTracker.now());
    }

    @Override
    public Message createMessage(@NonNull ChatTarget target, @NonNull Content content) {
        return new Message(target, content);
    }

    @Override
    public void closeService() {
    }

    @Override
    public AppContent createAppContent(int type, byte[] data) {
        return new AppContent(type, data);
    }

    @Override
    public Audio createAudio(@NonNull String local, int duration) {
        return Audio.create(local, duration);
    }

    @Override
    public CustomContent createCustomContent(byte[] data) {
        return new CustomContent(data);
    }

    @Override
    public Image createImage(@NonNull String local, int width, int height) {
        return Image.create(local, width, height);
    }

    @Override
    public Text createText(String text) {
        return new Text(text);
    }

    @Override
    public Video createVideo(@NonNull String local, long duration, int size,
                             int width, int height, @NonNull String thumbnail, int thumbWidth, int thumbHeight) {
        return Video.create(local, duration, size, width, height, thumbnail, thumbWidth, thumbHeight);
    }

    @Override
    public void handleNotify(final int type, byte[] body) {
        try {
            if (type == 301) {
                // The completion is removed from chatRoomSends rather than read, so a second
                // notification with the same timestamp cannot complete the request twice.
                CompletionPacket packet = new CompletionPacket();
                packet.unmarshall(body);
                MessageCodec.MessageRecord record = (MessageCodec.MessageRecord) packet.getResult();
                Requests.UserId key = new Requests.UserId(record.getTimestamp());
                RequestCompletion completion = chatRoomSends.remove(key);
                HummerDispatch.completeWithParams(completion, record.getType(), record.getUuid(), record.getExtra());
            } else if (type >= 302 && type <= 306) {
                // 302..305 are send/receive lifecycle events, 306 only updates the message state
                MessagePacket packet = new MessagePacket();
                // The packet decodes state, uuid, sender and extras into a new Message; the
                // extensions then fill in the rest from the content string.
                packet.unmarshall(body);
                final MessageCodec.MessageInfoRecord infoRecord = (MessageCodec.MessageInfoRecord) packet.getResult();
                boolean result = parseWithExtensions(infoRecord.getMessage(), infoRecord.getType(), infoRecord.getTimestamp(),
                        infoRecord.getSeq(), infoRecord.getText());
                if (result) {
                    final Message msg = infoRecord.getMessage();
                    // Listener delivery is posted to the main queue, which is why type, infoRecord
                    // and msg are captured as finals.
                    HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
                        @Override
                        public void visit() {
                            if (type == 306) {
                                invokeUpdateState(ChatServiceImpl.this, msg);
                            } else {
                                synchronized (getMessageListeners(ChatServiceImpl.this)) {
                                    // Built the same way as in getMessageListenerSet; a null
                                    // message or target falls back to the empty key.
                                    String targetKey = String.valueOf(msg == null ? "" : null == msg.getTarget() ? "" : msg.getTarget().getId());
                                    HashSet<MessageListener> listeners = (HashSet<MessageListener>) getMessageListeners(ChatServiceImpl.this).get(targetKey);
                                    // Both buckets are cloned and merged, so callbacks that add or
                                    // remove listeners cannot disturb this loop, and a listener
                                    // registered under both keys is called only once.
                                    listeners = listeners == null ? new HashSet<MessageListener>() : (HashSet) listeners.clone();
                                    HashSet<MessageListener> set = (HashSet<MessageListener>) getMessageListeners(ChatServiceImpl.this).get("default_message_listener_key");
                                    if (set != null) {
                                        listeners.addAll((HashSet) set.clone());
                                    }
                                    for (MessageListener listener : listeners) {
                                        // Each of 302 to 305 maps to one MessageListener callback;
                                        // 306 never reaches this loop because it takes the state
                                        // branch above.
                                        if (type == 302) {
                                            listener.beforeSendingMessage(infoRecord.getMessage());
                                        } else if (type == 303) {
                                            listener.afterSendingMessage(infoRecord.getMessage());
                                        } else if (type == 304) {
                                            listener.beforeReceivingMessage(infoRecord.getMessage());
                                        } else if (type == 305) {
                                            listener.afterReceivingMessage(infoRecord.getMessage());
                                        }
                                    }
                                }
                                synchronized (getServiceListeners()) {
                                    for (MessageServiceListener serviceListener : (Set<MessageServiceListener>) getServiceListeners()) {
                                        // Only type 305 reaches service listeners; for the other
                                        // types the loop runs but calls nothing.
                                        if (type == 305) {
                                            serviceListener.onMessageReceived(infoRecord.getMessage());
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    Log.error("ChatServiceImpl", "handleNotify | completionMessage failed!");
                }
            } else if (type == 307) {
                // Types 307 to 315, plus 109, are handed to dedicated handlers that each decode
                // their own body layout; 310 and 312 share handleSendAck.
                handleStateChange(body);
            } else if (type == 308) {
                handleContentProgress(body);
            } else if (type == 309) {
                handleReceived(body);
            } else if (type == 109) {
                // Follows the same steps as handleSendAck.
                handleSendAckAlt(body);
            } else if (type == 310) {
                handleSendAck(body);
            } else if (type == 311) {
                handleRevoke(body);
            } else if (type == 312) {
                handleSendAck(body);
            } else if (type == 313) {
                handleReceipt(body);
            } else if (type == 314) {
                handleDeleted(body);
            } else if (type == 315) {
                handleMessageModified(body);
            }
        } catch (Exception e) {
            Log.error("ChatServiceImpl", "handleNotify | type: " + type + ", err: " + e.getMessage());
        }
    }

    @Override
    public void initService() {
        HummerNative.registerNotificationListener(this);
        registerCodecs();
    }

    @Override
    public void openService(@NonNull RequestCompletion requestCompletion) {
        // No work is needed to open this service, so the completion succeeds at once.
        CompletionUtils.succeedRequest(requestCompletion);
    }

    @Override
    public void removeMessageListener(@Nullable ChatTarget target, @NonNull MessageListener listener) {
        if (listener != null) {
            synchronized (messageListeners) {
                String key = target != null ? String.valueOf(target.getId()) : "default_message_listener_key";
                HashSet<MessageListener> listeners = messageListeners.get(key);
                if (listeners != null) {
                    listeners.remove(listener);
                }
            }
        }
        RequestTracker.reportSuccess("HMRRemoveMessageListener", RequestTracker.now());
    }

    @Override
    public void removeMessageServiceListener(MessageServiceListener listener) {
        if (listener != null) {
            synchronized (serviceListeners) {
                ChatServiceImpl.serviceListeners.remove(listener);
            }
        }
        RequestTracker.reportSuccess("HMRRemoveMessageServiceListener", RequestTracker.now());
    }

    @Override
    public void removeStateListener(@Nullable Message message, @NonNull StateListener listener) {
        if (listener != null) {
            synchronized (stateListeners) {
                String key = message != null ? message.getUuid() : "default_state_listener_key";
                HashSet<StateListener> listeners = stateListeners.get(key);
                if (listeners != null) {
                    listeners.remove(listener);
                }
            }
        }
        RequestTracker.reportSuccess("HMRRemoveMessageStateListener", RequestTracker.now());
    }

    @Override
    public int serviceSort() {
        return 0;
    }

    @Override
    public void revoke(@NonNull Message message, HMR.Completion completion) {
        Requests.UserId key = new Requests.UserId(IdGenerator.nextId());
        RequestCompletion rc = wrapCompletion(key, completion, "HMRRevokeMessage");
        if (message == null) {
            CompletionUtils.failRequest(rc, new Error(ErrorEnum.INVALID_PARAMETER, "Message Cannot Be Null"));
        } else {
            // The completion is stored before the native call, so an acknowledgement that arrives
            // at once can still find it.
            pendingCompletions.put(key, rc);
            HummerNative.revokeMessage(key.getId(), message);
        }
    }

    @Override
    public void send(@NonNull Message message, @Nullable HMR.Completion completion) {
        Requests.UserId key = new Requests.UserId(IdGenerator.nextId());
        RequestCompletion rc = wrapCompletion(key, completion, "HMRSendMessage");
        if (message == null || message.getContent() == null) {
            CompletionUtils.failRequest(rc, new Error(ErrorEnum.INVALID_PARAMETER, "Message Or Content Cannot Be Null"));
        } else if (message.getReceiver() == null) {
            CompletionUtils.failRequest(rc, new Error(ErrorEnum.INVALID_PARAMETER, "Invalid Receiver"));
        } else {
            dispatchSend(key, message, null, rc);
        }
    }

    @Override
    public void sendMessage(@NonNull Message message, MessageOptions sendOptions, HMR.Completion completion) {
        Requests.UserId key = new Requests.UserId(IdGenerator.nextId());
        RequestCompletion rc = wrapCompletion(key, completion, "HMRSendMessageWithOptions");
        if (message == null || message.getContent() == null) {
            CompletionUtils.failRequest(rc, new Error(ErrorEnum.INVALID_PARAMETER, "Message Or Content Cannot Be Null"));
        } else if (message.getReceiver() == null) {
            CompletionUtils.failRequest(rc, new Error(ErrorEnum.INVALID_PARAMETER, "Invalid Receiver"));
        } else {
            if (message.getStoreStrategy() == null) {
                message.setStoreStrategy(new MessageStoreStrategy());
            }
            dispatchSend(key, message, sendOptions, rc);
        }
    }

    @Override
    public void sendReceiptMessage(@NonNull ChatTarget chatTarget, Long sequence, Set<String> uuids, HMR.Completion completion) {
        Requests.UserId key = new Requests.UserId(IdGenerator.nextId());
        RequestCompletion rc = wrapCompletion(key, completion, "HMRSendReceiptMessage");
        if (chatTarget == null) {
            CompletionUtils.failRequest(rc, new Error(ErrorEnum.INVALID_PARAMETER, "Invalid target"));
        } else {
            pendingCompletions.put(key, rc);
            HummerNative.sendReceiptMesage(key.getId(), chatTarget, sequence, uuids);
        }
    }

    @Override
    public void startReceiveIMMessage(HMR.Completion completion) {
        Requests.UserId key = new Requests.UserId(IdGenerator.nextId());
        RequestCompletion rc = wrapCompletion(key, completion, "HMRStartReceiveIMMessage");
        pendingCompletions.put(key, rc);
        HummerNative.startReceiveIMMessage(key.getId());
    }

    /**
     * Target-specific and default message listeners run first, then service listeners; callbacks
     * run while this thread holds each registry's monitor.
     */
    public final void notifyRevoked(Message message) {
        synchronized (messageListeners) {
            for (MessageListener listener : getMessageListenerSet(message)) {
                listener.onRevokeMessage(message);
            }
        }
        synchronized (serviceListeners) {
            for (MessageServiceListener listener : serviceListeners) {
                listener.onRevokeMessage(message);
            }
        }
    }

    /**
     * Decodes with the same parser as handleReceived and, on the main queue, fires
     * onMessageModified for matching message listeners and then for all service listeners.
     */
    public final void handleMessageModified(byte[] body) {
        MessageCodec.ArchivedMessageParser parser = new MessageCodec.ArchivedMessageParser();
        parser.unmarshall(body);
        final MessageCodec.MessageResult messageResult = parser.getResult();
        HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
            @Override
            public void visit() {
                synchronized (getMessageListeners(ChatServiceImpl.this)) {
                    for (MessageListener listener : (Set<MessageListener>) invokeGetMessageListeners(ChatServiceImpl.this, messageResult.getMessage())) {
                        listener.onMessageModified(messageResult.getMessage());
                    }
                }
                synchronized (getServiceListeners()) {
                    for (MessageServiceListener serviceListener : (Set<MessageServiceListener>) getServiceListeners()) {
                        serviceListener.onMessageModified(messageResult.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The start time is taken when the request is created, so the reported duration covers
     * validation, the native round trip and the wait for the notification. The caller's callback
     * runs before the tracker report, and a null caller completion still gets tracked.
     */
    public final RequestCompletion wrapCompletion(@NonNull final Requests.UserId key, final HMR.Completion completion, final String requestName) {
        final long startTime = RequestTracker.now();
        return new RequestCompletion(key, new HMR.Completion() {
            @Override
            public void onFailed(Error error) {
                if (completion != null) {
                    completion.onFailed(error);
                }
                RequestTracker.reportError(requestName, startTime, error);
            }

            @Override
            public void onSuccess() {
                if (completion != null) {
                    completion.onSuccess();
                }
                RequestTracker.reportSuccess(requestName, startTime);
            }
        });
    }

    /**
     * Message listeners get onDeleteMessage, while service listeners get onMessageDeleted.
     */
    public final void notifyDeleted(Message message) {
        synchronized (messageListeners) {
            for (MessageListener listener : getMessageListenerSet(message)) {
                listener.onDeleteMessage(message);
            }
        }
        synchronized (serviceListeners) {
            for (MessageServiceListener listener : serviceListeners) {
                listener.onMessageDeleted(message);
            }
        }
    }

    /**
     * Decodes the body with RevokedMessageParser and posts delivery to the main queue through
     * invokeNotifyDeleted.
     */
    public final void handleDeleted(byte[] body) {
        MessageCodec.RevokedMessageParser parser = new MessageCodec.RevokedMessageParser();
        parser.unmarshall(body);
        final MessageCodec.RevokedMessageResult result = parser.getResult();
        HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
            @Override
            public void visit() {
                invokeNotifyDeleted(ChatServiceImpl.this, result.getMessage());
            }
        });
    }

    /**
     * Decodes the receipt on the notifying thread and hands the message to notifyReceiptReceived
     * on the main queue.
     */
    public final void handleReceipt(final byte[] body) {
        MessageCodec.ReceiptMessageParser parser = new MessageCodec.ReceiptMessageParser();
        parser.unmarshall(body);
        final MessageCodec.ReceiptMessageResult result = parser.getResult();
        HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
            @Override
            public void visit() {
                invokeNotifyReceipt(ChatServiceImpl.this, result.getMessage());
            }
        });
    }

    /**
     * Each message listener gets beforeReceivingMessage and afterReceivingMessage back to back in
     * one pass, unlike types 304 and 305, which arrive as separate notifications.
     */
    public final void handleReceived(byte[] body) {
        MessageCodec.ArchivedMessageParser parser = new MessageCodec.ArchivedMessageParser();
        parser.unmarshall(body);
        final MessageCodec.MessageResult result = parser.getResult();
        HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
            @Override
            public void visit() {
                synchronized (getMessageListeners(ChatServiceImpl.this)) {
                    for (MessageListener listener : (Set<MessageListener>) invokeGetMessageListeners(ChatServiceImpl.this, result.getMessage())) {
                        listener.beforeReceivingMessage(result.getMessage());
                        listener.afterReceivingMessage(result.getMessage());
                    }
                }
                synchronized (getServiceListeners()) {
                    for (MessageServiceListener serviceListener : (Set<MessageServiceListener>) getServiceListeners()) {
                        serviceListener.onMessageReceived(result.getMessage());
                    }
                }
            }
        });
    }

    public final void notifyReceiptReceived(Message message) {
        synchronized (messageListeners) {
            for (MessageListener listener : getMessageListenerSet(message)) {
                listener.onReceiptMessageReceived(message);
            }
        }
        synchronized (serviceListeners) {
            for (MessageServiceListener listener : serviceListeners) {
                listener.onReceiptMessageReceived(message);
            }
        }
    }

    /**
     * The message must be non-null because its uuid is read first. Message-specific and default
     * buckets are iterated separately rather than merged, so a listener registered under both the
     * uuid and the default key is called twice; each bucket is cloned so callbacks may change the
     * registry.
     */
    public final void notifyStateUpdated(Message message) {
        synchronized (stateListeners) {
            HashSet<StateListener> listeners = stateListeners.get(message.getUuid());
            if (listeners != null) {
                for (StateListener listener : (HashSet<StateListener>) listeners.clone()) {
                    listener.onUpdateMessageState(message, message.getState());
                }
            }
            listeners = stateListeners.get("default_state_listener_key");
            if (listeners != null) {
                for (StateListener listener : (HashSet<StateListener>) listeners.clone()) {
                    listener.onUpdateMessageState(message, message.getState());
                }
            }
        }
        synchronized (serviceListeners) {
            for (MessageServiceListener stateListener : serviceListeners) {
                stateListener.onMessageStateUpdated(message);
            }
        }
    }

    /**
     * Precondition: receiver and content are non-null, which send and sendMessage check before
     * dispatchSend calls this. A null result means the message passed, and dispatchSend then
     * issues the native send.
     */
    public final Error validateMessage(Message msg) {
        if (!msg.getReceiver().isValid()) {
            return new Error(ErrorEnum.INVALID_PARAMETER, "Invalid Receiver");
        }
        return msg.getContent().validContent();
    }

    /**
     * Decodes the revoked message and calls notifyRevoked on the main queue.
     */
    public final void handleRevoke(byte[] body) {
        MessageCodec.RevokedMessageHolderParser parser = new MessageCodec.RevokedMessageHolderParser();
        parser.unmarshall(body);
        final MessageCodec.RevokedMessageHolder holder = parser.getResult();
        HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
            @Override
            public void visit() {
                invokeNotifyRevoked(ChatServiceImpl.this, holder.getMessage());
            }
        });
    }

    /**
     * The decoded id is the request key; the completion is removed and completed with the record's
     * type as code and its name as description.
     */
    public final void handleSendAck(final byte[] body) {
        MessageCodec.KeyedRecordParser parser = new MessageCodec.KeyedRecordParser();
        parser.unmarshall(body);
        MessageCodec.KeyedRecord record = parser.getResult();
        Requests.UserId key = new Requests.UserId(record.getId());
        RequestCompletion completion = pendingCompletions.remove(key);
        HummerDispatch.completeVoid(completion, record.getType(), record.getName());
    }

    /**
     * The state is read when the body is decoded, before posting, so the listener branch chosen
     * reflects that decoded state. Init triggers beforeSendingMessage; Archived or Failed triggers
     * afterSendingMessage, after the state listeners have run.
     */
    public final void handleStateChange(byte[] body) {
        MessageCodec.TimedMessageParser parser = new MessageCodec.TimedMessageParser();
        parser.unmarshall(body);
        final MessageCodec.TimedMessage timedMessage = parser.getResult();
        final Message.State messageState = timedMessage.getMessage().getState();
        HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
            @Override
            public void visit() {
                invokeUpdateState(ChatServiceImpl.this, timedMessage.getMessage());
                if (messageState instanceof Init) {
                    synchronized (getMessageListeners(ChatServiceImpl.this)) {
                        for (MessageListener listener : (Set<MessageListener>) invokeGetMessageListeners(ChatServiceImpl.this, timedMessage.getMessage())) {
                            listener.beforeSendingMessage(timedMessage.getMessage());
                        }
                    }
                } else if (messageState instanceof Archived || messageState instanceof Failed) {
                    synchronized (getMessageListeners(ChatServiceImpl.this)) {
                        for (MessageListener listener : (Set<MessageListener>) invokeGetMessageListeners(ChatServiceImpl.this, timedMessage.getMessage())) {
                            listener.afterSendingMessage(timedMessage.getMessage());
                        }
                    }
                }
            }
        });

        // This part runs on the notifying thread right after the post, not inside it. Archived
        // completes the request with ErrorEnum.OK; Failed passes the failure's code, message and
        // extras. Any other state leaves the completion pending for a later notification.
        Requests.UserId key = new Requests.UserId(timedMessage.getTimestamp());
        if (messageState instanceof Archived) {
            RequestCompletion completion = pendingCompletions.remove(key);
            ErrorEnum success = ErrorEnum.OK;
            HummerDispatch.completeVoid(completion, success.getCode(), success.getDesc());
        } else if (messageState instanceof Failed) {
            RequestCompletion completion = pendingCompletions.remove(key);
            Error error = ((Failed) messageState).error;
            HummerDispatch.completeWithParams(completion, error.code, error.message, error.extras);
        }
    }

    /**
     * Builds a fresh merged set, for example A under "7" and B under the default key give {A, B}
     * for a message to target 7. It does not lock the map itself, and every caller here holds the
     * messageListeners monitor. If computing the key throws, the error is logged and the empty key
     * is used.
     */
    public final Set<MessageListener> getMessageListenerSet(Message message) {
        String origin = "";
        try {
            origin = String.valueOf(null == message || null == message.getTarget() ? "" :
                    message.getTarget().getId());
        } catch (Exception e) {
            Log.error("ChatServiceImpl", "getMessageListenerSet | err: " + e.getMessage());
        }
        HashSet<MessageListener> listeners = messageListeners.get(origin);
        listeners = listeners == null ? new HashSet<MessageListener>() : (HashSet) listeners.clone();
        HashSet<MessageListener> set = messageListeners.get("default_message_listener_key");
        if (set != null) {
            listeners.addAll((HashSet) set.clone());
        }
        return listeners;
    }

    /**
     * Progress updates go only to service listeners, on the main queue.
     */
    public final void handleContentProgress(final byte[] body) {
        MessageCodec.ProgressMessageParser parser = new MessageCodec.ProgressMessageParser();
        parser.unmarshall(body);
        final MessageCodec.ProgressMessage progress = parser.getResult();
        HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
            @Override
            public void visit() {
                synchronized (getServiceListeners()) {
                    for (MessageServiceListener serviceListener : (Set<MessageServiceListener>) getServiceListeners()) {
                        serviceListener.onContentProgressUpdated(progress.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Decodes with KeyedRecordParser and completes the pending request whose key equals the record
     * id, the same steps as handleSendAck.
     */
    public final void handleSendAckAlt(final byte[] body) {
        MessageCodec.KeyedRecordParser parser = new MessageCodec.KeyedRecordParser();
        parser.unmarshall(body);
        MessageCodec.KeyedRecord record = parser.getResult();
        Requests.UserId key = new Requests.UserId(record.getId());
        RequestCompletion completion = pendingCompletions.remove(key);
        HummerDispatch.completeVoid(completion, record.getType(), record.getName());
    }

    /**
     * Strips the "user_" prefix and parses the rest, for example "user_42" gives 42.
     */
    public final long parseUserId(String from) {
        return parsePrefixedLong(from, "user_");
    }

    /**
     * Null or empty input gives 0. Every occurrence of the prefix is removed, not only a leading
     * one, so "user_12user_3" becomes "123" and parses to 123. Text that is not numeric or
     * overflows a long, such as "user_abc", also gives 0.
     */
    public final long parsePrefixedLong(String from, String prefix) {
        if (TextUtils.isEmpty(from)) {
            return 0;
        }
        from = from.replace(prefix, "");
        long userId = 0;
        try {
            userId = Long.valueOf(from);
        } catch (NumberFormatException e) {
            //return invalid
        }
        return userId;
    }

    public final void dispatchSend(Requests.UserId key, Message message, MessageOptions sendOptions, final RequestCompletion rc) {
        // Chat-room receivers skip validateMessage and send an extension-built packet, and their
        // completion waits in chatRoomSends for type 301; sendOptions is not used on this path.
        if (IDType.CHAT_ROOM.equals(IDFactory.getType(message.getReceiver()))) {
            chatRoomSends.put(key, rc);
            final OutgoingPacket packet = buildWithExtensions(message);
            HummerNative.sendMessage(key.getId(), packet);
        } else {
            // Other receivers are validated first; on error the request fails at once and nothing
            // is stored, otherwise the completion is stored before the native send.
            Error error = validateMessage(message);
            if (error != null) {
                CompletionUtils.failRequest(rc, error);
            } else {
                pendingCompletions.put(key, rc);
                HummerNative.sendMessage(key.getId(), message, sendOptions);
            }
        }
    }

    @Override
    public Message createMessage(@NonNull ChatTarget target, @NonNull Content content, @NonNull MessageStoreStrategy storeStrategy) {
        return new Message(target, content, storeStrategy);
    }

    /**
     * New extensions are appended, so they are consulted only after every earlier one declines.
     */
    public static void addSendingExtension(SendingExtension extension) {
        ChatServiceImpl.sendingExtensions.add(extension);
    }

    /**
     * These static pass-throughs let the anonymous RunOutActionVisitor bodies and MessagePacket
     * reach this instance's registries and notify methods.
     */
    public static Map getMessageListeners(ChatServiceImpl impl) {
        return impl.messageListeners;
    }

    public static void invokeNotifyDeleted(ChatServiceImpl impl, Message message) {
        impl.notifyDeleted(message);
    }

    public static void invokeNotifyReceipt(ChatServiceImpl impl, Message message) {
        impl.notifyReceiptReceived(message);
    }

    public static long invokeParseUserId(ChatServiceImpl impl, String from) {
        return impl.parseUserId(from);
    }

    public static Set invokeGetMessageListeners(ChatServiceImpl impl, Message message) {
        return impl.getMessageListenerSet(message);
    }

    public static void invokeUpdateState(ChatServiceImpl impl, Message message) {
        impl.notifyStateUpdated(message);
    }

    public static Set getServiceListeners() {
        return serviceListeners;
    }

    public static void invokeNotifyRevoked(ChatServiceImpl impl, Message message) {
        impl.notifyRevoked(message);
    }

    /**
     * parseMessage returns true when it takes ownership of filling the message; makeMessagePacket
     * returns null to decline, letting the next extension try.
     */
    public interface SendingExtension {
        boolean parseMessage(Message message, int code, long timestamp, long sequence, String payload);

        OutgoingPacket makeMessagePacket(Message message);
    }

    /**
     * A field holder that an extension fills in and dispatchSend passes to
     * HummerNative.sendMessage for chat-room sends.
     */
    public static class OutgoingPacket {
        public String sender;
        public long timestamp;
        public long sequence;
        public int code;
        public String chatId;
        public Map<String, String> extras;
        public String payload;

        public void setSender(String sender) {
            this.sender = sender;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setSequence(long sequence) {
            this.sequence = sequence;
        }

        public void setChatId(String chatId) {
            this.chatId = chatId;
        }

        public void setExtras(Map<String, String> extras) {
            this.extras = extras;
        }

        public void setPayload(String payload) {
            this.payload = payload;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getSender() {
            return sender;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getCode() {
            return code;
        }

        public long getSequence() {
            return sequence;
        }

        public String getChatId() {
            return chatId;
        }

        public Map<String, String> getExtras() {
            return extras;
        }

        public String getPayload() {
            return payload;
        }
    }

    /**
     * Declared as an inner class, so every instance needs an enclosing ChatServiceImpl; subclasses
     * store their decoded object in result, and handleNotify casts it to the record type it
     * expects.
     */
    public class BasePacket extends Marshallable {
        public Object result;

        public BasePacket() {
        }

        public Object getResult() {
            return result;
        }
    }

    public class CompletionPacket extends BasePacket {
        public CompletionPacket() {
            super();
        }

        @Override
        public void unmarshall(byte[] body) {
            super.unmarshall(body);
            // Fields must be read in this exact order, because each read advances the underlying
            // reader.
            long timestamp = readLong();
            int type = readInt();
            String uuid = readString();
            Map<String, String> extra = readMap(String.class, String.class);
            // the remaining fields are read but not used
            readInt();
            readInt();
            readString();
            readString();
            readLong();
            readString();
            readString();
            readString("utf-8");
            skip();
            skip();
            // An empty Message is stored because the type 301 handler only uses the timestamp,
            // type, uuid and extra fields.
            Message message = new Message();
            result = new MessageCodec.MessageRecord(timestamp, type, uuid, extra, message);
        }
    }

    public class MessagePacket extends BasePacket {
        public MessagePacket() {
            super();
        }

        @Override
        public void unmarshall(byte[] bodyBytes) {
            super.unmarshall(bodyBytes);
            // The first four fields describe the message state and are combined below by
            // Message.buildSate.
            int stateType = readInt();
            int stateCode = readInt();
            String stateDescription = readString();
            Map<String, String> extra = readMap(String.class, String.class);
            String uuid = readString();
            long timestamp = readLong();
            String senderId = readString();
            // This string is read only to advance to the content field.
            readString();
            String content = readString("utf-8");
            skip();
            String appExtra = readString();
            Map<String, String> kvExtra = readMap(String.class, String.class);
            int type = readInt();
            // Two timestamps are decoded: the first is set on the message, and the second goes to
            // the extensions through the record.
            long timestamp2 = readLong();
            long sequence = readVarLong();

            Message message = new Message();
            message.setState(Message.buildSate(stateType, stateCode, stateDescription, extra));
            // The sender string goes through parseUserId, so a malformed id yields a member with
            // id 0.
            message.setSender(new ChatRoomMember(invokeParseUserId(ChatServiceImpl.this, senderId)));

            message.setUuid(uuid);
            message.setTimestamp(timestamp);
            message.setAppExtra(appExtra);
            message.setKvExtra(kvExtra);
            result = new MessageCodec.MessageInfoRecord(message, type, timestamp2, sequence, content);
        }
    }
}
