/*
 * Implements the chat room service on top of a native SDK bridge. Public calls validate the room
 * id, create a tracked RequestKey, store the caller's completion in a static map and hand the
 * request id to SdkBridge. Answers and room events come back through handleNotify as typed byte
 * arrays in the 500 range. They are decoded by the nested Packet subclasses, matched to a stored
 * callback or fanned out to the registered MemberListeners on the main queue. initService must run
 * first, since it registers this object for notifications and adds the message encoder and decoder
 * for chat room Signal and Text content.
 */
package com.syroren.im.chatroom._internals;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syroren.im.Error;
import com.syroren.im.ErrorEnum;
import com.syroren.im.HMR;
import com.syroren.im._internals.ChatServiceImpl;
import com.syroren.im._internals.bridge.helper.HummerDispatch;
import com.syroren.im._internals.bridge.helper.HummerNative;
import com.syroren.im._internals.bridge.marshall.Marshallable;
import com.syroren.im._internals.log.Log;
import com.syroren.im._internals.utility.CompletionUtils;
import com.syroren.im._internals.utility.IdGenerator;
import com.syroren.im._internals.utility.RequestCompletion;
import com.syroren.im._internals.utility.RequestTracker;
import com.syroren.im._internals.utility.ServiceProvider;
import com.syroren.im.chatroom.Challenges;
import com.syroren.im.chatroom.ChatRoomService;
import com.syroren.im.model.chat.Message;
import com.syroren.im.model.chat.contents.Text;
import com.syroren.im.model.kick.KickOffEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import app.hummer.bridge.RequestModels;
import app.hummer.bridge.SdkBridge;

import ids.ChatRoom;
import ids.ChatRoomMember;
import kick.KickInfo;
import request.RequestKey;

public class ChatRoomServiceImpl implements ChatRoomService, ServiceProvider.Service, HummerNative.NotificationListener {
    private static final String TAG = "ChatRoomService";

    /**
     * Holds every RequestKey created by newRequest, by id, so that completeRequest can find its
     * start time when reporting.
     */
    public static final Map<Long, RequestKey> requestsById = new ConcurrentHashMap<>();
    /**
     * Shared by all instances. Registration and the notification loops each synchronize on this
     * same set, so a listener is not added or removed while a loop is running.
     */
    public static final Set<MemberListener> memberListeners = new CopyOnWriteArraySet<>();
    /**
     * Filled by both join and subscribeRoom and emptied by onJoinResponse. Leave and unsubscribe
     * use the map below in the same way.
     */
    public static final Map<RequestKey, RequestCompletion> joinCallbacks = new ConcurrentHashMap<>();
    public static final Map<RequestKey, RequestCompletion> leaveCallbacks = new ConcurrentHashMap<>();

    /**
     * Returns null when the room is valid, otherwise an INVALID_PARAMETER error. Valid ids run
     * from 1 to 0xFFFFFFFE inclusive, so id 0, id 0xFFFFFFFF and a null room all fail.
     */
    public static Error validateRoomId(ChatRoom chatRoom) {
        if (chatRoom == null || chatRoom.getId() < 1 || chatRoom.getId() > 0xFFFFFFFEL) {
            return new Error(ErrorEnum.INVALID_PARAMETER, "Invalid RoomId");
        }
        return null;
    }

    @Override
    public void addMemberListener(@NonNull MemberListener memberListener) {
        // A null listener is ignored, but success is still reported.
        if (memberListener != null) {
            synchronized (memberListeners) {
                memberListeners.add(memberListener);
            }
        }

        RequestTracker.reportSuccess("HMRAddMemberListener", RequestTracker.now());
    }

    @Override
    public void setRegion(String region) {
        // The region goes straight to the bridge, and success is reported right away without
        // waiting for any answer.
        SdkBridge.processPath(region);

        RequestTracker.reportSuccess("HMRSetChatRoomRegion", RequestTracker.now());
    }

    @Override
    public void join(@NonNull ChatRoom chatRoom, @NonNull Map<String, String> params, @NonNull final Challenges.JoiningCompletion challenge) {
        final RequestKey requestKey = newRequest();
        // Wraps the JoiningCompletion in an HMR.Completion, so the shared failRequest and response
        // paths can drive it.
        final RequestCompletion requestCompletion = new RequestCompletion(requestKey, new HMR.Completion() {
            @Override
            public void onSuccess() {
                challenge.onSucceed();
            }

            @Override
            public void onFailed(Error error) {
                challenge.onFailure(error);
            }
        });
        Error error = validateRoomId(chatRoom);
        // Validation fails the request at once, before anything is stored or sent.
        if (error != null) {
            CompletionUtils.failRequest(requestCompletion, error);
            return;
        }
        if (challenge != null) {
            // The callback is stored before the bridge call, so that a fast answer still finds it
            // in onJoinResponse.
            joinCallbacks.put(requestKey, requestCompletion);
        }
        // The bridge gets only the request id, the room and the params; the answer is matched back
        // by the request name it carries.
        SdkBridge.processWithParams(requestKey.getId(), chatRoom, params);
    }

    @Override
    public void leave(@NonNull ChatRoom chatroom, @Nullable HMR.Completion completion) {
        RequestKey requestKey = newRequest();
        RequestCompletion requestCompletion = new RequestCompletion(requestKey, completion);
        Error error = validateRoomId(chatroom);
        if (error != null) {
            CompletionUtils.failRequest(requestCompletion, error);
            return;
        }
        // With a null completion nothing is stored, so the later leave answer finds no callback.
        if (completion != null) {
            leaveCallbacks.put(requestKey, requestCompletion);
        }
        SdkBridge.processHandle(requestKey.getId(), chatroom);
    }

    @Override
    public void removeMemberListener(@NonNull MemberListener memberListener) {
        // A null listener is ignored, but success is still reported.
        if (memberListener != null) {
            synchronized (memberListeners) {
                memberListeners.remove(memberListener);
            }
        }

        RequestTracker.reportSuccess("HMRRemoveMemberListener", RequestTracker.now());
    }

    @Override
    public void subscribeRoom(@NonNull final ChatRoom chatroom, @NonNull HMR.Completion completion) {
        RequestKey requestKey = newRequest();
        RequestCompletion requestCompletion = new RequestCompletion(requestKey, completion);
        Error error = validateRoomId(chatroom);
        if (error != null) {
            CompletionUtils.failRequest(requestCompletion, error);
            return;
        }
        // Uses the same callback map and bridge call as join, with empty params, so its answer is
        // handled by onJoinResponse.
        if (completion != null) {
            joinCallbacks.put(requestKey, requestCompletion);
        }
        SdkBridge.processWithParams(requestKey.getId(), chatroom, new HashMap<String, String>());
    }

    @Override
    public void unSubscribeRoom(@NonNull ChatRoom chatroom, @Nullable HMR.Completion completion) {
        RequestKey requestKey = newRequest();
        RequestCompletion requestCompletion = new RequestCompletion(requestKey, completion);
        Error error = validateRoomId(chatroom);
        if (error != null) {
            CompletionUtils.failRequest(requestCompletion, error);
            return;
        }
        // Shares leaveCallbacks and the bridge call with leave, so its answer is handled by
        // onLeaveResponse.
        if (completion != null) {
            leaveCallbacks.put(requestKey, requestCompletion);
        }
        SdkBridge.processHandle(requestKey.getId(), chatroom);
    }

    @Override
    public void handleNotify(int type, byte[] data) {
        //不是房间信息通知不处理
        int t = type / 100;
        // Only the hundreds digit is checked: type 519 gives 519 / 100 = 5 and is dispatched,
        // while type 620 gives 6 and is ignored. Exact types that dispatchNotification does not
        // list are dropped there.
        switch (t) {
            case 5:
                dispatchNotification(type, data);
                break;
        }
    }

    @Override
    public void initService() {
        // Without this registration, handleNotify never receives the join, leave or member
        // notifications.
        HummerNative.registerNotificationListener(this);
        ChatServiceImpl.addSendingExtension(new ChatServiceImpl.SendingExtension() {
            @Override
            public ChatServiceImpl.OutgoingPacket makeMessagePacket(Message message) {
                // Stays null for content that is neither Signal nor Text.
                ChatServiceImpl.OutgoingPacket packet = null;
                if (message.getContent() instanceof Signal) {
                    Signal signal = (Signal) message.getContent();
                    packet = new ChatServiceImpl.OutgoingPacket();
                    packet.setSender(message.getUuid());
                    // The chat id field carries the signal's string data, and parseMessage reads
                    // it back as the data argument.
                    packet.setChatId(signal.data);
                    packet.setPayload(message.getAppExtra());
                    packet.setExtras(message.getKvExtra());
                    if (signal.member != null) { //给单个成员发
                        packet.setCode(30); //chatRoom with member signal
                        // For a targeted signal the member id travels in the timestamp field;
                        // parseMessage code 30 turns timestamp back into a ChatRoomMember.
                        packet.setTimestamp(signal.member.getId()); //uid, memberId
                    } else {
                        packet.setCode(20); //chatRoom signal
                    }
                    // The room id travels in the sequence field; parseMessage rebuilds the
                    // receiver as new ChatRoom(sequence).
                    packet.setSequence(message.getReceiver().getId());
                } else if (message.getContent() instanceof Text) {
                    Text text = (Text) message.getContent();
                    packet = new ChatServiceImpl.OutgoingPacket();
                    packet.setSender(message.getUuid());
                    packet.setChatId(text.getText());
                    packet.setPayload(message.getAppExtra());
                    packet.setExtras(message.getKvExtra());
                    packet.setSequence(message.getReceiver().getId());
                    packet.setCode(10);
                }
                return packet;
            }

            @Override
            public boolean parseMessage(Message message, int code, long timestamp, long sequence, String data) {
                if (code == 20) { //broadcast signal
                    message.setContent(Signal.of(data));
                    message.setReceiver(new ChatRoom(sequence));
                    return true;
                } else if (code == 30) { //signal to member
                    message.setContent(Signal.ofMember(new ChatRoomMember(timestamp), data));
                    message.setReceiver(new ChatRoom(sequence));
                    return true;
                } else if (code == 10) {
                    message.setContent(new Text(data));
                    message.setReceiver(new ChatRoom(sequence));
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void closeService() { }

    @Override
    public int serviceSort() {
        // A fixed sort value of 0 for ServiceProvider ordering.
        return 0;
    }

    @Override
    public void openService(@NonNull RequestCompletion requestCompletion) {
        // Needs no setup of its own, so it reports success immediately.
        CompletionUtils.succeedRequest(requestCompletion);
    }

    //生成新的请求
    public final RequestKey newRequest() {
        // Ids come from IdGenerator. The key is registered before it is returned, so
        // completeRequest can later report its duration.
        RequestKey requestKey = new RequestKey(IdGenerator.nextId());
        requestsById.put(requestKey.getId(), requestKey);
        return requestKey;
    }

    public final void onLeaveResponse(byte[] data) {
        LeaveResponse response = new LeaveResponse();
        response.unmarshall(data);
        // LeaveResponse always stores a HandleRequestWithId, so this cast matches what unmarshall
        // produced.
        RequestModels.BaseRequest request = (RequestModels.HandleRequestWithId) response.getPayload();
        RequestKey requestKey = new RequestKey(request.getName());
        // remove rather than get, so a repeated answer for the same name finds no callback.
        RequestCompletion requestCompletion = leaveCallbacks.remove(requestKey);
        HummerDispatch.completeVoid(requestCompletion, request.getHandle(), request.getType());
        // Reports the result to RequestTracker under the leave method name.
        completeRequest("HMRLeaveChatRoom", request.handle, request.getHandle());
    }

    public final void onJoinResponse(byte[] data) {
        JoinResponse response = new JoinResponse();
        response.unmarshall(data);
        // JoinResponse always stores a MapRequest, so this cast matches what unmarshall produced.
        RequestModels.BaseRequest request = (RequestModels.MapRequest) response.getPayload();
        RequestKey requestKey = new RequestKey(request.getName());
        // Removes the callback stored by join or subscribeRoom, found by the request name carried
        // in the answer.
        RequestCompletion requestCompletion = joinCallbacks.remove(requestKey);
        HummerDispatch.completeVoid(requestCompletion, request.getHandle(), request.getType());
        completeRequest("HMRJoinChatRoom", request.handle, request.getHandle());
    }

    /**
     * Decodes on the calling thread, then posts listener calls to the main queue via
     * HummerDispatch. Each event type needs its own Packet subclass, because the field layouts
     * differ. A decoding exception in any case is caught below and only logged, so one bad packet
     * does not reach the native caller.
     */
    public final void dispatchNotification(int type, byte[] data) {
        try {
            switch (type) {
                case 501:
                    onJoinResponse(data); //加入房间应答
                    break;
                case 502:
                    onLeaveResponse(data); //离开房间应答
                    break;
                case 519://成员加入房间通知
                    MemberListNotification memberListNotification = new MemberListNotification();
                    memberListNotification.unmarshall(data);
                    final RequestModels.MemberListRequest memberListRequest = (RequestModels.MemberListRequest) memberListNotification.getPayload();
                    // The decoded request is captured as final so the posted visitor can read it
                    // once it runs on the main queue.
                    HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
                        @Override
                        public void visit() {
                            // Locks the same set as addMemberListener and removeMemberListener
                            // during the whole loop.
                            synchronized (getMemberListeners()) {
                                Iterator i = getMemberListeners().iterator();
                                MemberListener listener;
                                while (i.hasNext()) {
                                    listener = (MemberListener) i.next();
                                    listener.onMemberJoined(memberListRequest.getHandle(), memberListRequest.getMembers());
                                }
                            }
                        }
                    });
                    break;
                case 520: //成员离开房间通知
                    MemberListNotification notification = new MemberListNotification();
                    notification.unmarshall(data);
                    final RequestModels.MemberListRequest leaveRequest = (RequestModels.MemberListRequest) notification.getPayload();
                    HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
                        @Override
                        public void visit() {
                            synchronized (getMemberListeners()) {
                                MemberListener listener;
                                Iterator i = getMemberListeners().iterator();
                                while (i.hasNext()) {
                                    listener = (MemberListener) i.next();
                                    // A disconnect is reported twice to each listener: as a leave
                                    // with type 1 and the reason text, then as
                                    // onChatRoomMemberOffline for the room.
                                    listener.onMemberLeaved(leaveRequest.getHandle(), leaveRequest.getMembers(), 1, "断开连接");
                                    listener.onChatRoomMemberOffline(leaveRequest.getHandle());
                                }
                            }
                        }
                    });
                    break;
                case 521: //主动离开房间通知
                    MemberListNotification packet = new MemberListNotification();
                    packet.unmarshall(data);
                    final RequestModels.MemberListRequest memberListRequest1 = (RequestModels.MemberListRequest) packet.getPayload();
                    HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
                        @Override
                        public void visit() {
                            synchronized (getMemberListeners()) {
                                MemberListener listener;
                                Iterator i = getMemberListeners().iterator();
                                while (i.hasNext()) {
                                    listener = (MemberListener) i.next();
                                    // A voluntary leave uses type 0 and does not trigger
                                    // onChatRoomMemberOffline.
                                    listener.onMemberLeaved(memberListRequest1.getHandle(), memberListRequest1.getMembers(), 0, "离开");
                                }
                            }
                        }
                    });
                    break;
                case 523://被踢出房间通知
                    KickNotification kickNotification = new KickNotification();
                    kickNotification.unmarshall(data);
                    final RequestModels.ListRequest kkickRequest = (RequestModels.ListRequest) kickNotification.getPayload();
                    HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
                        @Override
                        public void visit() {
                            synchronized (getMemberListeners()) {
                                MemberListener listener;
                                Iterator i = getMemberListeners().iterator();
                                KickOffEnum offType;
                                while (i.hasNext()) {
                                    listener = (MemberListener) i.next();
                                    // The flags value decoded by KickNotification is used as an
                                    // ordinal of KickOffEnum; for example, flags 0 selects the
                                    // first constant.
                                    offType = KickOffEnum.values()[kkickRequest.getFlags()];
                                    // The decoded reason string, kept in the request name, becomes
                                    // the KickInfo text together with the kick type.
                                    listener.onMemberKicked(kkickRequest.getHandle(), kkickRequest.getOwner(), kkickRequest.getItems(), new KickInfo(kkickRequest.getName(), offType));
                                }
                            }
                        }
                    });
                    break;
                case 526: //成员禁言通知
                    MuteNotification muteNotification = new MuteNotification();
                    muteNotification.unmarshall(data);
                    final RequestModels.HandleRequest request1 = (RequestModels.HandleRequest) muteNotification.getPayload();
                    HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
                        @Override
                        public void visit() {
                            synchronized (getMemberListeners()) {
                                Iterator<MemberListener> i = getMemberListeners().iterator();
                                while (i.hasNext()) {
                                    // The mute reason is passed through from the request name and
                                    // may be empty, as the interface allows.
                                    i.next().onMemberMuted(request1.getHandle(), request1.getOwner(), request1.getMembers(), request1.getName());
                                }
                            }
                        }
                    });
                    break;
                case 527://成员解禁通知
                    MuteNotification unmuteNotification = new MuteNotification();
                    unmuteNotification.unmarshall(data);
                    final RequestModels.HandleRequest unMuteRequest = (RequestModels.HandleRequest) unmuteNotification.getPayload();
                    HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
                        @Override
                        public void visit() {
                            synchronized (getMemberListeners()) {
                                Iterator<MemberListener> i = getMemberListeners().iterator();
                                while (i.hasNext()) {
                                    i.next().onMemberUnmuted(unMuteRequest.getHandle(), unMuteRequest.getOwner(), unMuteRequest.getMembers(), unMuteRequest.getName());
                                }
                            }
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            // Only the type and the exception message are logged; the stack trace is not kept.
            Log.e(TAG, "handleRoomMember | type: " + type + ", err: " + e.getMessage());
        }
    }

    /**
     * The uid is looked up in requestsById and removed, so each request is reported at most once.
     * An unknown uid is skipped without reporting.
     */
    public final void completeRequest(String method, long uid, int code) {
        RequestKey requestKey = requestsById.remove(uid);
        if (requestKey != null) {
            RequestTracker.reportRequest(method, requestKey.getStartTime(), code);
        }
    }

    /*
    加入房间应答
     */
    public class JoinResponse extends Packet {
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            // Fields must be popped in the order the native side wrote them: int64, int, string,
            // uint32, then a string-to-string map. Reordering these calls would misread every
            // later field.
            payload = new RequestModels.MapRequest(popInt64(), popInt(), popString(), popUInt32(), popMap(String.class, String.class));
        }
    }

    /*
    离开房间应答
     */
    public class LeaveResponse extends Packet {
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            // Same layout as JoinResponse but without the trailing map.
            payload = new RequestModels.HandleRequestWithId(popInt64(), popInt(), popString(), popUInt32());
        }
    }

    //房间和房间成员列表通知
    public static class MemberListNotification extends Packet {

        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            // Layout: room handle as uint32, a member count, then that many int64 member ids. For
            // a count of 2, two ids are read; a count of 0 or less gives an empty list.
            long handle = popUInt32();
            int len = popInt();
            List<ChatRoomMember> list = new ArrayList<>();
            ChatRoomMember member;
            for (int i = 0; i < len; i++) {
                member = new ChatRoomMember(popInt64());
                list.add(member);
            }
            payload = new RequestModels.MemberListRequest(handle, list);
        }
    }

    //房间踢人通知
    public static class KickNotification extends Packet {
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            // Layout: room handle, operator id, member count and ids, reason string, then an int
            // that dispatch reads as the KickOffEnum ordinal.
            long handle = popUInt32();
            ChatRoomMember member = new ChatRoomMember(popInt64());
            int len = popInt();
            List<ChatRoomMember> list = new ArrayList<>();
            ChatRoomMember chatRoomMember;
            for (int i = 0; i < len; i++) {
                chatRoomMember = new ChatRoomMember(popInt64());
                list.add(chatRoomMember);
            }
            String reason = popString();
            int offline = popInt();
            payload = new RequestModels.ListRequest(handle, member, list, reason, offline);
        }
    }

    //房间禁言、解禁通知
    public static class MuteNotification extends Packet {
        @Override
        public void unmarshall(byte[] data) {
            super.unmarshall(data);
            long handle = popUInt32();
            ChatRoomMember operator = new ChatRoomMember(popInt64());
            int len = popInt();
            // Collected into a HashSet, so members that ChatRoomMember's equals treats as the same
            // appear only once.
            java.util.Set<ChatRoomMember> set = new HashSet<ChatRoomMember>();
            for (int i = 0; i < len; i++) {
                ChatRoomMember member = new ChatRoomMember(popInt64());
                set.add(member);
            }
            String reason = popString();
            payload = new RequestModels.HandleRequest(handle, operator, set, reason);
        }
    }

    public static class Packet extends Marshallable {
        /**
         * Set by each subclass's unmarshall; dispatchNotification casts it to the RequestModels
         * type that subclass built.
         */
        public Object payload;

        public Packet() { }

        public Object getPayload() {
            return payload;
        }
    }

    /**
     * Returns the raw shared set; the notification loops synchronize on it, matching the
     * registration methods.
     */
    public static Set getMemberListeners() {
        return memberListeners;
    }
}
