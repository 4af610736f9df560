/*
 * Turns each channel call into a native bridge request tagged with a fresh RequestKey, and matches
 * later native notifications back to that key. Outgoing methods record the key in channelsById,
 * and the callback in completions when one is given, before calling ChannelBridge. Response codes
 * 801–803 remove both entries, complete the callback and report the result. Push code 761 decodes
 * an incoming message and hands text messages to the registered listeners on the main queue. The
 * constructor registers the instance for notifications, so creating it is what connects it to the
 * native side.
 */
package com.syroren.im.channel._internals;

import androidx.annotation.NonNull;

import app.bridge.ChannelBridge;
import bridge.ChannelMessages;
import app.message.BaseMessage;

import com.syroren.im.HMR;
import com.syroren.im._internals.bridge.helper.HummerDispatch;
import com.syroren.im._internals.bridge.helper.HummerNative;
import com.syroren.im._internals.bridge.helper.MessageCodec;
import com.syroren.im._internals.log.Log;
import com.syroren.im._internals.utility.RequestCompletion;
import com.syroren.im._internals.utility.RequestIdGenerator;
import com.syroren.im._internals.utility.RequestTracker;
import com.syroren.im.channel.ChannelService;
import com.syroren.im.channel.model.ChannelType;
import com.syroren.im.model.message.TextMessage;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import chatchannel.ChatTargetChannel;
import chatchannel.UserHeader;

import member.SenderHeader;

import request.RequestKey;

class ChannelServiceImpl extends ChannelService implements HummerNative.NotificationListener {
    /**
     * Maps a request id to the key issued by newRequest(), so dispatchResult can report with that
     * key; an entry is removed only when a response for its id is handled.
     */
    public final static Map<Long, RequestKey> channelsById = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so a delivery loop iterates over a stable snapshot.
     */
    public final static Set<ChannelEventListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Pending callbacks, present only when a caller passed a non-null completion; handleResponse
     * looks them up with a RequestKey rebuilt from the response id.
     */
    public final static Map<RequestKey, RequestCompletion> completions = new ConcurrentHashMap<>();

    public ChannelServiceImpl() {
        // Notifications start reaching this instance as soon as it is constructed; the holder's
        // static field constructs it once.
        HummerNative.registerNotificationListener(this);
    }

    @Override
    public void handleNotify(int cmd, byte[] extData) {
        try {
            // The hundreds digit picks the category: 8xx are responses to requests, 7xx are server
            // pushes, and any other code is ignored. For example 803 / 100 = 8 routes to
            // handleResponseNotify.
            switch (cmd / 100) {
                case 8:
                    handleResponseNotify(cmd, extData);
                    break;
                case 7:
                    handlePushNotify(cmd, extData);
                    break;
                default:
            }
        } catch (Exception e) {
            // Exceptions from decoding or dispatch are logged and swallowed, so they never
            // propagate to whoever delivered the notification.
            Log.e("ChannelService", "handleNotify | type: " + cmd + ", err: " + e.getMessage());
        }
    }

    public final void handlePushNotify(int notifyType, byte[] extData) {
        // 761: incoming P2C message
        if (notifyType == 761) {
            handleP2CMessage(extData);
        }
    }

    public final void handleResponseNotify(int notifyType, byte[] extData) {
        // 801: join, 802: leave, 803: send P2C message
        if (notifyType == 801) {
            handleJoinChannel(extData);
        } else if (notifyType == 802) {
            handleLeaveChannel(extData);
        } else if (notifyType == 803) {
            handleSendP2CMessage(extData);
        }
    }

    /// MARK: handle notify
    public final void handleP2CMessage(byte[] extData) {
        ChannelMessages.MessageDecoder decoder = new ChannelMessages.MessageDecoder();
        decoder.unmarshall(extData);
        ChannelMessages.DecodedMessage decodedMessage = decoder.getResult();
        // A payload that decodes without a message is logged and dropped, so listeners are never
        // called with a null message.
        if (decodedMessage.getMessage() == null) {
            Log.e("ChannelService", "handleOnP2CMessageReceived | message is null");
            return;
        }

        // Listeners run on the main queue rather than on the thread that delivered the
        // notification.
        HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
            @Override
            public void visit() {
                // Locks the same monitor as add and remove, so registration changes wait until the
                // current delivery loop finishes.
                synchronized (listeners) {
                    for (ChannelEventListener listener : listeners) {
                        // Only TextMessage payloads reach listeners; other message types are
                        // decoded but not delivered.
                        if (decodedMessage.getMessage() instanceof TextMessage) {
                            listener.onP2CTextMessageReceived(decodedMessage.getChannel(), decodedMessage.getSender(), (TextMessage) decodedMessage.getMessage());
                        }
                    }
                }
            }
        });
    }

    public final void handleJoinChannel(byte[] extData) {
        handleResponse(extData, "HMRJoinChannel");
    }

    public final void handleLeaveChannel(byte[] extData) {
        handleResponse(extData, "HMRLeaveChannel");
    }

    public final void handleSendP2CMessage(byte[] extData) {
        handleResponse(extData, "HMRSendP2CMessage");
    }

    public final void handleResponse(byte[] extData, String requestName) {
        MessageCodec.KeyedRecordParser record = new MessageCodec.KeyedRecordParser();
        record.unmarshall(extData);
        MessageCodec.KeyedRecord keyedRecord = record.getResult();
        RequestKey requestKey = new RequestKey(keyedRecord.getId());
        // remove() lets each completion fire at most once; when no callback was given or the id is
        // unknown, null is passed on to completeVoid.
        RequestCompletion requestCompletionContext = completions.remove(requestKey);
        HummerDispatch.completeVoid(requestCompletionContext, keyedRecord.getType(), keyedRecord.getName());
        // dispatchResult does nothing if this id was never issued or was already handled.
        dispatchResult(requestName, keyedRecord.getId(), keyedRecord.getType());
    }

    /// MARK: channel

    @Override
    public void joinChannel(@NonNull ChatTargetChannel channel, @NonNull ChannelType channelType, UserHeader userHeader, HMR.Completion onComplete) {
        // The key is stored before the bridge call, so a response that arrives quickly can still
        // find its completion.
        RequestKey requestKey = newRequest();
        if (onComplete != null) {
            RequestCompletion requestCompletion = new RequestCompletion(requestKey, onComplete);
            completions.put(requestKey, requestCompletion);
        }
        // Joining is sent as a channel info query carrying the requested type and the user header.
        ChannelBridge.queryChannelInfo(requestKey.getId(), channel, channelType, userHeader);
    }
    @Override
    public void exitChannel(@NonNull ChatTargetChannel channel, @NonNull ChannelType channelType, HMR.Completion onComplete) {
        RequestKey requestKey = newRequest();
        if (onComplete != null) {
            RequestCompletion requestCompletion = new RequestCompletion(requestKey, onComplete);
            completions.put(requestKey, requestCompletion);
        }
        // Exiting uses subscribeChannel with true, while both leaveChannel overloads pass false to
        // the same bridge call.
        ChannelBridge.subscribeChannel(requestKey.getId(), channel, channelType,true);
    }

    @Override
    public void joinChannel(@NonNull ChatTargetChannel channel, UserHeader userHeader, HMR.Completion onComplete) {
        RequestKey requestKey = newRequest();
        if (onComplete != null) {
            RequestCompletion requestCompletion = new RequestCompletion(requestKey, onComplete);
            completions.put(requestKey, requestCompletion);
        }
        // Same as the typed overload but fixed to ChannelType.Channel.
        ChannelBridge.queryChannelInfo(requestKey.getId(), channel, ChannelType.Channel,userHeader);
    }

    @Override
    public void leaveChannel(@NonNull ChatTargetChannel channel, HMR.Completion onComplete) {
        RequestKey requestKey = newRequest();
        if (onComplete != null) {
            RequestCompletion requestCompletion = new RequestCompletion(requestKey, onComplete);
            completions.put(requestKey, requestCompletion);
        }
        // Same as the typed overload but fixed to ChannelType.Channel.
        ChannelBridge.subscribeChannel(requestKey.getId(), channel,ChannelType.Channel, false);
    }

    @Override
    public void leaveChannel(@NonNull ChatTargetChannel channel, ChannelType channelType, HMR.Completion onComplete) {
        RequestKey requestKey = newRequest();
        if (onComplete != null) {
            RequestCompletion requestCompletion = new RequestCompletion(requestKey, onComplete);
            completions.put(requestKey, requestCompletion);
        }
        ChannelBridge.subscribeChannel(requestKey.getId(), channel, channelType, false);
    }

    @Override
    public void sendP2CMessage(@NonNull ChatTargetChannel channel, @NonNull BaseMessage message, SenderHeader header, HMR.Completion onComplete) {
        RequestKey requestKey = newRequest();
        if (onComplete != null) {
            RequestCompletion requestCompletion = new RequestCompletion(requestKey, onComplete);
            completions.put(requestKey, requestCompletion);
        }
        ChannelBridge.sendMessage(requestKey.getId(), channel, message, header);
    }

    @Override
    public void addChannelEventListener(ChannelEventListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
        // The add is reported as a success even when listener is null and nothing was added.
        RequestTracker.reportSuccess("HMRAddChannelEventListener", RequestTracker.now());
    }

    @Override
    public void removeChannelEventListener(ChannelEventListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
        RequestTracker.reportSuccess("HMRRemoveChannelEventListener", RequestTracker.now());
    }

    public final RequestKey newRequest() {
        // Ids come from RequestIdGenerator, not IDGenerator; recording the key lets dispatchResult
        // report it when the response arrives.
        RequestKey request = new RequestKey(RequestIdGenerator.nextId());
        channelsById.put(request.getId(), request);
        return request;
    }

    public final void dispatchResult(String requestName, long requestId, int code) {
        RequestKey removeKey = channelsById.remove(requestId);
        if (removeKey != null) {
            // Reports with the stored key's request id rather than the raw id from the response.
            RequestTracker.reportRequest(requestName, removeKey.getRequestId(), code);
        }
    }

    /**
     * Returns the live static set itself as a raw Set, so callers see later registrations.
     */
    public static Set getListeners() {
        return listeners;
    }

}
