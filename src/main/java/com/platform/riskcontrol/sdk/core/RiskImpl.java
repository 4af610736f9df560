/*
 * Entry point of the risk-control SDK: one shared RiskImpl stores the config, builds the AntiFraud
 * device-id component and the reporter, and routes risk challenges to a verification screen.
 * Callers must run getInstance and then init before the device-id and risk-check methods, which
 * throw UnInitException until init has built antiFraud. A challenge, whether passed in by a caller
 * or pushed through the RPC message listener, is parsed and queued in pendingChallenges under the
 * key scene + action. Only the head of the queue is shown in H5Activity at a time. The shared
 * resultReceiver gets the screen's result, answers and reports the challenge, removes it from the
 * queue and sends the next one.
 */
package com.platform.riskcontrol.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.irpcservice.DigitGroup;
import com.irpcservice.IRPCService;
import com.irpcservice.Message;
import com.irpcservice.ServiceId;
import com.platform.riskcontrol.sdk.core.Challenges.ChallengeParser;
import com.platform.riskcontrol.sdk.core.Challenges.PushChallenge;
import com.platform.riskcontrol.sdk.core.RiskLog.SdkLog;
import com.platform.riskcontrol.sdk.core.anti.AntiFraud;
import com.platform.riskcontrol.sdk.core.anti.AntiSchedule;
import com.platform.riskcontrol.sdk.core.anti.OnDeviceIdUpdatedListener;
import com.platform.riskcontrol.sdk.core.anti.RiskUtils;
import com.platform.riskcontrol.sdk.core.anti.network.BaseAntiRequest;
import com.platform.riskcontrol.sdk.core.anti.settings.RemoteSettings;
import com.platform.riskcontrol.sdk.core.anti.yidun.IGetYidunTokenCallback;
import com.platform.riskcontrol.sdk.core.anti.yidun.IYidunInitListener;
import com.platform.riskcontrol.sdk.core.anti.yidun.YidunRisk;
import com.platform.riskcontrol.sdk.core.common.IRLogDelegate;
import com.platform.riskcontrol.sdk.core.net.NetworkReceiver;
import com.platform.riskcontrol.sdk.core.report.IRiskBaseReporter;
import com.platform.riskcontrol.sdk.core.report.IRiskReport;
import com.platform.riskcontrol.sdk.core.report.ReportHelper;
import com.platform.riskcontrol.sdk.core.report.StatisticsMapper;
import com.platform.riskcontrol.sdk.core.report.statistic.Initializer;
import com.platform.riskcontrol.sdk.core.report.statistic.StatisticRecord;
import com.platform.riskcontrol.sdk.core.ui.H5Activity;
import com.platform.riskcontrol.sdk.core.utils.TaskUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import challenge.ChannelServiceImpl;
import challenge.PendingChallenge;

import constants.DecodedIndex.ChannelType;
import constants.DecodedIndex.Extras;

/**
 * Anti sdk主类，包括敏感检测和风险校验
 */

public class RiskImpl implements IRisk {

    /**
     * Log tag used by every SdkLog call in this class.
     */
    private static final String TAG = "RiskImpl";

    /**
     * Set from the config in init and used to start H5Activity and register the network receiver.
     */
    public Context context;
    public RiskConfig riskConfig;
    public AntiFraud antiFraud;
    @Nullable
    public IRPCService rpcService;

    public NetworkReceiver networkReceiver = null;

    public IRLogDelegate logDelegate = null;

    /**
     * 待处理的challenge
     */
    public Vector<PendingChallenge> pendingChallenges = new Vector<>();

    /**
     * Last time each scene + action key was queued; queueChallengeInfo reads it to reject repeats,
     * and entries are removed when a result arrives or a challenge is dropped.
     */
    public ConcurrentHashMap<String, Long> challengeTimes = new ConcurrentHashMap<>();

    /**
     * Window for repeat rejection, 60 000 ms; it is static, so it is shared by every instance.
     */
    public static long repeatIntervalMillis = 60 * 1000;

    /**
     * StatisticsMapper built in initReporter; passed to ReportHelper for every challenge report.
     */
    public IRiskReport reporter;

    /**
     * Filled from the base reporter in initReporter; stays "" when the config has no reporter.
     */
    public String hidoDeviceId = "";

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built object.
     */
    public static volatile IRisk instance = null;

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * from both creating one.
     */
    public static IRisk getInstance() {
        if (instance == null) {
            synchronized (RiskImpl.class) {
                if (instance == null) {
                    instance = new RiskImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void syncPcid(@NonNull String scene) {
        // Short form: no timeout, no request timeout and no listener.
        syncPcid(scene, 0, null);
    }

    @Override
    public void syncPcid(@NonNull String scene, long timeoutMs, @Nullable OnDeviceIdUpdatedListener listener) {
        // A request timeout of 0 is passed on to antiFraud.syncPcid.
        syncPcid(scene, timeoutMs, 0, listener);
    }

    @Override
    public void syncPcid(@NonNull String bizName, long timeoutMs, int requestTimeoutMs, @Nullable OnDeviceIdUpdatedListener listener) {
        // antiFraud is only set by initAntiFraud at the end of init, so this check rejects any
        // call made before init.
        if (antiFraud == null) {
            throw new UnInitException();
        }
        // The lambda passes each new pcid to the caller's listener, and notifyDeviceIdUpdated
        // ignores a null listener.
        antiFraud.setPcidListener(value -> notifyDeviceIdUpdated(listener, value));
        antiFraud.syncPcid(timeoutMs, bizName, requestTimeoutMs);
    }

    /**
     * Shared null guard so that optional listeners can be passed without checks at each call site.
     */
    public static void notifyDeviceIdUpdated(OnDeviceIdUpdatedListener listener, String value) {
        if (listener != null) {
            listener.onDeviceIdUpdated(value);
        }
    }

    @Override
    @Nullable
    public String getPcid() {
        // Same init guard as syncPcid; the pcid value itself comes from AntiFraud.
        if (antiFraud == null) {
            throw new UnInitException();
        }
        return antiFraud.getPcid();
    }

    @Override
    public void doRiskCheck(@NonNull String bizName, @NonNull String sceneId, long timeoutMs, byte[] extra, int reason) {
        // Uses 0 as the request timeout.
        doRiskCheck(bizName, sceneId, timeoutMs, extra, reason, 0);
    }

    @Override
    public void doRiskCheck(@NonNull String bizName, @NonNull String sceneId, long timeoutMs, byte[] extra, int reason, int requestTimeoutMs) {
        if (antiFraud == null) {
            throw new UnInitException();
        }
        // Passes the arguments unchanged to AntiFraud.requestFullCode.
        antiFraud.requestFullCode(bizName, sceneId, timeoutMs, extra, reason, requestTimeoutMs);
    }

    @Override
    public void getPcidAsync(@NonNull final IGetRiskDeviceId callback) {
        // Reads the pcid on the SDK executor instead of the calling thread.
        RiskUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // If init has not run, getPcid throws UnInitException on the executor thread and
                // the callback is not called.
                String pcid = getPcid();

                callback.onGetRiskDeviceId(pcid);
            }
        });
    }

    @Override
    public void init(RiskConfig riskConfig) {
        // Does nothing unless getInstance has already created the shared instance.
        if (instance == null) {
            return;
        }

        // Locks on the class, the same lock getInstance uses, so init cannot overlap instance
        // creation.
        synchronized (RiskImpl.class) {
            this.riskConfig = riskConfig;
            context = riskConfig.getContext();

            rpcService = riskConfig.getRpcService();

            // Set up first so that log lines from the later steps already go to the caller's
            // delegate.
            initLogDelegate(riskConfig);
            registerNetworkReceiver();
            initReporter(riskConfig);
            if (riskConfig.isEnabled()) {
                // Only when enabled; registerPushListener needs a non-null RPC service and throws
                // NullPointerException otherwise.
                registerPushListener();
            }
            // Done last; until it runs, the pcid and risk-check methods throw UnInitException.
            initAntiFraud(riskConfig);
        }
    }

    /**
     * 注册对push消息的监听
     */
    public final void registerPushListener() {
        // Fails fast with a message instead of a bare NullPointerException on addMessageListener.
        Objects.requireNonNull(rpcService, "PushRisk need RpcService");

        rpcService.addMessageListener(new IRPCService.MessageListener() {
            @Override
            public void onRecv(ServiceId serviceId, Message message) {
                // Only messages for service "riskmp" with function "challenge" are handled; all
                // others fall through.
                boolean isChallenge = "riskmp".equals(serviceId.getServiceName()) &&
                        "challenge".equals(serviceId.getFunctionName());
                if (isChallenge) {
                    try {
                        IVerifyResult<String> pushResult = new IVerifyResult<String>() {
                            @Override
                            public void onVerifyResult(String verifyCode, int responeCode) {
                                // 处理验证结果
                                SdkLog.i(TAG, "PushRisk----onVerifyResult:" + verifyCode + "，code:" + responeCode);
                            }
                        };
                        // challenge json 数据
                        String jsonStr = new String(message.getBody().getData(), "UTF-8");
                        // The body is decoded as UTF-8 and parsed into PushChallenge; its info
                        // string is what gets queued.
                        PushChallenge pushChallenge = new PushChallenge(jsonStr, pushResult);

                        // Pushed challenges go through the same queue as caller-supplied ones,
                        // with a result that only logs.
                        showVerifyViewWithInfoString(pushChallenge.info, pushResult);

                    } catch (UnsupportedEncodingException | NullPointerException e) {
                        // A failed decode or a missing body or field is logged and the push is
                        // dropped, with no verification result sent.
                        SdkLog.e(TAG, "PushRisk----UnsupportedEncodingException:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            // Messages with a business type are not handled by this listener.
            @Override
            public void onRecv(ServiceId serviceId, String butype, Message message) {

            }

            // Messages carrying a DigitGroup are not handled by this listener.
            @Override
            public void onRecv(ServiceId serviceId, DigitGroup digitGroup, Message message) {

            }
        });
    }

    /**
     * Linear scan that returns the first entry whose key matches, or null; a null key matches
     * nothing, because equals(null) is false.
     */
    public final PendingChallenge findByKey(String key, Vector<PendingChallenge> challenges) {
        PendingChallenge result = null;

        for (PendingChallenge challenge : challenges) {
            if (challenge.key.equals(key)) {
                result = challenge;
                break;
            }
        }

        return result;
    }

    /**
     * 注册网络变化接收器
     */
    public final void registerNetworkReceiver() {
        // NetworkReceiver is registered through its own register call and is also registered on
        // the context for CONNECTIVITY_ACTION broadcasts.
        networkReceiver = new NetworkReceiver(context);
        networkReceiver.register();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, filter);
    }


    /**
     * riskKey is scene + action, the same key queueChallengeInfo uses, so the activity's result
     * can be matched to its pending entry.
     */
    public final void startH5Activity(Context context, String channle, ResultReceiver resultReceiver, String url, String token, String scene,
                                 String action, int requestCode) {
        // 用与关联ResultReceiver的key
        String riskKey = scene + action;
        // The ResultReceiver travels in the intent, so H5Activity can reply to resultReceiver
        // without holding a reference to this class.
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(Extras.RECEIVER, resultReceiver);
        intent.putExtra(Extras.URL, url);
        intent.putExtra(Extras.TOKEN, token);
        intent.putExtra(Extras.RISK_KEY, riskKey);
        intent.putExtra(Extras.REQUEST_CODE, requestCode);
        // NEW_TASK is required by Android when the context passed in is not an Activity, for
        // example an application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Queues the challenge and shows it at once; used when nothing else is waiting.
     */
    public void sendVerifyInfo(Context context, String jsonStr, ResultReceiver resultReceiver, IVerifyResult<String> result) {

        // Returns null when parsing fails, the result is missing or the key is a repeat; the
        // callback has then already been answered.
        ChannelServiceImpl challengeInfo = queueChallengeInfo(jsonStr, result);

        if (challengeInfo != null) {
            sendChallenge(context, challengeInfo, resultReceiver);
        }
    }

    /**
     * The parser takes the result callback as well; its channelService can be null, which callers
     * treat as a parse failure.
     */
    public final ChannelServiceImpl parseChallengeInfo(String challengeJsonInfo, IVerifyResult<String> result) {
        ChallengeParser challengeParser = new ChallengeParser(challengeJsonInfo, result);
        return challengeParser.channelService;
    }

    /**
     * Keys the challenge as scene + action. For example, scene "login" and action "sms" give
     * "loginsms"; a second "loginsms" within 60 000 ms is rejected with -4, while one 90 000 ms
     * later is queued.
     */
    public final ChannelServiceImpl queueChallengeInfo(String challengeJsonInfo, IVerifyResult<String> result) {

        ChannelServiceImpl challengeInfo = parseChallengeInfo(challengeJsonInfo, result);
        SdkLog.i(TAG, "challengeJsonInfo:" + challengeInfo);
        // A null result means there is no one to answer, so the challenge is not queued; a parse
        // failure is answered with -3.
        if (challengeInfo == null || result == null) {
            if (result != null) {
                result.onVerifyResult("", -3);
            }
            return null;
        } else {
            // Builds the queue entry from the raw JSON instead of the parsed object, so later
            // steps parse it again when they send or report it.
            String key = challengeInfo.scene + challengeInfo.action;

            PendingChallenge pendingChallenge = new PendingChallenge();
            pendingChallenge.key = challengeInfo.scene + challengeInfo.action;
            pendingChallenge.info = challengeJsonInfo;
            pendingChallenge.result = result;
            // First time this key is seen: record the time and queue the challenge.
            if (!challengeTimes.containsKey(key)) {
                challengeTimes.put(key, System.currentTimeMillis());
                pendingChallenges.add(pendingChallenge);
            } else {
                long lastTime = challengeTimes.get(key);
                long currentTime = System.currentTimeMillis();
                // A repeat inside the window is answered with -4 and reported as an
                // already-challenged call, without being queued.
                if (currentTime - lastTime <= repeatIntervalMillis) {
                    result.onVerifyResult("", -4);
                    if (riskConfig != null) {
                        challengeInfo.bizName = riskConfig.getBizName();
                    }
                    ReportHelper.reportChallengeResult(challengeInfo, -4, "this metods already challenged!", 0,
                            0, 0, -2, hidoDeviceId, "0", "beforeload", "", "", "", reporter);
                    return null;
                }
                // Outside the window the timestamp is refreshed and a second entry with the same
                // key may sit in the queue; findByKey will return the earlier one.
                challengeTimes.put(key, currentTime);
                pendingChallenges.add(pendingChallenge);
            }
            return challengeInfo;
        }
    }

    /**
     * A null delegate leaves SdkLog unchanged, and both branches log the outcome at error level.
     */
    public final void initLogDelegate(RiskConfig riskConfig) {
        logDelegate = riskConfig.getLogDelegate();
        if (logDelegate != null) {
            SdkLog.e(TAG, "iRLogDelegate != null");
            SdkLog.setLogDelegate(logDelegate);
        } else {
            SdkLog.e(TAG, "iRLogDelegate == null");
        }
    }


    /**
     * Nothing opens when the token is null or empty. Nothing opens either when the channel is not
     * "h5" and the mode is not "native". In both cases a queued challenge is answered with -3 and
     * removed from pendingChallenges, and the next queued one is sent.
     */
    public void sendChallenge(Context context, ChannelServiceImpl challengeInfo, ResultReceiver resultReceiver) {
        // The challenge-times record is cleared in dropChallenge even if nothing with that key is
        // queued.
        String token = challengeInfo.token;
        if (token != null && !TextUtils.isEmpty(token)) {
            if (challengeInfo.channel.equals("h5")) {
                if (context == null) {
                    SdkLog.e(TAG, "sendChallenge-----sAppContext == null");
                }
                startH5Activity(context, ChannelType.H5, resultReceiver, challengeInfo.url, challengeInfo.token,
                        challengeInfo.scene, challengeInfo.action, challengeInfo.requestCode);
                return;
            } else if (challengeInfo.mode.equals("native")) {
                startH5Activity(context, ChannelType.NATIVE, resultReceiver, challengeInfo.url, challengeInfo.token,
                        challengeInfo.scene, challengeInfo.action, challengeInfo.requestCode);
                return;
            }
        }
        dropChallenge(context, challengeInfo, resultReceiver);
    }

    /**
     * Clears the key's repeat record, then, if the key is queued, removes it, answers it with -3
     * and sends the new head, so one bad challenge does not block those behind it.
     */
    private void dropChallenge(Context context, ChannelServiceImpl challengeInfo, ResultReceiver resultReceiver) {
        String key = challengeInfo.scene + challengeInfo.action;
        challengeTimes.remove(key);
        PendingChallenge pending = findByKey(key, pendingChallenges);
        if (pending == null) {
            return;
        }
        pendingChallenges.remove(pending);
        pending.result.onVerifyResult("", -3);
        // The recursion through sendChallenge stops once the queue is empty or a challenge opens a
        // screen.
        if (pendingChallenges.size() > 0) {
            PendingChallenge next = pendingChallenges.get(0);
            sendChallenge(context, parseChallengeInfo(next.info, next.result), resultReceiver);
        }
    }


    /**
     * AntiFraud gets the business name, region and reporter from the same config that init stored.
     */
    public final void initAntiFraud(RiskConfig riskConfig) {
        // 初始化 anti 模块
        antiFraud = new AntiFraud(context, riskConfig.getBizName(), riskConfig.getRegion(), riskConfig.getReporter());
        // The RPC service may be null here; setChannelType can later swap it in or out.
        antiFraud.setRpcService(rpcService);
        // The YidunRisk singleton is set up with the same context, config and RPC service.
        YidunRisk.INSTANCE.init(context, riskConfig, rpcService);
    }

    /**
     * Reads this.riskConfig, so init must assign the field before calling this method.
     */
    public final void initReporter(RiskConfig riskConfig) {
        IRiskBaseReporter riskReporter = riskConfig.getReporter();
        if (riskReporter != null) {
            hidoDeviceId = riskReporter.getHidoDeviceId(context);
        }
        // The mapper is built even when the config has no reporter, so reporter is never null
        // after init.
        reporter = new StatisticsMapper(riskReporter);

        StatisticRecord.platformType = 2; // 2是安卓平台
        StatisticRecord.osVersion = "Android" + Build.VERSION.RELEASE;

        Initializer.init(context);
        // appId is only copied when present, so a null app id leaves StatisticRecord.appId
        // unchanged.
        if (this.riskConfig.getAppId() != null) {
            StatisticRecord.appId = this.riskConfig.getAppId();
        }


    }

    /**
     * Has no effect before init, because antiFraud is still null then.
     */
    @Override
    public void setChannelType(int channelType) {
        if (antiFraud != null) {
            // Channel type 1 gives AntiFraud the RPC service; any other value removes it by
            // passing null.
            if (channelType == 1) {
                antiFraud.setRpcService(rpcService);
            } else {
                antiFraud.setRpcService(null);
            }
        }
    }


    /**
     * Public entry for a challenge JSON string; the result callback is answered by the queue logic
     * or by resultReceiver.
     */
    @Override
    public void showVerifyViewWithInfoString(String info, IVerifyResult<String> result) {
        // An empty or null info string is answered with -3 and never queued.
        if (info == null || info.equals("")) {
            result.onVerifyResult("", -3);
            return;
        }
        // A challenge is already showing, so this one only waits in the queue; resultReceiver
        // sends it once the head finishes.
        if (pendingChallenges.size() > 0) {
            SdkLog.i(TAG, "showVerifyViewWithInfoString----addInfoToList:" + info);
            queueChallengeInfo(info, result);
        } else {
            SdkLog.i(TAG, "showVerifyViewWithInfoString----addInfoToListAndSend:" + info);
            // Queue is empty, so the challenge is queued and opened right away, with the shared
            // resultReceiver as reply channel.
            sendVerifyInfo(context, info, resultReceiver, result);
        }
    }

    /**
     * A null scene is logged and AntiSchedule is not started.
     */
    @Override
    public void startRiskSchedule(long timestamp, String scene) {
        if (scene != null) {
            AntiSchedule.INSTANCE.start(timestamp, scene, riskConfig);
        } else {
            SdkLog.e(TAG, "scene is null!!");
        }
    }

    /**
     * Stops AntiSchedule whether or not it was started.
     */
    @Override
    public void stopRiskSchedule() {
        AntiSchedule.INSTANCE.stop();
    }

    /**
     * Always uses force = true, which leads to reportYiDunTokenAsync once YidunRisk has finished
     * its init.
     */
    @Override
    public void doYiDunReportAsync(final long timestamp, final String scene) {
        doYiDunCheckAsync(timestamp, scene, true);
    }


    /**
     * force sends the token report straight to YidunRisk; otherwise AntiSchedule's
     * doReportTokenTask handles it with the config.
     */
    @Override
    public void doRiskCheckHf(long timestamp, String scene, boolean force) {
        if (scene != null) {
            SdkLog.e(TAG, "doRiskCheckHf force:" + force);
            // The log line above is written at error level even though it is not an error.
            if (force) {
                YidunRisk.INSTANCE.reportYiDunTokenAsync(timestamp, scene);
            } else {
                AntiSchedule.INSTANCE.doReportTokenTask(timestamp, scene, riskConfig);
            }
        } else {
            SdkLog.e(TAG, "scene is null!!");
        }
    }

    /**
     * Waits for YidunRisk's init listener, then waits the remotely set YD_ASYNC_DELAY_TIME before
     * doRiskCheckHf, passing needReportToken as force.
     */
    private void doYiDunCheckAsync(final long timestamp, final String scene, final boolean needReportToken) {
        YidunRisk.INSTANCE.addInitListener(new IYidunInitListener() {
            @Override
            public void onInitFinish() {
                // getRiskConfig() is used inside the callback, so init must have run by the time
                // YidunRisk reports that its init has finished.
                final long delayTime = getRiskConfig().getSettings().getLong(RemoteSettings.Key.YD_ASYNC_DELAY_TIME);
                SdkLog.i(TAG, "<Anti> doYiDunCheckAsync, delayTime=" + delayTime);

                // TaskUtils.runDelayed runs the check after delayTime, in milliseconds as read
                // from the settings.
                TaskUtils.runDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                doRiskCheckHf(timestamp, scene, needReportToken);
                            }
                        }, delayTime
                );
            }
        });
    }


    /**
     * Builds one map entry, "riskmp_ext", holding a JSON object with the SDK version and
     * hidoDeviceId.
     */
    @Override
    public Map<String, String> getDefaultExt() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("riskSDKVer", "2.0.11.13");
            // org.json putOpt skips a null value, so a null device id leaves "hdid" out instead of
            // failing.
            jsonObject.putOpt("hdid", hidoDeviceId);
        } catch (JSONException e) {
            e.printStackTrace();
            SdkLog.e(TAG, "getDefaultExt error:" + e.getMessage());
        }

        String extJsonStr = jsonObject.toString();
        Map<String, String> extMap = new HashMap<>();
        // The JSON is sent as a string, not a nested map.
        extMap.put("riskmp_ext", extJsonStr);
        SdkLog.i(TAG, "riskmp_ext:" + extJsonStr);
        return extMap;
    }

    /**
     * The timeout comes from remote settings; this throws NullPointerException if init has not set
     * riskConfig.
     */
    @Override
    public void getYiDunToken(IGetYidunTokenCallback callback) {
        // Read on each call, so changes to the remote settings take effect on the next request.
        int timeout = getRiskConfig().getSettings().getInt(RemoteSettings.Key.YD_GET_TOKEN_TIMEOUT);
        SdkLog.i(TAG, "getYiDunToken. set timeout=" + timeout);
        YidunRisk.INSTANCE.getYiDunToken(timeout, callback);
    }

    /**
     * Returns whatever token YidunRisk has cached, possibly null, without any request.
     */
    @Override
    @Nullable
    public String getYiDunTokenCache() {
        SdkLog.i(TAG, "getCacheYiDunToken");
        return YidunRisk.INSTANCE.getCacheToken();
    }


    /**
     * Shared reply channel for every verification screen; its Handler on the main looper makes
     * onReceiveResult run on the main thread.
     */
    public ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            int vertifyCode = resultData.getInt(Extras.RESPONSE_CODE);
            String verifyMessage = resultData.getString(Extras.MESSAGE);
            String verifyPara = resultData.getString(Extras.VERIFY_CODE);
            String riskKey = resultData.getString(Extras.RISK_KEY);

            // Clearing the repeat record first lets the same scene + action be challenged again
            // right after a result, without waiting 60 000 ms.
            if (riskKey != null && challengeTimes != null) {
                challengeTimes.remove(riskKey);//完成回调后移除重复校验记录
            }

            // The key comes back from H5Activity as the RISK_KEY extra set in startH5Activity.
            PendingChallenge pendingChallenge = findByKey(riskKey, pendingChallenges);

            if (pendingChallenge == null) {
                SdkLog.e(TAG, "onReceiveResult ---- riskInfo = null" + "---riskKey:" + riskKey);
            } else {
                IVerifyResult<String> verifyResult = pendingChallenge.result;
                SdkLog.d(TAG, "onReceiveResult----verifycode:%s---responeCode:%d",
                        verifyPara, vertifyCode);
                // The caller gets the verify code and response code before the report is made.
                verifyResult.onVerifyResult(verifyPara, vertifyCode);

                // 在所有完成回调里进行上报
                int responseCode = resultData.getInt(Extras.SUB_CODE);
                int count = resultData.getInt(Extras.RETRY_COUNT);
                long timeStamp = resultData.getLong(Extras.TIMESTAMP);
                String requestId = resultData.getString(Extras.REQUEST_ID);
                String deviceId = resultData.getString(Extras.DEVICE_ID);
                String scene = resultData.getString(Extras.SCENE);
                String appId = resultData.getString(Extras.APP_ID);
                String platform = resultData.getString(Extras.PLATFORM);

                // The stored JSON is parsed again to rebuild the challenge for the report, and the
                // bizName is added from the config when present.
                ChannelServiceImpl challengeInfo = parseChallengeInfo(pendingChallenge.info, pendingChallenge.result);


                if (challengeInfo != null && riskConfig != null) {
                    challengeInfo.bizName = riskConfig.getBizName();
                }

                // The report carries the screen's resultCode and the retry, timestamp and id
                // extras read from the bundle.
                ReportHelper.reportChallengeResult(challengeInfo, vertifyCode, "",
                        responseCode, count, timeStamp, resultCode, hidoDeviceId, requestId, deviceId, scene, appId, platform, reporter);

                // Removed only after the callback and report have run, so the next head is picked
                // after this one is gone.
                pendingChallenges.remove(pendingChallenge);
            }
            // The head is sent even when no entry matched riskKey, so an unmatched result still
            // moves the queue along.
            if (pendingChallenges.size() > 0) {
                PendingChallenge pendingChallenge2 = pendingChallenges.get(0);
                if (pendingChallenge2 != null) {
                    sendChallenge(context, parseChallengeInfo(pendingChallenge2.info, pendingChallenge2.result), resultReceiver);
                }
            }
        }
    };

    /**
     * Null until init has run.
     */
    @Override
    public RiskConfig getRiskConfig() {
        return riskConfig;
    }

    /**
     * Switches BaseAntiRequest's debug mode, which is static; the change applies to every request.
     */
    @Override
    public void setTestEnv(boolean isTestEnv) {
        BaseAntiRequest.setDebugMode(isTestEnv);
    }

    /**
     * Callback for getPcidAsync; it runs on the executor thread, not the caller's thread.
     */
    public interface IGetRiskDeviceId {
        @Nullable
        void onGetRiskDeviceId(String deviceId);
    }

    /**
     * Thrown by the device-id and risk-check methods when init has not yet created antiFraud.
     */
    public class UnInitException extends RuntimeException {
        public UnInitException() {
            super("Please init RiskImpl first!!!");
        }
    }
}
