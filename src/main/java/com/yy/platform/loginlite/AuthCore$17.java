/*
 * Builds and sends the password-login request once the risk manager hands back a yidunToken, which
 * may be null. It fills a ProtoHeader from AuthInfo with optional bind_mobile and yidunToken
 * entries. It then builds a PwdLoginReq with the account, the password (passed through
 * getPasswdSha1 when the encrypt flag is set), the dynamic code, the stored session data and the
 * caller's extras. The request goes to LoginByPwd through RpcClient, and AuthCore$17$1 receives
 * the reply together with this object, the start time, the log tag and the token.
 */
package com.yy.platform.loginlite;

import android.os.SystemClock;
import android.text.TextUtils;

import com.yy.platform.loginlite.proto.ProtoHeader;
import com.yy.platform.loginlite.proto.PwdLoginReq;
import com.yy.platform.loginlite.rpc.RpcClient;
import com.yy.platform.loginlite.rpc.RpcRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class AuthCore$17 implements RiskManager.IGetYiDunToken {
    public final AuthCore this$0;
    public final boolean val$isBindMobile;
    public final String val$account;
    public final boolean val$isPasswordEncrypt;
    public final String val$password;
    public final String val$dynCode;
    public final Map val$extMap;
    public final IPasswordLoginCallback val$callback;

    public AuthCore$17(AuthCore authCore, boolean isBindMobile, String account, boolean isPasswordEncrypt, String password, String dynCode, Map extMap, IPasswordLoginCallback callback) {
        this.this$0 = authCore;
        this.val$isBindMobile = isBindMobile;
        this.val$account = account;
        this.val$isPasswordEncrypt = isPasswordEncrypt;
        this.val$password = password;
        this.val$dynCode = dynCode;
        this.val$extMap = extMap;
        this.val$callback = callback;
    }

    @Override
    public void onResult(String yidunToken) {
        ProtoHeader.Builder headerBuilder = AuthInfo.getHeaderBuilder();
        if (this.val$isBindMobile) {
            headerBuilder.putExtmap("bind_mobile", "true");
        }
        if (yidunToken != null) {
            headerBuilder.putExtmap("yidunToken", yidunToken);
        }
        PwdLoginReq.Builder builder = PwdLoginReq.newBuilder().setUser(this.val$account).setPassword(this.val$isPasswordEncrypt ? YYLoginliteUtils.getPasswdSha1(this.val$password) : this.val$password).setPrheader(headerBuilder.build());
        // A null dynamic code and null session data are both sent as empty strings, because
        // protobuf setters reject null.
        String str = this.val$dynCode == null ? "" : this.val$dynCode;
        builder = builder.setDynCode(str);
        // sSessionData is static state written by an earlier password-login reply, for example
        // after NEXT_VER, so a follow-up call carries that session forward.
        if (AuthCore.sSessionData == null) {
            str = "";
        } else {
            str = AuthCore.sSessionData;
        }
        builder = builder.setSessiondata(str);
        if (this.val$extMap != null) {
            for (Map.Entry entry : (Set<Map.Entry>) this.val$extMap.entrySet()) {
                // Entries with an empty or null key or value are skipped; the casts require both
                // key and value to be Strings.
                if (!TextUtils.isEmpty((CharSequence) entry.getKey()) && !TextUtils.isEmpty((CharSequence) entry.getValue())) {
                    builder.putExtmap((String) entry.getKey(), (String) entry.getValue());
                }
            }
        }
        PwdLoginReq header = builder.build();
        String tag = AuthCore.TAG;
        LoginLog.printSep(tag, "passwordLogin");
        LoginLog.start(tag, "passwordLogin", "passwordLogin account: " + this.val$account);
        Map<String, String> extendKV = new HashMap();
        // The region set is attached as an extra key-value only when AuthInfo has one.
        String regionVer = AuthInfo.getRegionSet();
        if (regionVer != null) {
            extendKV.put(AuthInfo.getRegionSetKey(), regionVer);
        }
        RpcRequest request = new RpcRequest("", "UdbApp.LoginServer.LoginObj", "LoginByPwd", header.toByteArray(), "", extendKV, null, null, this.val$account);
        // The timestamp is taken right before the call, so the callback's rtt covers only the RPC.
        long resStartTimes = SystemClock.elapsedRealtime();
        // The callback keeps this object so it can reach the account, password, flags and caller
        // callback when the reply arrives.
        RpcClient.INSTANCE.rpcCall(request, RpcClient.INSTANCE.newOptions(true, AuthCore.sBRetryStrategy5s), new AuthCore$17$1(this, resStartTimes, tag, yidunToken));
    }
}
