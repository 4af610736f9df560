// Stand-in for the Hydra SDK's channel (com.irpcservice.IRPCService implementation): carries each
// request asynchronously to ServerStandIn and calls back on the main thread (or on the channel's
// own thread when Hydra.setRPCCallbackInMainThread(false)). The channel is connected at once;
// login always succeeds; nothing is ever pushed. A run plays the server's kick of the signed-in
// client (the account signed in on another device) with kickOff.
package com.hydra;

import android.os.Handler;
import android.os.Looper;
import com.irpcservice.Code;
import com.irpcservice.DigitGroup;
import com.irpcservice.IRPCService;
import com.irpcservice.Message;
import com.irpcservice.RPCParam;
import com.irpcservice.ServiceId;
import com.irpcservice.Token;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class StandInRPCService implements IRPCService {

    private static final AtomicLong INSTANCES = new AtomicLong();
    private static final AtomicLong SEQUENCE = new AtomicLong();
    /** The channel logged in last: the signed-in client's. */
    private static volatile StandInRPCService signedIn;

    /** The server kicks the signed-in client's user: its channel's listeners hear onKickoff with that uid. */
    public static void kickOff(int code, String reason) {
        StandInRPCService s = signedIn;
        if (s == null) {
            return;
        }
        long kicked = s.uid;
        s.deliver(() -> {
            for (EventListener l : s.eventListeners) {
                l.onKickoff(code, reason, kicked);
            }
        });
    }

    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "hydra-standin");
        t.setDaemon(true);
        return t;
    });
    private final List<EventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final long instanceId = INSTANCES.incrementAndGet();
    private volatile State state = State.ANONYMOUS;

    private void deliver(Runnable r) {
        if (Hydra.isRPCCallbackInMainThread()) {
            new Handler(Looper.getMainLooper()).post(r);
        } else {
            r.run();
        }
    }

    @Override
    public long rpc(RPCParam param, IRPCSuccess success, IRPCFailed failed) {
        final long requestId = SEQUENCE.incrementAndGet();
        final long start = System.currentTimeMillis();
        io.execute(() -> {
            ServerStandIn.Answer answer = ServerStandIn.handle(requestId, param);
            ServiceId id = new ServiceId(param.getServiceName(), param.getFuncName());
            Message message = new Message(param.getContext(), answer.traceId, answer.headers,
                    new Message.Body(answer.data, param.getProtoType()));
            Hydra.stat(new RPCStatInfo(id, System.currentTimeMillis() - start,
                    answer.error == null ? 0 : answer.error.getValue()));
            deliver(() -> {
                if (answer.error == null) {
                    if (success != null) {
                        success.onCallback(requestId, id, message);
                    }
                } else if (failed != null) {
                    failed.onCallback(requestId, id, answer.error, message);
                }
            });
        });
        return requestId;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public ConnectionState getConnectionState() {
        return ConnectionState.CONNECTED;
    }

    @Override
    public void addEventListener(EventListener listener) {
        if (listener != null) {
            eventListeners.add(listener);
        }
    }

    @Override
    public void addMessageListener(MessageListener listener) {
        if (listener != null) {
            messageListeners.add(listener);
        }
    }

    private void moveTo(State to) {
        State from = state;
        state = to;
        deliver(() -> {
            for (EventListener l : eventListeners) {
                l.onStateChanged(from, to);
            }
        });
    }

    @Override
    public void login(long uid, Token token, ILoginSuccess success, ILoginFailed failed) {
        this.uid = uid;
        signedIn = this;
        io.execute(() -> {
            moveTo(State.LOGGING_IN);
            moveTo(State.LOGED_IN);
            if (success != null) {
                deliver(success::onSuccess);
            }
        });
    }

    @Override
    public void logout() {
        uid = 0;
        if (signedIn == this) {
            signedIn = null;
        }
        io.execute(() -> moveTo(State.ANONYMOUS));
    }

    @Override
    public void refreshToken(Token token, ILoginSuccess success, ILoginFailed failed) {
        if (success != null) {
            io.execute(() -> deliver(success::onSuccess));
        }
    }

    private void subscribed(ISubSuccess success) {
        long seq = SEQUENCE.incrementAndGet();
        if (success != null) {
            io.execute(() -> deliver(() -> success.onCallback(seq, "")));
        }
    }

    @Override
    public void subscribeDigitGroups(List<DigitGroup> groups, ISubSuccess success, ISubFailed failed) {
        subscribed(success);
    }

    @Override
    public void unsubscribeDigitGroups(List<DigitGroup> groups, ISubSuccess success, ISubFailed failed) {
        subscribed(success);
    }

    @Override
    public void subscribeStrGroups(List<String> groups, ISubSuccess success, ISubFailed failed) {
        subscribed(success);
    }

    @Override
    public void unsubscribeStrGroups(List<String> groups, ISubSuccess success, ISubFailed failed) {
        subscribed(success);
    }

    @Override
    public long getAlignmentServerTS() {
        return System.currentTimeMillis();
    }

    @Override
    public long getInstanceId() {
        return instanceId;
    }

    @Override
    public long getLastSyncServerTS() {
        return System.currentTimeMillis();
    }

    private volatile long uid;

    @Override
    public long getUid() {
        return uid;
    }
}
