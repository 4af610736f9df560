// Stand-in for the push vendor SDK (com.yy.pushsvc): the callback through which the SDK hands
// the app its token, bind results and push messages. No vendor connection exists here; a run
// calls these methods as the SDK would.
package com.yy.pushsvc.bridge;

import android.content.Context;

import org.json.JSONArray;

import java.util.Map;

public interface IPushCallback {
    void onPushMessageReceived(long msgId, byte[] payload, String channelType, Context context, Map<String, String> ipMap);

    void onAppBindRes(int code, String account, Context ctx);

    void onAppUnbindRes(int code, String account, Context ctx);

    void onTokenReceived(String token, byte[] payload, boolean bSuc, Context ctx);

    void onNotificationClicked(long msgId, byte[] payload, String channelType, Context ctx, int version);

    void onNotificationCancel(long msgId, byte[] payload, String channelType, Context ctx);

    void onNotificationArrived(long msgId, byte[] payload, String channelType, Context ctx, int version);

    void onPushUnreadMsgReceived(Context ctx, String channelType, JSONArray msgJsonArray);
}
