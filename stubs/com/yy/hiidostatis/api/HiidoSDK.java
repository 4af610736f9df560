// Stand-in for the Hiido statistics SDK (com.yy.hiidostatis), which no registry serves: reports
// go to the log only; nothing is sent.
package com.yy.hiidostatis.api;

import android.util.Log;

/**
 * One shared instance holds the agreement flag, and appRun sets that flag to true. Each report
 * method only writes a debug log line and sends nothing; the four-argument reportCount logs times
 * as 1.
 */
public final class HiidoSDK {
    private static final String TAG = "HiidoSDK";
    private static final HiidoSDK INSTANCE = new HiidoSDK();

    private volatile boolean userAgreed;

    private HiidoSDK() {
    }

    public static HiidoSDK instance() {
        return INSTANCE;
    }

    public void setUserAgreed(boolean agreed) {
        userAgreed = agreed;
    }

    public boolean isUserAgreed() {
        return userAgreed;
    }

    public void appRun() {
        userAgreed = true;
        Log.i(TAG, "appRun");
    }

    public void reportStatisticContent(String act, StatisContent content) {
        Log.d(TAG, "statistic " + act + " " + content);
    }

    public void reportStatisticContentTemporary(String act, StatisContent content) {
        Log.d(TAG, "statistic (temporary) " + act + " " + content);
    }

    public void reportReturnCode(int scode, String uri, long timeConsumption, String code) {
        Log.d(TAG, "returnCode " + scode + " " + uri + " " + timeConsumption + "ms " + code);
    }

    public void reportCount(int scode, String uri, String countName, long count) {
        reportCount(scode, uri, countName, count, 1);
    }

    public void reportCount(int scode, String uri, String countName, long count, int times) {
        Log.d(TAG, "count " + scode + " " + uri + " " + countName + "=" + count + " x" + times);
    }
}
