/*
 * Builds and sends the third-party login request once the yidunToken lookup reports back. The
 * caller's extInfo JSON is extended with the app version, pcid, hdid, device id, an optional
 * yidunToken and every entry of AuthCore.map. That JSON is packed with the channel, token, openid
 * and AuthInfo header fields into a ThirdloginReq. The request goes to the Thirdlogin method
 * through RpcClient, and AuthCore$3$1 handles the reply.
 */
package com.yy.platform.loginlite;

import android.os.SystemClock;
import android.text.TextUtils;

import com.yy.platform.loginlite.proto.ThirdloginReq;
import com.yy.platform.loginlite.rpc.RpcClient;
import com.yy.platform.loginlite.rpc.RpcRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AuthCore$3 implements RiskManager.IGetYiDunToken {
    public final AuthCore this$0;
    public final String val$extInfo;
    public final String val$channel;
    public final String val$token;
    public final int val$tokenType;
    public final String val$openid;
    public final String val$authUrl;
    public final IThirdLoginCallback val$callback;
    public final boolean val$isBindPhone;
    public final String val$lang;

    public AuthCore$3(AuthCore authCore, String extInfo, String channel, String token, int tokenType, String openid, String authUrl, IThirdLoginCallback callback, boolean isBindPhone, String lang) {
        this.this$0 = authCore;
        this.val$extInfo = extInfo;
        this.val$channel = channel;
        this.val$token = token;
        this.val$tokenType = tokenType;
        this.val$openid = openid;
        this.val$authUrl = authUrl;
        this.val$callback = callback;
        this.val$isBindPhone = isBindPhone;
        this.val$lang = lang;
    }

    @Override
    public void onResult(String yidunToken) {
        JSONObject jsonObject;
        // Starts as the raw extInfo, so if building the JSON throws, the original string is sent
        // unchanged.
        String str = this.val$extInfo;
        try {
            // An empty or null extInfo starts an empty object; non-empty text that is not valid
            // JSON throws here and leaves str as the raw extInfo.
            if (TextUtils.isEmpty(this.val$extInfo)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(this.val$extInfo);
            }
            String appVer = AuthInfo.getAppVer();
            if (appVer == null) {
                appVer = "";
            }
            jsonObject.put("app_ver", appVer);
            String pcid = "";
            // getRisk may be null and getPcid may return null; in both cases an empty pcid is
            // sent.
            if (this.this$0.getRisk() != null) {
                pcid = this.this$0.getRisk().getPcid();
            }
            if (pcid == null) {
                pcid = "";
            }
            if (yidunToken != null) {
                jsonObject.put("yidunToken", yidunToken);
            }
            jsonObject.put("pcid", pcid);
            jsonObject.put("hdid", AuthCore.sHdid);
            jsonObject.put("deviceid", AuthCore.sDeviceId);
            // AuthCore.map entries are written last, so a map key such as pcid or app_ver
            // overwrites the value set above.
            if (!(this.this$0.map == null || this.this$0.map.size() <= 0)) {
                Iterator localKeyIter = this.this$0.map.keySet().iterator();
                while (localKeyIter.hasNext()) {
                    String key = (String) localKeyIter.next();
                    jsonObject.put(key, this.this$0.map.get(key));
                }
            }
            str = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The appid, device id, client system and region come from the shared AuthInfo header,
        // while the version is fixed at 1.
        ThirdloginReq header = (ThirdloginReq) ThirdloginReq.newBuilder().setVersion(1).setAppid(AuthInfo.getHeader().getAppId()).setChannel(this.val$channel).setToken(this.val$token).setTokenType(this.val$tokenType).setOpenid(this.val$openid).setAuthUrl(this.val$authUrl).setDeviceid(AuthInfo.getHeader().getDeviceId()).setClientSys(AuthInfo.getHeader().getSys()).setExtInfo(str).setRegion(AuthInfo.getHeader().getRegion()).build();
        String tag = AuthCore.TAG;
        LoginLog.printSep(tag, "thirdLogin");
        // the third-party token is left out of the log
        LoginLog.start(tag, "thirdLogin", "thirdLogin: " + header.toBuilder().clearToken().build().toString());
        Map<String, String> extendKV = new HashMap();
        String regionSet = AuthInfo.getRegionSet();
        if (regionSet != null) {
            extendKV.put(AuthInfo.getRegionSetKey(), regionSet);
        }
        // The openid goes in the last RpcRequest slot, the one where password login passes the
        // account.
        RpcRequest request = new RpcRequest("", "UdbApp.ThirdloginServer.ThirdloginObj", "Thirdlogin", header.toByteArray(), "", extendKV, null, null, this.val$openid);
        long resStartTimes = SystemClock.elapsedRealtime();
        RpcClient.INSTANCE.rpcCall(request, RpcClient.INSTANCE.newOptions(true, AuthCore.sBRetryStrategy5s), new AuthCore$3$1(this, resStartTimes, tag));
    }
}
