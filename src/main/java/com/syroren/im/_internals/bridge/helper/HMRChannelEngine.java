/*
 * Bridges an IRPCService channel and the native layer in both directions. Native requests arrive
 * as notifications 1200 to 1202 and become subscribe, listener-toggle or RPC calls on the
 * registered service. Service events, incoming messages and RPC results are wrapped as
 * ChannelPackets and fed back through HummerNative.sdkProcess. The service sits in a static field
 * set by registerChannel, and the singleton must be created through getInstance before any 12xx
 * notification can reach it; both must happen before the handlers or the static getters touch the
 * service.
 */
package com.syroren.im._internals.bridge.helper;

import com.syroren.im._internals.log.Log;
import com.irpcservice.Code;
import com.irpcservice.DigitGroup;
import com.irpcservice.IRPCService;
import com.irpcservice.Message;
import com.irpcservice.ServiceId;

public class HMRChannelEngine implements HummerNative.NotificationListener {

    private final static String TAG = "HMRChannelEngine";

    /**
     * This field is shared by the instance handlers and the static getters, and it is null until
     * registerChannel runs.
     */
    private static IRPCService mService;
    private static HMRChannelEngine INSTANCE = null;

    private HMRChannelEngine() {
        // Registering in the constructor ties notification delivery to the first getInstance call.
        HummerNative.registerNotificationListener(this);
    }

    /**
     * This is synchronized so that two threads calling it first at the same time still create and
     * register only one instance.
     */
    public synchronized static HMRChannelEngine getInstance() {
        if (INSTANCE == null)
            INSTANCE = new HMRChannelEngine();
        return INSTANCE;
    }

    /**
     * Forwards each connection, kickoff, state and token event unchanged as a packet; nothing is
     * delivered until a 1201 request with op 10 attaches it to the service.
     */
    private static IRPCService.EventListener eventListener = new IRPCService.EventListener() {

        @Override
        public void onConnectionChanged(IRPCService.ConnectionState connectionState) {
            HummerNative.sdkProcess(new ChannelPackets.ConnectionStatePacket(connectionState));
        }

        @Override
        public void onKickoff(int i, String s, long l) {
            HummerNative.sdkProcess(new ChannelPackets.IntTextLongPacket(i, s, l));
        }

        @Override
        public void onStateChanged(IRPCService.State state, IRPCService.State state1) {
            HummerNative.sdkProcess(new ChannelPackets.StatePairPacket(state, state1));
        }

        @Override
        public void onTokenEvent(long l, int i, String s) {
            HummerNative.sdkProcess(new ChannelPackets.IdCountTextRequest(l, i, s));
        }
    };

    /**
     * Attached and detached by ops 12 and 13, the overloads without a DigitGroup forward the
     * service id and message, plus the string argument where there is one.
     */
    private static IRPCService.MessageListener msgListener = new IRPCService.MessageListener() {
        @Override
        public void onRecv(ServiceId serviceId, DigitGroup digitGroup, Message message) {
        }


        @Override
        public void onRecv(ServiceId serviceId, Message message) {
            HummerNative.sdkProcess(new ChannelPackets.ServiceRequestPacket(serviceId, message));
        }

        @Override
        public void onRecv(ServiceId serviceId, String s, Message message) {
            HummerNative.sdkProcess(new ChannelPackets.ServiceMessagePacket(serviceId, s, message));
        }
    };

    private void handleModifyListener(byte[] data) {
        ChannelRequests.IntResultParser parser = new ChannelRequests.IntResultParser();
        parser.unmarshall(data);
        ChannelRequests.IntResult ir = parser.getResult();
        // Ops 10 and 11 toggle the event listener and ops 12 and 13 toggle the message listener;
        // any other op does nothing.
        switch (ir.getOp()) {
            case 10: {
                addECDelegate();
                break;
            }
            case 11: {
                removeECDelegate();
                break;
            }
            case 12: {
                addECListener();
                break;
            }
            case 13: {
                removeECListener();
                break;
            }
        }
    }

    private void handleRunRPC(byte[] data) {
        ChannelRequests.RpcCallParser parser = new ChannelRequests.RpcCallParser();
        parser.unmarshall(data);
        final ChannelRequests.RpcCallResult call = parser.getResult();
        // The native side matches replies by call.getId(), not by the cid the service assigns;
        // success is always reported with code 200, and failure with the service's own code.
        mService.rpc(call.getParam(), new IRPCService.IRPCSuccess() {
            @Override
            public void onCallback(long cid, ServiceId serviceId, Message message) {
                Log.i(TAG, "rpc succ: " + cid + " | " + call.getId());
                HummerNative.sdkProcess(new ChannelPackets.CodedMessagePacket(call.getId(), new Code(200), serviceId, message));
            }
        }, new IRPCService.IRPCFailed() {
            @Override
            public void onCallback(long cid, ServiceId serviceId, Code code, Message message) {
                Log.i(TAG, "rpc fail: " + cid + " | " + call.getId());
                HummerNative.sdkProcess(new ChannelPackets.CodedMessagePacket(call.getId(), code, serviceId, message));
            }
        });
    }

    private void handleSubscribeStrGroups(byte[] data) {
        ChannelRequests.StringListParser parser = new ChannelRequests.StringListParser();
        parser.unmarshall(data);
        ChannelRequests.StringListResult r = parser.getResult();
        // A count of exactly 10 subscribes, and any other value, including 0, unsubscribes the
        // same items. The null callbacks mean the outcome is never reported back.
        if (r.getCount() == 10) {
            mService.subscribeStrGroups(r.getItems(), null, null);
        } else {
            mService.unsubscribeStrGroups(r.getItems(), null, null);
        }
    }

    @Override
    public void handleNotify(int type, byte[] data) {
        switch (type) {
            // Each case catches its own exceptions, so a bad payload or an unset service is logged
            // instead of thrown; types outside 1200 to 1202 are ignored.
            case 1200:
                try {
                    handleSubscribeStrGroups(data);
                } catch (Exception err) {
                    Log.e(TAG, "handleNotify | type: " + type + ", err: " + err.getMessage());
                }
                break;
            case 1201:
                try {
                    handleModifyListener(data);
                } catch (Exception err) {
                    Log.e(TAG, "handleNotify | type: " + type + ", err: " + err.getMessage());
                }
                break;
            case 1202:
                try {
                    handleRunRPC(data);
                } catch (Exception err) {
                    Log.e(TAG, "handleNotify | type: " + type + ", err: " + err.getMessage());
                }
                break;
        }
    }

    public void registerChannel(IRPCService service) {
        Log.i(TAG, "registerCustomerChannel");
        mService = service;
    }

    private void addECDelegate() {
        mService.addEventListener(eventListener);
    }

    private void addECListener() {
        mService.addMessageListener(msgListener);
    }

    public static long getAlignmentServerTS() {
        return mService.getAlignmentServerTS();
    }

    public static long getInstanceId() {
        return mService.getInstanceId();
    }

    public static long getLastSyncServerTS() {
        return mService.getLastSyncServerTS();
    }

    public static int getState() {
        IRPCService.State state = mService.getState();
        // Maps the service state to an int, for example CONNECTING to 1 and LOGED_IN to 4; any
        // state not listed falls through to 0.
        switch (state) {
            case CONNECTING:
                return 1;
            case ANONYMOUS:
                return 2;
            case LOGGING_IN:
                return 3;
            case LOGED_IN:
                return 4;
        }
        return 0;
    }

    public static long getUid() {
        return mService.getUid();
    }

    private void removeECDelegate() {
        mService.removeEventListener(eventListener);
    }

    private void removeECListener() {
        mService.removeMessageListener(msgListener);
    }
}
