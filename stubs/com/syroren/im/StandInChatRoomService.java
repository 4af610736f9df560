// Stand-in for the IM cloud SDK's chat-room service, in process: joining and leaving keep the set of
// rooms this user is in; what the cloud would push about other members (left, kicked, muted) is
// handed in by the run through the notify* methods and reaches the member listeners.
package com.syroren.im;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syroren.im.chatroom.Challenges;
import com.syroren.im.chatroom.ChatRoomService;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import ids.ChatRoom;
import ids.ChatRoomMember;
import kick.KickInfo;

public final class StandInChatRoomService implements ChatRoomService {
    private static final StandInChatRoomService INSTANCE = new StandInChatRoomService();

    private final List<MemberListener> memberListeners = new CopyOnWriteArrayList<>();
    private final Set<ChatRoom> joined = new CopyOnWriteArraySet<>();
    private volatile String region;

    private StandInChatRoomService() {
    }

    public static StandInChatRoomService get() {
        return INSTANCE;
    }

    /** The rooms this user is in. */
    public Set<ChatRoom> joinedRooms() {
        return Collections.unmodifiableSet(joined);
    }

    public String region() {
        return region;
    }

    private static Error validateRoomId(ChatRoom chatRoom) {
        if (chatRoom == null || chatRoom.getId() < 1 || chatRoom.getId() > 0xFFFFFFFEL) {
            return new Error(-1, "Invalid RoomId");
        }
        return null;
    }

    private static ChatRoomMember self() {
        return new ChatRoomMember(StandInChatService.currentUid());
    }

    @Override
    public void addMemberListener(@NonNull MemberListener memberListener) {
        if (memberListener != null && !memberListeners.contains(memberListener)) {
            memberListeners.add(memberListener);
        }
    }

    @Override
    public void removeMemberListener(@NonNull MemberListener memberListener) {
        memberListeners.remove(memberListener);
    }

    @Override
    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public void join(@NonNull ChatRoom chatRoom, @NonNull Map<String, String> params,
                     @NonNull Challenges.JoiningCompletion challenge) {
        Error error = validateRoomId(chatRoom);
        if (error != null) {
            challenge.onFailure(error);
            return;
        }
        joined.add(chatRoom);
        HMR.log("joined " + chatRoom);
        challenge.onSucceed();
    }

    @Override
    public void leave(@NonNull ChatRoom chatroom, @Nullable HMR.Completion completion) {
        Error error = validateRoomId(chatroom);
        if (error != null) {
            if (completion != null) {
                completion.onFailed(error);
            }
            return;
        }
        joined.remove(chatroom);
        HMR.log("left " + chatroom);
        if (completion != null) {
            completion.onSuccess();
        }
    }

    @Override
    public void subscribeRoom(@NonNull ChatRoom chatroom, @NonNull HMR.Completion completion) {
        Error error = validateRoomId(chatroom);
        if (error != null) {
            completion.onFailed(error);
            return;
        }
        joined.add(chatroom);
        completion.onSuccess();
    }

    @Override
    public void unSubscribeRoom(@NonNull ChatRoom chatroom, @Nullable HMR.Completion completion) {
        leave(chatroom, completion);
    }

    /** Members left the room; leaveType 1 is a lost connection (this user's own one drops the room). */
    public void notifyMemberLeaved(ChatRoom room, List<ChatRoomMember> members, int leaveType, String leaveMsg) {
        if (members.contains(self())) {
            joined.remove(room);
        }
        for (MemberListener l : memberListeners) {
            l.onMemberLeaved(room, members, leaveType, leaveMsg);
        }
    }

    /** operator kicked members out of the room. */
    public void notifyMemberKicked(ChatRoom room, ChatRoomMember operator, List<ChatRoomMember> members, String reason) {
        if (members.contains(self())) {
            joined.remove(room);
        }
        KickInfo info = new KickInfo(reason);
        for (MemberListener l : memberListeners) {
            l.onMemberKicked(room, operator, members, info);
        }
    }

    /** operator muted (or unmuted) members in the room. */
    public void notifyMemberMuted(ChatRoom room, ChatRoomMember operator, Set<ChatRoomMember> members, boolean muted, String reason) {
        for (MemberListener l : memberListeners) {
            if (muted) {
                l.onMemberMuted(room, operator, members, reason);
            } else {
                l.onMemberUnmuted(room, operator, members, reason);
            }
        }
    }
}
