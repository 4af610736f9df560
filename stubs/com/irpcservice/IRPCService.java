// Stand-in for the Hydra RPC channel SDK (com.irpcservice): no registry serves it.
// Requests are carried asynchronously to the local server stand-in (com.hydra.ServerStandIn).
package com.irpcservice;

import java.util.List;

public interface IRPCService {

    enum State { UNAVAILABLE, CONNECTING, ANONYMOUS, LOGGING_IN, LOGED_IN }

    enum ConnectionState { DISCONNECTED, CONNECTING, CONNECTED }

    interface IRPCSuccess {
        void onCallback(long requestId, ServiceId id, Message message);
    }

    interface IRPCFailed {
        void onCallback(long requestId, ServiceId id, Code code, Message message);
    }

    interface ISubSuccess {
        void onCallback(long sequence, String traceId);
    }

    interface ISubFailed {
        void onCallback(long requestId, Code code, String traceId);
    }

    interface ILoginSuccess {
        void onSuccess();
    }

    interface ILoginFailed {
        void onFailed(Code code);
    }

    interface EventListener {
        void onConnectionChanged(ConnectionState state);

        void onKickoff(int code, String reason, long sequence);

        void onStateChanged(State fromState, State toState);

        void onTokenEvent(long sequence, int resultCode, String resultDesc);
    }

    interface MessageListener {
        /** Unicast. */
        void onRecv(ServiceId id, Message message);

        /** Broadcast to a numeric group. */
        void onRecv(ServiceId id, DigitGroup group, Message message);

        /** Broadcast to a named group. */
        void onRecv(ServiceId id, String group, Message message);
    }

    /** Sends a request; returns its request id. Exactly one of the callbacks is called later. */
    long rpc(RPCParam param, IRPCSuccess success, IRPCFailed failed);

    State getState();

    ConnectionState getConnectionState();

    void addEventListener(EventListener listener);

    void addMessageListener(MessageListener listener);

    void login(long uid, Token token, ILoginSuccess success, ILoginFailed failed);

    void logout();

    void refreshToken(Token token, ILoginSuccess success, ILoginFailed failed);

    void subscribeDigitGroups(List<DigitGroup> groups, ISubSuccess success, ISubFailed failed);

    void unsubscribeDigitGroups(List<DigitGroup> groups, ISubSuccess success, ISubFailed failed);

    void subscribeStrGroups(List<String> groups, ISubSuccess success, ISubFailed failed);

    void unsubscribeStrGroups(List<String> groups, ISubSuccess success, ISubFailed failed);

    long getAlignmentServerTS();

    long getInstanceId();

    long getLastSyncServerTS();

    /** The uid the channel is logged in with, 0 when none. */
    long getUid();
}
