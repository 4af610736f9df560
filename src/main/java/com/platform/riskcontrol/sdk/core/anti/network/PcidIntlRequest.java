/*
 * Requests a pcid from the intl service. The request carries the caller's payload bytes plus a
 * JSON extend string with a fixed SDK version, the device build fingerprint and scene "1". That
 * extend is rebuilt on every send from current device values. The reply is read as
 * AntiGetPcid.GetPcidResponse.
 */
package com.platform.riskcontrol.sdk.core.anti.network;

import android.os.Build;

import com.google.protobuf.ByteString;
import com.google.protobuf.UninitializedMessageException;
import com.platform.riskcontrol.sdk.core.anti.proto.pcid.AntiGetPcid;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PcidIntlRequest extends BaseAntiRequest<AntiGetPcid.GetPcidRequest, AntiGetPcid.GetPcidResponse> {
    public static final String TAG = "\u6350";

    /**
     * May be null, in which case buildRequest sends an empty byte string.
     */
    public byte[] payload;

    public PcidIntlRequest(String key, String itnaKey, byte[] payload) {
        super(key, itnaKey);
        this.payload = payload;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public String getServiceName(boolean isTest) {
        return isTest ? "joyyrisk_gateway_pcid_gn_test" : "svc_anti_pcid_service_intl";
    }

    @Override
    public String getFuncName(boolean isTest) {
        return "AntiGetPcidReqIntl";
    }

    @Override
    public AntiGetPcid.GetPcidRequest buildRequest(long userId, String reqId) throws UninitializedMessageException, JSONException {
        // A JSONException from these puts is caught in runRequest and reported as 20103.
        // Build.FINGERPRINT is read afresh on each build.
        JSONObject ext = new JSONObject();
        ext.put("sdkver", "1.7.10.0-cn");
        ext.put("fin", Build.FINGERPRINT);
        ext.put("scene", "1");
        String traceStr = ext.toString();

        // copyFrom copies the array, so changing payload after the build does not alter the
        // message.
        return AntiGetPcid.GetPcidRequest.newBuilder()
                .setReqId(reqId)
                .setUserId(userId)
                .setPayload(ByteString.copyFrom(payload == null ? "".getBytes() : payload))
                .setClientType(0)
                .setExtend(traceStr)
                .build();
    }

    @Override
    public AntiGetPcid.GetPcidResponse onParseDataBytes(byte[] bytes) throws UninitializedMessageException, IOException {
        return AntiGetPcid.GetPcidResponse.newBuilder()
                .mergeFrom(bytes)
                .build();
    }

    @Override
    public AntiGetPcid.GetPcidResponse onParseDataStream(InputStream inputStream) throws UninitializedMessageException, IOException {
        // Reads until the stream ends; an IOException from the stream passes to the calling
        // sender.
        return AntiGetPcid.GetPcidResponse.newBuilder()
                .mergeFrom(inputStream)
                .build();
    }

    @Override
    public void onWriteDataStream(AntiGetPcid.GetPcidRequest request, OutputStream outputStream) throws IOException {
        request.writeTo(outputStream);
    }

    @Override
    public byte[] onWriteDataBytes(AntiGetPcid.GetPcidRequest request) {
        return request.toByteArray();
    }
}
