// Stand-in for the UDB loginlite sign-in SDK (com.yy.platform.loginlite), which no registry serves.
// No server is asked: the answer follows what the user entered. An SMS code is "sent" to a phone
// number that has 11-12 digits (after the 00 + country prefix the app adds); the code is the value
// of the system property loginlite.smsCode, 123456 unless set. A login with that code succeeds;
// the uid is the same for the same number each time, and a number seen for the first time is a
// new user, unless the system property loginlite.registered (numbers, comma separated) names it as
// an account the server already has. A successful login leaves a credit on this device (SharedPreferences
// "loginlite_standin"), which creditLogin (auto-login) needs; without it creditLogin fails.
package com.yy.platform.loginlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.platform.riskcontrol.sdk.core.IRisk;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One instance is created by the first init and dropped by reset. sentCodes keeps each sent code
 * until a matching smsLogin consumes it, and the SharedPreferences store keeps known accounts,
 * passwords, credits, masks and a random pcid. Every answer is posted to the main looper, so
 * callbacks run after the call has returned. signIn serves the SMS, password and third-party
 * logins alike and sets currentUid, which the OTP token needs.
 */
public class AuthCore {
    private static final String TAG = "AuthCore(stand-in)";
    /** Failure kind the SDK reports for an answer of its server. */
    public static final int CODE_TYPE_SERVER = 4;
    public static final int RES_WRONG_INPUT = 5;

    private static AuthCore sInstance;

    private final Context appContext;
    private final String appId;
    private final SharedPreferences store;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> sentCodes = new HashMap<>();
    private int requestId = 0;
    private long currentUid = 0L;
    private ILoginliteListener.ILoginliteHiidoMetricsStatisApi metricsApi;
    private final IRisk risk = new IRisk() {
        @Override
        public void syncPcid(String scene) {
        }

        @Override
        public String getPcid() {
            return store.getString("pcid", "");
        }

        @Override
        public void doRiskCheck(String bizName, String sceneId, long timeoutMs, byte[] extra, int reason) {
            Log.i(TAG, "doRiskCheck " + bizName + " " + sceneId + ": passed");
        }
    };

    private AuthCore(Context context, String appId) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        this.store = appContext.getSharedPreferences("loginlite_standin", Context.MODE_PRIVATE);
        if (!store.contains("pcid")) {
            store.edit().putString("pcid", UUID.randomUUID().toString()).apply();
        }
    }

    public static synchronized void init(Context context, String appId, String langCode, String antiBizName, String hdid,
                                         AuthConfig config, ILoginliteListener.ILog log, Map<String, String> ext) {
        if (sInstance == null) {
            sInstance = new AuthCore(context, appId);
        }
        if (log != null) {
            log.log("loginlite", "init appId=" + appId + " lang=" + langCode);
        }
    }

    public static AuthCore getInstance() {
        return sInstance;
    }

    /** Forgets the instance (tests start each run afresh). */
    public static synchronized void reset() {
        sInstance = null;
    }

    /** The code the stand-in sends by SMS. */
    public static String smsCode() {
        return System.getProperty("loginlite.smsCode", "123456");
    }

    public void setHiidoMetricsApi(ILoginliteListener.ILoginliteHiidoMetricsStatisApi api) {
        this.metricsApi = api;
    }

    public IRisk getRisk() {
        return risk;
    }

    public byte[] getAcrossBusinessAcessOtpToken(String targetAppId) {
        if (currentUid == 0L) {
            return null;
        }
        return ("otp-" + currentUid + "-" + targetAppId).getBytes(StandardCharsets.UTF_8);
    }

    private static boolean isPhoneAccount(String account) {
        // The app sends 00 + country code + number.
        if (account == null || !account.matches("00\\d+")) {
            return false;
        }
        String rest = account.substring(2);
        return rest.length() >= 12 && rest.length() <= 16;
    }

    private static String digitsOf(String account) {
        // For example, 008613812345678 keeps 13812345678, which signIn masks as 138****5678.
        return account.length() > 11 ? account.substring(account.length() - 11) : account;
    }

    private long uidOf(String account) {
        // The remainder lies within ±899999999, so the uid falls from 100000000 to 999999999, and
        // mUno keeps its last eight digits.
        return 100000000L + Math.abs((long) account.hashCode() % 900000000L);
    }

    private static boolean isRegistered(String account) {
        for (String number : System.getProperty("loginlite.registered", "").split(",")) {
            if (!number.trim().isEmpty() && account.endsWith(number.trim())) {
                return true;
            }
        }
        return false;
    }

    private YYInfo signIn(String account) {
        YYInfo info = new YYInfo();
        info.mUid = uidOf(account);
        info.mUno = info.mUid % 100000000L;
        info.mIsNewUser = !store.getBoolean("known_" + account, false) && !isRegistered(account);
        String digits = digitsOf(account);
        info.mobileMask = digits.length() >= 7 ? digits.substring(0, 3) + "****" + digits.substring(digits.length() - 4) : "";
        info.mCredit = "credit-" + info.mUid;
        store.edit().putBoolean("known_" + account, true)
                .putString("credit_" + info.mUid, info.mCredit)
                .putString("mask_" + info.mUid, info.mobileMask)
                .apply();
        currentUid = info.mUid;
        return info;
    }

    public void getSms(String account, String smsType, String useType, String dynCode, final IGetCodeCallback callback) {
        final int id = ++requestId;
        if (!isPhoneAccount(account)) {
            handler.post(() -> callback.onFail(id, CODE_TYPE_SERVER, RES_WRONG_INPUT, "手机号码格式不正确"));
            return;
        }
        sentCodes.put(account, smsCode());
        Log.i(TAG, "sms code sent to " + account + ": " + smsCode());
        handler.post(() -> callback.onSuccess(id));
    }

    public void smsLogin(final String account, String smsCode, String dynCode, final ISmsLoginCallback callback) {
        final int id = ++requestId;
        String sent = sentCodes.get(account);
        if (sent == null || !sent.equals(smsCode)) {
            handler.post(() -> callback.onFail(id, CODE_TYPE_SERVER, RES_WRONG_INPUT, "验证码错误"));
            return;
        }
        sentCodes.remove(account);
        final YYInfo info = signIn(account);
        handler.post(() -> callback.onSuccess(id, info));
    }

    public void passwordLoginWithExt(final String account, String password, String dynCode, boolean isBindMobile,
                                     boolean isPasswordEncrypt, final IPasswordLoginCallback callback, Map<String, String> extMap) {
        final int id = ++requestId;
        String key = "pwd_" + account;
        String stored = store.getString(key, null);
        // The first password of at least 8 characters is stored and accepted, and later logins for
        // the account must repeat it exactly.
        if (password == null || password.length() < 8 || (stored != null && !stored.equals(password))) {
            handler.post(() -> callback.onFail(id, CODE_TYPE_SERVER, RES_WRONG_INPUT, "账号或密码错误"));
            return;
        }
        store.edit().putString(key, password).apply();
        final YYInfo info = signIn(account);
        handler.post(() -> callback.onSuccess(id, info));
    }

    public void creditLogin(long uid, ICreditLoginCallback callback) {
        creditLogin(uid, null, callback);
    }

    public void creditLogin(final long uid, String credit, final ICreditLoginCallback callback) {
        String stored = store.getString("credit_" + uid, null);
        if (uid == 0L || stored == null || (credit != null && !credit.equals(stored))) {
            handler.post(() -> callback.onFail(0, CODE_TYPE_SERVER, RES_WRONG_INPUT, "登录凭证已失效"));
            return;
        }
        final YYInfo info = new YYInfo();
        info.mUid = uid;
        info.mUno = uid % 100000000L;
        info.mobileMask = store.getString("mask_" + uid, "");
        info.mCredit = stored;
        currentUid = uid;
        handler.post(() -> callback.onSuccess(0, info));
    }

    public void thirdLogin(final String channel, String token, int tokenType, String openid, String authUrl,
                           String extInfo, final IThirdLoginCallback callback) {
        if (token == null || token.isEmpty()) {
            handler.post(() -> callback.onFail(0, CODE_TYPE_SERVER, RES_WRONG_INPUT, "授权失败", ""));
            return;
        }
        YYInfo signed = signIn("third_" + channel + "_" + openid);
        final ThirdInfo info = new ThirdInfo();
        info.mUid = signed.mUid;
        info.mUno = signed.mUno;
        info.mIsNewUser = signed.mIsNewUser;
        info.mChannel = channel;
        info.mCredit = signed.mCredit;
        info.mThirdInfo = "{}";
        handler.post(() -> callback.onSuccess(0, info));
    }
}
