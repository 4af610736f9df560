// Stand-in for the JVerification one-key login SDK (cn.jiguang.verifysdk), which no registry serves.
// This host has no mobile carrier network, so the stand-in reports one-key verification as
// unavailable: init succeeds, checkVerifyEnable is false, preLogin and loginAuth fail.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class JVerificationInterface {
    /** Codes the SDK answers with. */
    public static final int CODE_INIT_SUCCESS = 8000;
    public static final int CODE_NOT_SUPPORTED = 2016;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static boolean initSuccess = false;
    private static JVerifyUIConfig uiConfig;

    private JVerificationInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static void init(Context context, int timeout, RequestCallback<String> callback) {
        initSuccess = true;
        HANDLER.post(() -> callback.onResult(CODE_INIT_SUCCESS, "init success"));
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        HANDLER.post(() -> listener.onResult(CODE_NOT_SUPPORTED, "no carrier network"));
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener, AuthPageEventListener eventListener) {
        HANDLER.post(() -> listener.onResult(CODE_NOT_SUPPORTED, null, null));
    }

    public static void dismissLoginAuthActivity() {
    }
}
