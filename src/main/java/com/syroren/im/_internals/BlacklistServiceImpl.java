/*
 * Tracks block, unblock, is-blocked and list-blacklist requests and completes them when the native
 * layer answers. Each public request takes a new id from RequestTracker, parks its completion in
 * one of three static maps keyed by that id, and sends the call through MemberRequests.
 * handleNotify later receives a 9xx reply, decodes it, removes the matching completion and
 * finishes the tracked request. Replies 961 to 964 are pushed events rather than answers, and they
 * are fanned out to every registered BlacklistListener on the main queue. All state is static, so
 * every instance shares the same listeners and pending completions.
 */
package com.syroren.im._internals;

import androidx.annotation.NonNull;

import com.syroren.im.Error;
import com.syroren.im.ErrorEnum;
import com.syroren.im.HMR;
import com.syroren.im._internals.bridge.helper.HummerDispatch;
import com.syroren.im._internals.bridge.helper.HummerNative;
import com.syroren.im._internals.bridge.helper.MemberRequests;
import com.syroren.im._internals.bridge.helper.MessageCodec;
import com.syroren.im._internals.bridge.helper.ResultCodec;
import com.syroren.im._internals.log.Log;
import com.syroren.im._internals.utility.CompletionUtils;
import com.syroren.im._internals.utility.RequestCompletion;
import com.syroren.im._internals.utility.RequestTracker;
import com.syroren.im._internals.utility.RichCompletion;
import com.syroren.im._internals.utility.ServiceProvider;
import com.syroren.im.service.BlacklistService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import identity.UserId;
import members.ChatRoomMember;

public class BlacklistServiceImpl implements BlacklistService, ServiceProvider.Service, HummerNative.NotificationListener {

    /**
     * Registered listeners, held in a set, so adding the same listener twice keeps one entry. The
     * explicit locks in add, remove and dispatch serialise changes against a whole dispatch pass.
     */
    public static final Set<BlacklistListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Pending block and unblock completions share this map because handleBlockResult decodes
     * either reply the same way; an entry lives from the request until its 903 or 904 reply
     * removes it.
     */
    public static final Map<UserId, RequestCompletion> blockCallbacks = new ConcurrentHashMap<>();
    public static final Map<UserId, RichCompletion<List<ChatRoomMember>>> listCallbacks = new ConcurrentHashMap<>();
    public static final Map<UserId, RichCompletion<Boolean>> isBlockedCallbacks = new ConcurrentHashMap<>();

    @Override
    public void closeService() {
    }

    @Override
    public void initService() {
        // Without this registration handleNotify is never called, and no pending completion here
        // would ever finish.
        HummerNative.registerNotificationListener(this);
    }

    @Override
    public void openService(@NonNull RequestCompletion completion) {
        CompletionUtils.succeedRequest(completion);
    }

    @Override
    public int serviceSort() {
        return 0;
    }

    @Override
    public void addListener(BlacklistListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
        // The call is reported as successful even when the listener was null and nothing was
        // added.
        RequestTracker.reportSuccess("HMRAddBlacklistListener", RequestTracker.now());
    }

    @Override
    public void block(@NonNull ChatRoomMember who, HMR.Completion completion) {
        UserId uid = RequestTracker.newRequest();
        RequestCompletion rc = new RequestCompletion(uid, completion);
        // A negative uid fails at once through the completion and nothing is sent; a uid of 0
        // passes this check.
        if (who == null || who.getUid() < 0) {
            CompletionUtils.failRequest(rc, new Error(ErrorEnum.INVALID_PARAMETER, "Invalid Operated Uid"));
            return;
        }
        // With no completion there is nothing to call back, so no entry is stored and the later
        // reply only finishes the tracked request.
        if (completion != null) {
            blockCallbacks.put(uid, rc);
        }
        // The request id travels with the call so the 903 reply can be matched back to
        // blockCallbacks.
        MemberRequests.updateMember(uid.getUid(), who);
    }

    @Override
    public void handleNotify(int type, byte[] data) {
        // Only blacklist notifications (9xx) are handled here
        if (type / 100 != 9) {
            return;
        }
        try {
            // Replies 901 to 904 each answer one pending request, and 961 to 964 are events. Any
            // other 9xx type, such as 950, passes the range check and is dropped silently.
            if (type == 901) {
                handleListBlacklistNotify(data);
            } else if (type == 902) {
                handleIsBlockedNotify(data);
            } else if (type == 903) {
                handleBlockNotify(data);
            } else if (type == 904) {
                handleUnblockNotify(data);
            } else if (type == 961) {
                dispatchBlacklistEvent(data, 961);
            } else if (type == 962) {
                dispatchBlacklistEvent(data, 962);
            } else if (type == 963) {
                dispatchBlacklistEvent(data, 963);
            } else if (type == 964) {
                dispatchBlacklistEvent(data, 964);
            }
        } catch (Exception err) {
            // An exception from a decoder is logged here instead of escaping to the notifier, and
            // the completion for that request stays in its map.
            Log.e("BlacklistService", "handleNotify | type: " + type + ", err: " + err.getMessage());
        }
    }

    @Override
    public void isBlocked(@NonNull ChatRoomMember who, HMR.CompletionArg<Boolean> completion) {
        UserId uid = RequestTracker.newRequest();
        RichCompletion<Boolean> rc = new RichCompletion<>(uid, completion);
        if (who == null || who.getUid() < 0) {
            CompletionUtils.dispatchRichFailure(rc, new Error(ErrorEnum.INVALID_PARAMETER, "Invalid Operated Uid"));
            return;
        }
        if (completion != null) {
            isBlockedCallbacks.put(uid, rc);
        }
        MemberRequests.addMember(uid.getUid(), who);
    }

    @Override
    public void listBlacklist(HMR.CompletionArg<List<ChatRoomMember>> completion) {
        UserId uid = RequestTracker.newRequest();
        RichCompletion<List<ChatRoomMember>> rc = new RichCompletion<>(uid, completion);
        if (completion != null) {
            listCallbacks.put(uid, rc);
        }
        // There is no argument to validate; the 901 reply carries the list and is matched back
        // through listCallbacks.
        MemberRequests.leaveChat(uid.getUid());
    }

    @Override
    public void removeListener(BlacklistListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
        RequestTracker.reportSuccess("HMRRemoveBlacklistListener", RequestTracker.now());
    }

    @Override
    public void unblock(@NonNull ChatRoomMember who, HMR.Completion completion) {
        UserId uid = RequestTracker.newRequest();
        RequestCompletion rc = new RequestCompletion(uid, completion);
        if (who == null || who.getUid() < 0) {
            CompletionUtils.failRequest(rc, new Error(ErrorEnum.INVALID_PARAMETER, "Invalid Operated Uid"));
            return;
        }
        if (completion != null) {
            blockCallbacks.put(uid, rc);
        }
        // This is stored in the same map as block, where the 904 reply finds it.
        MemberRequests.removeMember(uid.getUid(), who);
    }

    public final void handleIsBlockedNotify(byte[] data) {
        MessageCodec.FlaggedResponse response = new MessageCodec.FlaggedResponse();
        response.unmarshall(data);
        MessageCodec.FlaggedResult result = response.getResult();
        UserId uid = new UserId(result.getUid());
        // remove both looks up and clears the entry, so a repeated reply with the same uid finds
        // null and HummerDispatch calls nothing; a non-OK code delivers an error instead of the
        // flag.
        HummerDispatch.completeWithValue(isBlockedCallbacks.remove(uid), result.getFlag(), result.getCode(), result.getMessage());
        RequestTracker.finishRequest("HMRIsBlocked", result.getUid(), result.getCode());
    }

    public void dispatchBlacklistEvent(final byte[] data, final int eventType) {
        MessageCodec.MessageResponse response = new MessageCodec.MessageResponse();
        response.unmarshall(data);
        final MessageCodec.UserWrapper wrapper = response.getResult();
        // The payload is decoded on the notifying thread, and only the listener calls move to the
        // main queue. For example, a 962 payload calls onUnblockUser with the decoded user on each
        // listener.
        HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
            @Override
            public void visit() {
                // Holding the set's lock for the whole pass keeps addListener and removeListener
                // waiting until every listener has been called.
                synchronized (getListeners()) {
                    for (BlacklistListener listener : getListeners()) {
                        if (eventType == 961) {
                            listener.onBlockUser(wrapper.getUser());
                        } else if (eventType == 962) {
                            listener.onUnblockUser(wrapper.getUser());
                        } else if (eventType == 963) {
                            listener.onBlockedByUser(wrapper.getUser());
                        } else if (eventType == 964) {
                            listener.onUnblockedByUser(wrapper.getUser());
                        }
                    }
                }
            }
        });
    }

    public final void handleBlockResult(byte[] data, String method) {
        ResultCodec.KeyedRecordParser parser = new ResultCodec.KeyedRecordParser();
        parser.unmarshall(data);
        ResultCodec.KeyedRecord result = parser.getResult();
        // The record's id is the request id, its type the result code and its name the message, as
        // the completeVoid and finishRequest arguments show.
        UserId uid = new UserId(result.getId());
        HummerDispatch.completeVoid(blockCallbacks.remove(uid), result.getType(), result.getName());
        RequestTracker.finishRequest(method, result.getId(), result.getType());
    }

    public final void handleListBlacklistNotify(byte[] data) {
        MessageCodec.ListResponse response = new MessageCodec.ListResponse();
        response.unmarshall(data);
        MessageCodec.ListResult result = response.getResult();
        UserId uid = new UserId(result.getUid());
        HummerDispatch.completeWithValue(listCallbacks.remove(uid), result.getUsers(), result.getCode(), result.getMessage());
        RequestTracker.finishRequest("HMRListBlacklist", result.getUid(), result.getCode());
    }

    public final void handleUnblockNotify(byte[] data) {
        // Unblock and block replies share one decoder and one map; only the name passed to
        // RequestTracker differs.
        handleBlockResult(data, "HMRUnblock");
    }

    public final void handleBlockNotify(byte[] data) {
        handleBlockResult(data, "HMRBlock");
    }

    public static Set<BlacklistListener> getListeners() {
        return listeners;
    }
}
