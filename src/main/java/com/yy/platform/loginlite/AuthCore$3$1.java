/*
 * Handles the reply to the third-party login RPC sent by AuthCore$3. Both paths time the call from
 * the start timestamp, fill a HiidoReport.CReportResponse tagged thirdLogin, and send it to
 * report2Hido and report2Metric. A transport failure passes the RpcError to the
 * IThirdLoginCallback with an empty fifth argument. A decoded ThirdloginRsp with rescode "0" has
 * its JSON data unpacked into a ThirdInfo, auth saved and the post-login checks run. Other
 * rescodes either open the phone-binding flow or fail the callback with the server's stoken, and
 * any exception during decoding ends in a type 3 failure with no report.
 */
package com.yy.platform.loginlite;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.platform.base.ChannelType;
import com.yy.platform.loginlite.proto.ThirdloginRsp;
import com.yy.platform.loginlite.rpc.RpcCallback;
import com.yy.platform.loginlite.rpc.RpcClient;
import com.yy.platform.loginlite.rpc.RpcError;
import com.yy.platform.loginlite.rpc.RpcResponse;
import com.yy.platform.loginlite.utils.CodeUtils;
import com.yy.platform.loginlite.utils.IpUtils;
import com.yy.platform.loginlite.utils.ThirdInfoUtils;

import org.json.JSONObject;

class AuthCore$3$1 implements RpcCallback {
    public final AuthCore$3 this$1;
    public final long val$bTime;
    /**
     * The log tag is shared with the request side, so request and reply lines are grouped under
     * the same tag.
     */
    public final String val$tag;

    public AuthCore$3$1(AuthCore$3 outer, long resStartTimes, String tag) {
        this.this$1 = outer;
        this.val$bTime = resStartTimes;
        this.val$tag = tag;
    }

    /**
     * Transport-level failure: no body is decoded and the report is marked mSucceed 2.
     */
    @Override
    public void onFail(ChannelType channelType, int reqId, String traceId, RpcError rpcError, Exception svcException) {
        long rtt = SystemClock.elapsedRealtime() - this.val$bTime;
        HiidoReport.CReportResponse reportResponse = new HiidoReport.CReportResponse();
        reportResponse.mRtt = rtt;
        reportResponse.mEventType = "thirdLogin";
        reportResponse.mSucceed = 2;
        reportResponse.mChannel = channelType.getName();
        LoginLog.fail(this.val$tag, "thirdLogin", "thirdLogin fail,reqId= " + reqId + ",error:" + rpcError + ",svcEx:" + svcException.getMessage());
        if (IpUtils.getIPAddress(this.this$1.this$0.appContext).isIPv6) {
            LoginLog.fail(this.val$tag, "thirdLogin", "TYPE_MOBILE,ipv6");
        }
        LoginLog.printSep(this.val$tag, "thirdLogin");
        // The same shift as in password login: an RpcError of type 0 is reported as 1, keeping 0
        // for success, while the callback gets the raw type.
        reportResponse.mErrType = rpcError.getType() + 1;
        reportResponse.mErrCode = rpcError.getCode();
        reportResponse.mErrDesc = rpcError.getDesc();
        // The last argument is the slot that carries rsp.getStoken() on server failures; with no
        // server reply it is empty here.
        this.this$1.val$callback.onFail(reqId, rpcError.getType(), rpcError.getSubCode(), rpcError.getDesc(), "");
        reportResponse.mNetOptimize = RpcClient.INSTANCE.getNetOptimizeSwitch();
        reportResponse.mTraceId = traceId;
        HiidoReport.getInstance().report2Hido(reportResponse);
        HiidoReport.getInstance().report2Metric(reportResponse);
    }

    /**
     * Decodes the body as ThirdloginRsp and branches on its rescode; both branches that complete
     * normally share the report at the end.
     */
    @Override
    public void onSuccess(ChannelType channelType, int reqId, String traceId, RpcResponse response) {
        try {
            long rtt = SystemClock.elapsedRealtime() - this.val$bTime;
            HiidoReport.CReportResponse reportResponse = new HiidoReport.CReportResponse();
            reportResponse.mRtt = rtt;
            reportResponse.mEventType = "thirdLogin";
            reportResponse.mChannel = channelType.getName();
            if (!TextUtils.isEmpty(response.getExtra())) {
                reportResponse.bak1 = response.getExtra();
            }
            // The status here is a string rescode, so success means only the exact string "0".
            ThirdloginRsp rsp = (ThirdloginRsp) ThirdloginRsp.newBuilder().mergeFrom(response.body).build();
            ThirdInfo info;
            if (rsp.getRescode().equals("0")) {
                reportResponse.mErrCode = 0;
                reportResponse.mErrType = 0;
                reportResponse.mSucceed = 0;
                // The data field is a JSON string. Invalid JSON throws JSONException, which the
                // generic catch below handles, and the report is then skipped.
                JSONObject content = new JSONObject(rsp.getData());
                info = new ThirdInfo();
                ThirdInfoUtils.unPack(content, info);
                // ThirdInfo time is in seconds and is multiplied by 1000 for saveAuth; for
                // example, 1200 becomes 1200000.
                AuthInfo.saveAuth(info.mUid, info.mCredit, info.mTS * 1000L);
                LoginLog.success(this.val$tag, "thirdLogin", "thirdLogin success,chanel=" + this.this$1.val$channel + ",oid=" + this.this$1.val$openid + ",reqId=" + reqId + ",thirdAuthSrvCode:" + rsp.getRescode() + ",thirdAuthSrvDesc:" + rsp.getMessage());
                LoginLog.printSep(this.val$tag, "thirdLogin");
                this.this$1.val$callback.onSuccess(reqId, info);
                // The post-login risk check is given the third-party token from the request, not a
                // yidunToken.
                this.this$1.this$0.mRiskManager.doYiDunCheckAfterLogin(info.mUid, this.this$1.val$token);
                AntiHelper.checkAntiCode(info.mUid);
            } else {
                // The rescode is turned into an int by CodeUtils.parseCode, with 99 passed as its
                // fallback argument; the result is used both as the report code and as the
                // callback subcode.
                int parseCode = CodeUtils.parseCode(rsp.getRescode(), 99);
                reportResponse.mErrType = 5;
                reportResponse.mErrCode = parseCode;
                reportResponse.mSucceed = 2;
                reportResponse.mErrDesc = rsp.getMessage();
                LoginLog.fail(this.val$tag, "thirdLogin", "thirdLogin fail,chanel=" + this.this$1.val$channel + ",openid=" + this.this$1.val$openid + ",reqId=" + reqId + ",thirdAuthSrvCode:" + rsp.getRescode() + ",thirdAuthSrvDesc:" + rsp.getMessage());
                LoginLog.printSep(this.val$tag, "thirdLogin");
                // When phone binding was requested, a failed rescode goes to CivilizationHolder
                // with the reply instead of failing the callback here; otherwise the callback gets
                // type 4 and the reply's stoken.
                if (this.this$1.val$isBindPhone) {
                    CivilizationHolder.toThirdLoginBindActivity(AuthCore.sInstance, this.this$1.this$0.appContext, reqId, this.this$1.val$lang, this.this$1.val$channel, rsp, this.this$1.val$callback);
                } else {
                    this.this$1.val$callback.onFail(reqId, 4, parseCode, rsp.getMessage(), rsp.getStoken());
                }
            }
            reportResponse.mNetOptimize = RpcClient.INSTANCE.getNetOptimizeSwitch();
            reportResponse.mTraceId = traceId;
            HiidoReport.getInstance().report2Hido(reportResponse);
            HiidoReport.getInstance().report2Metric(reportResponse);
        } catch (Exception exception) {
            // Catches every exception, including JSON and protobuf errors; only protobuf decode
            // errors also log the raw response.
            LoginLog.fail(this.val$tag, "thirdLogin", "thirdLogin fail,chanel=" + this.this$1.val$channel + ",oid=" + this.this$1.val$openid + ",reqId=" + reqId + ",exceptionDesc:" + exception.getMessage());
            LoginLog.printSep(this.val$tag, "thirdLogin");
            this.this$1.val$callback.onFail(reqId, 3, -10, exception.getMessage(), "");
            if (exception instanceof InvalidProtocolBufferException) {
                LoginLog.logInvalidProtocolData(response);
            }
        }
    }
}
