// Stand-in for the Hydra SDK (com.hydra): no registry serves it. It keeps the settings the app
// gives and hands out channels (IRPCService) that carry requests to the local server stand-in
// (ServerStandIn), which answers from a data folder.
package com.hydra;

import android.content.Context;
import com.irpcservice.IRPCService;
import java.util.Map;

public final class Hydra {

    public interface ILogger {
        void log(int level, String msg);
    }

    public interface IRPCStatListener {
        void onStatRPC(RPCStatInfo info);
    }

    private static volatile ILogger logger;
    private static volatile IRPCStatListener statListener;
    private static volatile boolean zip;
    private static volatile boolean callbackInMainThread = true;
    private static volatile long appId;
    private static volatile IRPCService shared;

    private Hydra() {
    }

    public static void setLogger(ILogger l) {
        logger = l;
    }

    public static void setRPCStatListener(IRPCStatListener l) {
        statListener = l;
    }

    public static void enableZip(boolean enable) {
        zip = enable;
    }

    public static void setRPCCallbackInMainThread(boolean inMain) {
        callbackInMainThread = inMain;
    }

    public static boolean isRPCCallbackInMainThread() {
        return callbackInMainThread;
    }

    public static void init(Context context, long id, Map<String, String> deviceInfo) {
        appId = id;
        log(android.util.Log.INFO, "init appId=" + id + " deviceInfo=" + deviceInfo);
    }

    public static long getAppId() {
        return appId;
    }

    /** A new channel to the local server stand-in. */
    public static IRPCService newIRPCServiceInstance() {
        return new StandInRPCService();
    }

    /** The process-wide channel. */
    public static IRPCService hydra() {
        IRPCService s = shared;
        if (s == null) {
            synchronized (Hydra.class) {
                if (shared == null) {
                    shared = new StandInRPCService();
                }
                s = shared;
            }
        }
        return s;
    }

    static void log(int level, String msg) {
        ILogger l = logger;
        if (l != null) {
            l.log(level, msg);
        }
    }

    static void stat(RPCStatInfo info) {
        IRPCStatListener l = statListener;
        if (l != null) {
            l.onStatRPC(info);
        }
    }
}
