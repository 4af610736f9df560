/*
 * Requests an SDK code for a scene from the hw-named services. It works like GetSdkCodeRequest but
 * also sends hwToken as the message token. The reply uses the same FullCodeResponse type, so the
 * two requests parse replies the same way.
 */
package com.platform.riskcontrol.sdk.core.anti.network;

import com.google.protobuf.UninitializedMessageException;
import com.platform.riskcontrol.sdk.core.anti.proto.full.FullCodeResponse;
import com.platform.riskcontrol.sdk.core.anti.proto.full.SceneSdkCodeMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SceneSdkCodeHwRequest extends BaseAntiRequest<SceneSdkCodeMessage, FullCodeResponse> {
    /**
     * Passed to setToken at build time. A null token makes the protobuf setter throw
     * NullPointerException, which runRequest reports as 20900.
     */
    public String hwToken;

    public static final String TAG = "\u5c6a";

    public SceneSdkCodeHwRequest(String key, String itnaKey, String hwToken) {
        super(key, itnaKey);
        this.hwToken = hwToken;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public String getServiceName(boolean isTest) {
        // Both the test and the production name are hw-named services; the function name is fixed.
        return isTest ? "joyyrisk_gateway_service_hw_test" : "joyyrisk_gateway_service_hw";
    }

    @Override
    public String getFuncName(boolean isTest) {
        return "AntiGetSdkCodeSceneReqHw";
    }

    @Override
    public SceneSdkCodeMessage buildRequest(long userId, String reqId) throws UninitializedMessageException {
        return SceneSdkCodeMessage.newBuilder()
                .setReqId(reqId)
                .setUserId(userId)
                .setClientType(0)
                .setSdkVersion("1.7.10.0-cn")
                .setToken(hwToken)
                .build();
    }

    @Override
    public FullCodeResponse onParseDataBytes(byte[] bytes) throws UninitializedMessageException, IOException {
        return FullCodeResponse.newBuilder()
                .mergeFrom(bytes)
                .build();
    }

    @Override
    public FullCodeResponse onParseDataStream(InputStream inputStream) throws UninitializedMessageException, IOException {
        // mergeFrom reads the stream to its end before build() checks required fields.
        return FullCodeResponse.newBuilder()
                .mergeFrom(inputStream)
                .build();
    }

    @Override
    public void onWriteDataStream(SceneSdkCodeMessage request, OutputStream outputStream) throws IOException {
        // writeTo leaves the stream open, so closing it is left to the sender.
        request.writeTo(outputStream);
    }

    @Override
    public byte[] onWriteDataBytes(SceneSdkCodeMessage request) {
        return request.toByteArray();
    }
}
