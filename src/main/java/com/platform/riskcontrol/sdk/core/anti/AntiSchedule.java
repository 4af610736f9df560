/*
 * Singleton enum that schedules token reports through YidunRisk.INSTANCE.reportYiDunTokenAsync on
 * an Android Handler. start() clears pending messages and, when anti is enabled, posts an
 * immediate message. Handling that message reports, then reposts it after scheduleTimeInterval,
 * forming a loop that runs until stop() removes all messages. doReportTokenTask makes a single
 * report, throttled by lastTime and the remote-settings interval. The Handler is created without a
 * Looper, so the thread that first touches the enum must have one.
 */
package com.platform.riskcontrol.sdk.core.anti;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.platform.riskcontrol.sdk.core.RiskConfig;
import com.platform.riskcontrol.sdk.core.anti.settings.RemoteSettings;
import com.platform.riskcontrol.sdk.core.anti.yidun.YidunRisk;

/**
 * 定时上报易盾token的任务调度（单例）
 */
public enum AntiSchedule {
    INSTANCE;

    private static final String TAG = "Anti-YidunRisk";

    /**
     * 10 * 60 * 1000 = 600000 ms.
     */
    public static final int SCHEDULE_TIME_INTERVAL = 10 * 60 * 1000;// 10mins

    /**
     * Replaced by the config's interval on every start(). The handler reads it at each repost, so
     * a new value applies from the next cycle.
     */
    private long scheduleTimeInterval = SCHEDULE_TIME_INTERVAL;
    /**
     * Starting at 0 means the first doReportTokenTask always passes the throttle, since the
     * current time minus 0 exceeds any realistic interval.
     */
    private long lastTime = 0;

    /**
     * Builds a what = 1 message carrying uid and scene in its Bundle, because the handler only
     * acts on what == 1 and reads both keys back.
     */
    private Message genYidunMsg(long id, String scene) {
        Bundle data = new Bundle();
        data.putLong("uid", id);
        data.putString("scene", scene);
        // 构建消息
        Message msg = Message.obtain();
        msg.what = 1;
        msg.setData(data);
        return msg;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                SdkLogger.LogWriter.info(TAG, "SceneRiskTask……" + msg.what);
                if (msg.what == 1) {
                    Bundle data = msg.getData();
                    if (data != null) {
                        long id = data.getLong("uid");
                        String scene = data.getString("scene");
                        // After each report, a fresh message is posted with the same uid and scene
                        // after scheduleTimeInterval, which keeps the loop going.
                        YidunRisk.INSTANCE.reportYiDunTokenAsync(id, scene);
                        // 初始化下一次检查
                        mHandler.sendMessageDelayed(genYidunMsg(id, scene), scheduleTimeInterval);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Throttle example: with an interval of 60000, lastTime 1000 and a current time of 30000, the
     * gap of 29000 is under 60000, so the call returns. lastTime is updated before the enabled
     * check, so a disabled call still restarts the window.
     */
    public synchronized void doReportTokenTask(long id, String scene, RiskConfig riskConfig) {
        try {
            long curTime = System.currentTimeMillis();
            long timeInterval = riskConfig.getSettings().getLong(RemoteSettings.Key.YD_IM_TIME_INTERVAL);
            // 频率控制
            if (curTime - lastTime < timeInterval) {
                SdkLogger.LogWriter.info(TAG, "doSingleCheck frequency control. scene:" + scene);
                return;
            }
            lastTime = curTime;
            if (riskConfig.isAntiEnabled()) {
                SdkLogger.LogWriter.info(TAG, "doSingleCheck scene:" + scene);
                YidunRisk.INSTANCE.reportYiDunTokenAsync(id, scene);
            } else {
                SdkLogger.LogWriter.info(TAG, "doSingleCheck scene(" + scene + ") is not enable!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void start(long id, String scene, RiskConfig riskConfig) {
        try {
            scheduleTimeInterval = riskConfig.getIntervalMillis();
            // Clearing every pending message first leaves at most one report loop running after
            // repeated start() calls.
            mHandler.removeCallbacksAndMessages(null);
            if (riskConfig.isAntiEnabled()) {
                SdkLogger.LogWriter.info(TAG, "start!! " + scene);
                mHandler.sendMessage(genYidunMsg(id, scene));
            } else {
                SdkLogger.LogWriter.info(TAG, "start scene(" + scene + ") is not enable!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every pending message, which ends the repeating loop until start() is called again.
     */
    public synchronized void stop() {
        try {
            SdkLogger.LogWriter.info(TAG, "stop!!");
            mHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
