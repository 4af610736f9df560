/*
 * Requests a pcid from the hw-named services. buildRequest sends only the request id, user id and
 * client type 0, with no SDK version or payload, and the reply is read as a PcidResponseMessage.
 * Threading, error codes and sender choice all come from BaseAntiRequest.
 */
package com.platform.riskcontrol.sdk.core.anti.network;

import com.google.protobuf.UninitializedMessageException;
import com.platform.riskcontrol.sdk.core.anti.proto.pcid.PcidRequestMessage;
import com.platform.riskcontrol.sdk.core.anti.proto.pcid.PcidResponseMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PcidHwRequest extends BaseAntiRequest<PcidRequestMessage, PcidResponseMessage> {
    public static final String TAG = "\u61ef";

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public String getServiceName(boolean isTest) {
        // The test and production names differ, while getFuncName returns one name for both.
        return isTest ? "joyyrisk_gateway_pcid_hw_test" : "svc_anti_codegetverify_service_hw";
    }

    @Override
    public String getFuncName(boolean isTest) {
        return "AntiGetSdkCodeReqHw";
    }

    @Override
    public PcidRequestMessage buildRequest(long userId, String reqId) throws UninitializedMessageException {
        return PcidRequestMessage.newBuilder()
                .setReqId(reqId)
                .setUserId(userId)
                .setClientType(0)
                .build();
    }

    @Override
    public PcidResponseMessage onParseDataBytes(byte[] bytes) throws UninitializedMessageException, IOException {
        // Used when the sender hands over the whole body as bytes; onParseDataStream covers the
        // streaming case with the same message type.
        return PcidResponseMessage.newBuilder()
                .mergeFrom(bytes)
                .build();
    }

    @Override
    public PcidResponseMessage onParseDataStream(InputStream inputStream) throws UninitializedMessageException, IOException {
        return PcidResponseMessage.newBuilder()
                .mergeFrom(inputStream)
                .build();
    }

    @Override
    public void onWriteDataStream(PcidRequestMessage request, OutputStream outputStream) throws IOException {
        request.writeTo(outputStream);
    }

    @Override
    public byte[] onWriteDataBytes(PcidRequestMessage request) {
        return request.toByteArray();
    }

    /**
     * Holds no state of its own: key becomes appKey, and itnaKey is set as hdid on each send.
     */
    public PcidHwRequest(String key, String itnaKey) {
        super(key, itnaKey);
    }
}
