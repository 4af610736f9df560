// Stand-in for the IM cloud SDK's entry point. No server: open succeeds for any uid, the chat
// service is the in-process StandInChatService, the chat-room service StandInChatRoomService,
// other services are absent (null).
package com.syroren.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syroren.im.chatroom.ChatRoomService;
import com.syroren.im.service.ChatService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import chat.ChatRoomMember;
import chat.ChatTarget;
import strategy.EngineStrategy;

public final class HMR {
    private HMR() {
    }

    public interface Completion {
        void onSuccess();

        void onFailed(Error err);
    }

    public interface CompletionArg<T> {
        void onSuccess(T result);

        void onFailed(Error err);
    }

    public enum State {
        Unavailable, Opening, Opened, Closing, Closed
    }

    public enum ConnectionState {
        Connecting, Connected, Disconnected
    }

    public interface StateListener {
        void onUpdateHummerState(State fromState, State toState);
    }

    public interface HummerListener {
        void onConnectionStateChanged(ConnectionState oldState, ConnectionState newState, String reason);

        default void onHummerTokenWillExpired() {
        }

        default void onForceoutOffline(int code, String reason) {
        }

        default void onP2PTextMessageReceived(ChatRoomMember sender, com.syroren.im.model.message.TextMessage message) {
        }
    }

    public interface Logger {
        void log(int level, String msg);
    }

    private static volatile State state = State.Unavailable;
    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<HummerListener> hummerListeners = new CopyOnWriteArrayList<>();
    private static Logger logger;
    private static Context appContext;

    public static void init(Context context, long appId, Object rpcService) {
        appContext = context;
        if (state == State.Unavailable) {
            setState(State.Closed);
        }
    }

    public static void setEngineStrategy(EngineStrategy strategy) {
    }

    public static void setLogger(Logger l) {
        logger = l;
    }

    /** Opens the session for uid; the stand-in always succeeds. */
    public static void open(long uid, String region, Completion completion) {
        StandInChatService.get().setCurrentUid(uid);
        setState(State.Opening);
        setState(State.Opened);
        for (HummerListener l : hummerListeners) {
            l.onConnectionStateChanged(ConnectionState.Connecting, ConnectionState.Connected, "open");
        }
        if (completion != null) {
            completion.onSuccess();
        }
        StandInChatService.get().deliverPending();
    }

    public static void open(long uid, String region, String token, Completion completion) {
        open(uid, region, completion);
    }

    public static void close(Completion completion) {
        setState(State.Closing);
        setState(State.Closed);
        if (completion != null) {
            completion.onSuccess();
        }
    }

    public static State getState() {
        return state;
    }

    public static State state() {
        return state;
    }

    public static ChatTarget getCurrentUser() {
        return new ChatRoomMember(StandInChatService.currentUid());
    }

    public static void handleRefreshTokenFailure() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> cls) {
        if (cls == ChatService.class) {
            return (T) StandInChatService.get();
        }
        if (cls == ChatRoomService.class) {
            return (T) StandInChatRoomService.get();
        }
        return null;
    }

    public static void addStateListener(StateListener l) {
        stateListeners.add(l);
    }

    public static void removeStateListener(StateListener l) {
        stateListeners.remove(l);
    }

    public static void addHummerListener(HummerListener l) {
        hummerListeners.add(l);
    }

    static void log(String msg) {
        if (logger != null) {
            logger.log(0, msg);
        }
    }

    private static void setState(State to) {
        State from = state;
        state = to;
        for (StateListener l : stateListeners) {
            l.onUpdateHummerState(from, to);
        }
    }
}
