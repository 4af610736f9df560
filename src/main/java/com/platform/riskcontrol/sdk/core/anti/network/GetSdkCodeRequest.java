/*
 * Requests an SDK code. buildRequest fills an SdkCodeRequestMessage with the request id, user id,
 * client type 0 and a fixed SDK version string, and the reply is parsed as a FullCodeResponse. The
 * sender chosen by the base class decides whether the byte or the stream codec pair runs.
 */
package com.platform.riskcontrol.sdk.core.anti.network;

import com.google.protobuf.UninitializedMessageException;
import com.platform.riskcontrol.sdk.core.anti.proto.SdkCodeRequestMessage;
import com.platform.riskcontrol.sdk.core.anti.proto.full.FullCodeResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetSdkCodeRequest extends BaseAntiRequest<SdkCodeRequestMessage, FullCodeResponse> {
    public String secret;

    public static final String TAG = "\u56c2";

    public GetSdkCodeRequest(String key, String itnaKey, String secret) {
        super(key, itnaKey);
        this.secret = secret;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public String getServiceName(boolean isTest) {
        // When debugMode is true this picks the test service name; the function name below is the
        // same in both modes.
        return isTest ? "joyyrisk_gateway_service_gn_test" : "svc_anti_codegetverify";
    }

    @Override
    public String getFuncName(boolean isTest) {
        return "AntiGetSdkCodeReq";
    }

    @Override
    public SdkCodeRequestMessage buildRequest(long userId, String reqId) throws UninitializedMessageException {
        // build() throws UninitializedMessageException when a required field is unset, which
        // runRequest reports as 20101.
        return SdkCodeRequestMessage.newBuilder()
                .setReqId(reqId)
                .setUserId(userId)
                .setClientType(0)
                .setSdkVersion("1.7.10.0-cn")
                .build();
    }

    @Override
    public FullCodeResponse onParseDataBytes(byte[] bytes) throws UninitializedMessageException, IOException {
        // For malformed reply bytes, mergeFrom throws InvalidProtocolBufferException, an
        // IOException subclass, to the calling sender.
        return FullCodeResponse.newBuilder()
                .mergeFrom(bytes)
                .build();
    }

    @Override
    public FullCodeResponse onParseDataStream(InputStream inputStream) throws UninitializedMessageException, IOException {
        return FullCodeResponse.newBuilder()
                .mergeFrom(inputStream)
                .build();
    }

    @Override
    public void onWriteDataStream(SdkCodeRequestMessage request, OutputStream outputStream) throws IOException {
        request.writeTo(outputStream);
    }

    @Override
    public byte[] onWriteDataBytes(SdkCodeRequestMessage request) {
        return request.toByteArray();
    }
}
