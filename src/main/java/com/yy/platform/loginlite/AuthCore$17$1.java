/*
 * Handles the reply to the password-login RPC sent by AuthCore$17. Both paths measure round-trip
 * time from the start timestamp given to the constructor and fill a HiidoReport.CReportResponse
 * tagged passwordLogin. A transport failure passes the RpcError fields to the caller's
 * IPasswordLoginCallback. A decoded reply is handled by its error code: success saves auth and
 * runs the post-login checks, NEXT_VER and VCODE_ERR store the session data and hand off to
 * NextVerifyHelper, and any other code fails the callback with type 4. The report goes to both
 * report2Hido and report2Metric unless the body cannot be parsed.
 */
package com.yy.platform.loginlite;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.platform.base.ChannelType;
import com.yy.platform.loginlite.proto.Errcode;
import com.yy.platform.loginlite.proto.PwdLoginRsp;
import com.yy.platform.loginlite.rpc.RpcCallback;
import com.yy.platform.loginlite.rpc.RpcClient;
import com.yy.platform.loginlite.rpc.RpcError;
import com.yy.platform.loginlite.rpc.RpcResponse;
import com.yy.platform.loginlite.utils.IpUtils;
import com.yy.platform.loginlite.utils.UserInfoUtils;

/*
 * 密码登录 请求回调
 */
class AuthCore$17$1 implements RpcCallback {
    /**
     * The outer request object; account, password, flags and the caller's callback are read
     * through it for logs and handoffs.
     */
    public final AuthCore$17 this$1;
    /**
     * elapsedRealtime taken just before rpcCall; for example, a start of 1000 and a reply at 1350
     * give an rtt of 350 ms.
     */
    public final long val$bTime;
    public final String val$tag;
    /**
     * The token that came back from the risk manager; here it is used only after a successful
     * login, for doYiDunCheckAfterLogin.
     */
    public final String val$yidunToken;

    public AuthCore$17$1(AuthCore$17 outer, long resStartTimes, String tag, String yidunToken) {
        this.this$1 = outer;
        this.val$bTime = resStartTimes;
        this.val$tag = tag;
        this.val$yidunToken = yidunToken;
    }

    /**
     * Transport-level failure: no body is decoded, the report is marked mSucceed 2, and the caller
     * gets the RpcError's type, subcode and description.
     */
    @Override
    public void onFail(ChannelType channelType, int reqId, String traceId, RpcError rpcError, Exception svcException) {
        long rtt = SystemClock.elapsedRealtime() - this.val$bTime;
        HiidoReport.CReportResponse reportResponse = new HiidoReport.CReportResponse();
        reportResponse.mRtt = rtt;
        reportResponse.mEventType = "passwordLogin";
        reportResponse.mSucceed = 2;
        reportResponse.mChannel = channelType.getName();
        LoginLog.fail(this.val$tag, "passwordLogin", "passwordLogin fail,acc=" + this.this$1.val$account + ",reqId=" + reqId + ",error:" + rpcError + ",svcEx:" + svcException.getMessage());
        // Adds a log line only when the device's current address is IPv6.
        if (IpUtils.getIPAddress(this.this$1.this$0.appContext).isIPv6) {
            LoginLog.fail(this.val$tag, "passwordLogin", "TYPE_MOBILE,ipv6");
        }
        LoginLog.printSep(this.val$tag, "passwordLogin");
        // The report type is shifted by one so that 0 stays reserved for success: an RpcError of
        // type 0 is reported as 1, while the callback below still gets the unshifted type.
        reportResponse.mErrType = rpcError.getType() + 1;
        reportResponse.mErrCode = rpcError.getCode();
        reportResponse.mErrDesc = rpcError.getDesc();
        // The caller is notified before the report is finished, so the report is sent only after
        // the callback returns.
        this.this$1.val$callback.onFail(reqId, rpcError.getType(), rpcError.getSubCode(), rpcError.getDesc());
        reportResponse.mNetOptimize = RpcClient.INSTANCE.getNetOptimizeSwitch();
        reportResponse.mTraceId = traceId;
        HiidoReport.getInstance().report2Hido(reportResponse);
        HiidoReport.getInstance().report2Metric(reportResponse);
    }

    /**
     * Decodes the body as PwdLoginRsp and branches on its error code; each branch that completes
     * normally falls through to the shared report at the end.
     */
    @Override
    public void onSuccess(ChannelType channelType, int reqId, String traceId, RpcResponse response) {
        HiidoReport.CReportResponse reportResponse;
        try {
            long rtt = SystemClock.elapsedRealtime() - this.val$bTime;
            reportResponse = new HiidoReport.CReportResponse();
            reportResponse.mRtt = rtt;
            reportResponse.mEventType = "passwordLogin";
            reportResponse.mChannel = channelType.getName();
            // The response extra is copied into bak1 only when it is non-empty.
            if (!TextUtils.isEmpty(response.getExtra())) {
                reportResponse.bak1 = response.getExtra();
            }
            // A malformed body makes mergeFrom throw InvalidProtocolBufferException, which skips
            // every branch and the report and lands in the catch below.
            PwdLoginRsp rsp = PwdLoginRsp.newBuilder().mergeFrom(response.body).build();
            YYInfo info;
            if (rsp.getErrcode() == Errcode.SUCCESS) {
                reportResponse.mErrCode = 0;
                reportResponse.mErrType = 0;
                reportResponse.mSucceed = 0;
                info = new YYInfo();
                UserInfoUtils.unPack(rsp.getUserData(), info);
                info.mTS = rsp.getServerTime();
                info.mUrl = rsp.getUrl();
                // Server time is in seconds and is turned into milliseconds for saveAuth; for
                // example, 1200 becomes 1200000.
                AuthInfo.saveAuth(info.mUid, info.mCredit, info.mTS * 1000L);
                LoginLog.success(this.val$tag, "passwordLogin", "passwordLogin success,acc=" + this.this$1.val$account + ",reqId=" + reqId + ",authSrvCode:" + rsp.getErrcode() + ", authSrvDesc:" + rsp.getDescription());
                LoginLog.printSep(this.val$tag, "passwordLogin");
                // The caller's onSuccess runs before the risk check and the anti-code check.
                this.this$1.val$callback.onSuccess(reqId, info);
                this.this$1.this$0.mRiskManager.doYiDunCheckAfterLogin(info.mUid, this.val$yidunToken);
                AntiHelper.checkAntiCode(info.mUid);
            } else if (rsp.getErrcode() == Errcode.NEXT_VER) {
                // NEXT_VER is reported as a success (mSucceed 0). The session data goes into the
                // static AuthCore.sSessionData, which the request builder sends with the next
                // password login.
                String dynType;
                reportResponse.mErrCode = 0;
                reportResponse.mErrType = 0;
                reportResponse.mSucceed = 0;
                AuthCore.sSessionData = rsp.getSessiondata();
                // The verification type is read from the reply's extmap key dyn_ver_type; a
                // missing or empty value falls back to "js".
                if (rsp.getExtmapMap().get("dyn_ver_type") != null) {
                    dynType = (String) rsp.getExtmapMap().get("dyn_ver_type");
                    if (dynType.isEmpty()) {
                        dynType = "js";
                    }
                } else {
                    dynType = "js";
                }
                LoginLog.fail(this.val$tag, "passwordLogin", "passwordLogin need NextVerify,acc=" + this.this$1.val$account + ",reqId=" + reqId + ",authSrvCode:" + rsp.getErrcode() + " dynType =" + dynType + ", authSrvDesc:" + rsp.getDescription());
                LoginLog.printSep(this.val$tag, "passwordLogin");
                // This branch does not call the callback itself; it passes the callback, the reply
                // and the credentials to NextVerifyHelper.
                NextVerifyHelper.passwordLoginOnNextVerify(AuthCore.sInstance, this.this$1.this$0.appContext, reqId, rsp, this.this$1.val$account, this.this$1.val$password, this.this$1.val$isBindMobile, this.this$1.val$isPasswordEncrypt, this.this$1.val$callback, AuthCore.isSdkAccomplish, dynType);
            } else if (rsp.getErrcode() == Errcode.VCODE_ERR) {
                // VCODE_ERR is reported as error type 5 with the raw errcode value. It is still
                // routed to NextVerifyHelper, with an empty dynType, instead of failing the
                // callback here.
                reportResponse.mErrCode = rsp.getErrcodeValue();
                reportResponse.mErrType = 5;
                reportResponse.mSucceed = 2;
                AuthCore.sSessionData = rsp.getSessiondata();
                LoginLog.fail(this.val$tag, "passwordLogin", "passwordLogin NextVerify fail,acc=" + this.this$1.val$account + ",reqId=" + reqId + ",authSrvCode:" + rsp.getErrcode() + ", authSrvDesc:" + rsp.getDescription());
                LoginLog.printSep(this.val$tag, "passwordLogin");
                NextVerifyHelper.passwordLoginOnNextVerify(AuthCore.sInstance, this.this$1.this$0.appContext, reqId, rsp, this.this$1.val$account, this.this$1.val$password, this.this$1.val$isBindMobile, this.this$1.val$isPasswordEncrypt, this.this$1.val$callback, AuthCore.isSdkAccomplish, "");
            } else {
                // Any other server code fails the caller with type 4 and the numeric errcode as
                // subcode; the session data is still stored for a later request.
                reportResponse.mErrType = 5;
                reportResponse.mErrCode = rsp.getErrcodeValue();
                reportResponse.mSucceed = 2;
                reportResponse.mErrDesc = rsp.getDescription();
                AuthCore.sSessionData = rsp.getSessiondata();
                LoginLog.fail(this.val$tag, "passwordLogin", "passwordLogin fail,acc=" + this.this$1.val$account + ",reqId=" + reqId + ",authSrvCode:" + rsp.getErrcode() + ", authSrvDesc:" + rsp.getDescription());
                LoginLog.printSep(this.val$tag, "passwordLogin");
                this.this$1.val$callback.onFail(reqId, 4, rsp.getErrcodeValue(), rsp.getDescription());
            }
            // Shared tail for the three decoded branches: the net-optimize switch and trace id are
            // added, and the same report goes to both sinks.
            reportResponse.mNetOptimize = RpcClient.INSTANCE.getNetOptimizeSwitch();
            reportResponse.mTraceId = traceId;
            HiidoReport.getInstance().report2Hido(reportResponse);
            HiidoReport.getInstance().report2Metric(reportResponse);
        } catch (InvalidProtocolBufferException exception) {
            // Parse failure: the caller gets type 3 and subcode -10, no report is sent, and the
            // raw response is logged.
            LoginLog.fail(this.val$tag, "passwordLogin", "passwordLogin fail,acc=" + this.this$1.val$account + ",reqId=" + reqId + ",exceptionDesc:" + exception.getMessage());
            LoginLog.printSep(this.val$tag, "passwordLogin");
            this.this$1.val$callback.onFail(reqId, 3, -10, exception.getMessage());
            LoginLog.logInvalidProtocolData(response);
        }
    }
}
