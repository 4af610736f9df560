/*
 * Reports a verification result to the same service as GetSdkCodeRequest. It sends payload bytes,
 * signature bytes and an integer type set at construction, and the reply is a FullVerifyResponse.
 * The message matches VerifyResultHwRequest field for field, so only the routing names and log tag
 * tell the two apart.
 */
package com.platform.riskcontrol.sdk.core.anti.network;

import com.google.protobuf.ByteString;
import com.google.protobuf.UninitializedMessageException;
import com.platform.riskcontrol.sdk.core.anti.proto.full.FullVerifyResponse;
import com.platform.riskcontrol.sdk.core.anti.proto.full.VerifyResultMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VerifyResultRequest extends BaseAntiRequest<VerifyResultMessage, FullVerifyResponse> {
    public byte[] signature;
    public byte[] payload;
    /**
     * Sent as is with setType; this class gives the value no meaning of its own.
     */
    public int type;
    public static final String TAG = "\u60b3";

    public VerifyResultRequest(String key, String itnaKey, byte[] payload, byte[] signature, int type) {
        super(key, itnaKey);
        this.payload = payload;
        this.signature = signature;
        this.type = type;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public String getServiceName(boolean isTest) {
        // Switches between the test and production service on the shared debugMode; the function
        // name stays fixed.
        return isTest ? "joyyrisk_gateway_service_gn_test" : "svc_anti_codegetverify";
    }

    @Override
    public String getFuncName(boolean isTest) {
        return "AntiVerifySdkResultReq";
    }

    @Override
    public VerifyResultMessage buildRequest(long userId, String reqId) throws UninitializedMessageException {
        // A null payload or signature is sent as an empty byte string rather than failing the
        // build.
        return VerifyResultMessage.newBuilder()
                .setReqId(reqId)
                .setUserId(userId)
                .setPayload(ByteString.copyFrom(payload == null ? "".getBytes() : payload))
                .setClientType(0)
                .setType(type)
                .setSignature(ByteString.copyFrom(signature == null ? "".getBytes() : signature))
                .build();
    }

    @Override
    public FullVerifyResponse onParseDataBytes(byte[] bytes) throws UninitializedMessageException, IOException {
        return FullVerifyResponse.newBuilder()
                .mergeFrom(bytes)
                .build();
    }

    @Override
    public FullVerifyResponse onParseDataStream(InputStream inputStream) throws UninitializedMessageException, IOException {
        return FullVerifyResponse.newBuilder()
                .mergeFrom(inputStream)
                .build();
    }

    @Override
    public void onWriteDataStream(VerifyResultMessage request, OutputStream outputStream) throws IOException {
        // Writes the encoded message straight to the sender's stream without a length prefix.
        request.writeTo(outputStream);
    }

    @Override
    public byte[] onWriteDataBytes(VerifyResultMessage request) {
        return request.toByteArray();
    }
}
