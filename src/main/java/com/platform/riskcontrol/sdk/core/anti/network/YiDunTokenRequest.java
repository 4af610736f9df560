/*
 * Uploads a token report. buildRequest asks the IToken for a fresh token and tags the report with
 * a new random trace id. It adds a JSON extend of sub-app id, pcid, hdid, device id, init time,
 * index and a fixed SDK version, and the reply is read as a ReportResponse. The cid constructor
 * argument becomes the base itnaKey, so sendToServer sets it as hdid and buildRequest copies it
 * into the extend. The userId and reqId given to buildRequest are not in the message; they reach
 * only the logs, DwItna and the sender config.
 */
package com.platform.riskcontrol.sdk.core.anti.network;

import com.google.protobuf.ByteString;
import com.google.protobuf.UninitializedMessageException;
import com.platform.riskcontrol.sdk.core.anti.proto.yidun.YiDunReport;
import com.platform.riskcontrol.sdk.core.common.IToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import sdklog.SdkLog;

public class YiDunTokenRequest extends BaseAntiRequest<YiDunReport.ReportRequest, YiDunReport.ReportResponse> {
    public IToken token;
    /**
     * appId is sent as a decimal string, e.g. 1001 becomes "1001"; initTime goes into the extend
     * as a number.
     */
    public long appId, initTime;
    public String deviceId, pcId;
    public String subAppId;
    public int index;
    public String sessionId, payload;

    public YiDunTokenRequest(String appKey, String subAppId, String deviceId, String pcid, String cid, long appId, long initTime, int index, IToken token, String sessionId, String payload) {
        super(appKey, cid);
        this.appId = appId;
        this.initTime = initTime;
        this.subAppId = subAppId;
        this.deviceId = deviceId;
        this.pcId = pcid;
        this.token = token;
        this.sessionId = sessionId;
        this.index = index;
        this.payload = payload;
    }

    @Override
    public String getServiceName(boolean isTest) {
        return isTest ? "svc_yidun_token_service_test" : "svc_yidun_token_service";
    }

    @Override
    public String getLogTag() {
        return "Anti-YidunRisk";
    }

    @Override
    public String getFuncName(boolean isTest) {
        return "uploadYiDunToken";
    }

    @Override
    public YiDunReport.ReportRequest buildRequest(long userId, String reqId) throws UninitializedMessageException, JSONException {
        // Each build makes a new trace id, so sending the same request again gives a different
        // one; the log line pairs it with index.
        String traceId = UUID.randomUUID().toString();
        SdkLog.info(getLogTag(), "traceId:" + traceId + ", index:" + index);
        JSONObject extend = new JSONObject();
        extend.put("subappid", subAppId);
        extend.put("pcid", pcId);
        extend.put("hdid", itnaKey);
        extend.put("deviceid", deviceId);
        extend.put("inittime", initTime);
        extend.put("index", index);
        extend.put("sdkver", "2.0.11.13");
        // onUpdateToken runs on the executor thread during each build. A null token, token value,
        // sessionId or payload throws NullPointerException, which runRequest reports as 20900.
        // payload.getBytes uses the platform default charset, while the token is encoded as UTF-8
        // explicitly.
        return YiDunReport.ReportRequest.newBuilder()
                .setAppKey(appKey)
                .setAppId(String.valueOf(appId))
                .setToken(ByteString.copyFromUtf8(token.onUpdateToken()))
                .setSessionId(sessionId)
                .setPayload(ByteString.copyFrom(payload.getBytes()))
                .setTraceId(traceId)
                .setExtend(extend.toString())
                .build();
    }

    @Override
    public YiDunReport.ReportResponse onParseDataBytes(byte[] bytes) throws UninitializedMessageException, IOException {
        return YiDunReport.ReportResponse
                .newBuilder()
                .mergeFrom(bytes)
                .build();
    }

    @Override
    public YiDunReport.ReportResponse onParseDataStream(InputStream inputStream) throws UninitializedMessageException, IOException {
        return YiDunReport.ReportResponse.newBuilder()
                .mergeFrom(inputStream)
                .build();
    }

    @Override
    public void onWriteDataStream(YiDunReport.ReportRequest request, OutputStream outputStream) throws IOException {
        request.writeTo(outputStream);
    }

    @Override
    public byte[] onWriteDataBytes(YiDunReport.ReportRequest request) {
        return request.toByteArray();
    }
}
