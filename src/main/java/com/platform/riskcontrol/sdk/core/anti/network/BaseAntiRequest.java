/*
 * Shared send pipeline for the protobuf requests in this package. A subclass supplies service and
 * function names, a log tag, the request message and the byte or stream codec. sendRequest only
 * logs and queues runRequest on the RiskUtils executor. runRequest builds the message and turns
 * build exceptions into error codes; on success, sendToServer fills a RequestConfig, picks the
 * HTTP or RPC sender and forwards its result to the caller's callback. The static debugMode is
 * shared by every request, and setSenderType and setRpcSender must be called before sendRequest to
 * take effect.
 */
package com.platform.riskcontrol.sdk.core.anti.network;

import com.dw.android.itna.DwItna;
import com.google.protobuf.UninitializedMessageException;
import com.irpcservice.IRPCService;
import com.platform.riskcontrol.sdk.core.anti.RiskUtils;
import com.platform.riskcontrol.sdk.core.anti.network.sender.IDataParse;
import com.platform.riskcontrol.sdk.core.anti.network.sender.ISendRequest;
import com.platform.riskcontrol.sdk.core.anti.network.sender.ISendResult;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

import sdklog.SdkLog;

public abstract class BaseAntiRequest<T, P> implements IDataParse<T, P>, IAntiRequest<P> {
    public String appKey, itnaKey;
    public IRPCService rpcService;
    /**
     * 0 by default, which sends over HTTP; only 1 selects the RPC sender.
     */
    public int senderType = 0;

    public static boolean debugMode;

    public BaseAntiRequest(String appKey, String itnaKey) {
        this.appKey = appKey;
        this.itnaKey = itnaKey;
    }

    public abstract String getServiceName(boolean isTest);

    public abstract String getLogTag();

    public abstract String getFuncName(boolean isTest);

    public abstract T buildRequest(long userId, String reqId) throws UninitializedMessageException, JSONException;

    @Override
    public void sendRequest(final long userId, @NotNull final String reqId, @NotNull final IAntiResponse<P> callback) {
        SdkLog.info(getLogTag(), "<Anti> request " + reqId + ", isTest:" + debugMode);
        // The build and the send both happen on the executor thread, so this returns at once and
        // the callback is invoked from that thread.
        RiskUtils.getExecutor().execute(() -> runRequest(userId, reqId, callback));
    }

    private void runRequest(long userId, String reqId, IAntiResponse<P> callback) {
        T request;
        try {
            request = buildRequest(userId, reqId);
        } catch (JSONException ex) {
            reportFailure(ex, 20103, userId, callback);
            return;
        } catch (UninitializedMessageException ex) {
            reportFailure(ex, 20101, userId, callback);
            return;
        } catch (Exception ex) {
            reportFailure(ex, 20900, userId, callback);
            return;
        }
        sendToServer(request, userId, callback);
    }

    /**
     * A userId of 0 is reported as the current time in milliseconds. runRequest passes the
     * request's userId, so build failures carry it.
     */
    public final void reportFailure(Exception e, int errorCode, long userId, IAntiResponse<P> callback) {
        String msg = e.getMessage();
        callback.onFail(errorCode, msg, userId == 0 ? System.currentTimeMillis() : userId);
        e.printStackTrace();
        SdkLog.error(getLogTag(), msg);
    }

    public final void sendToServer(T request, long userId,
                              @NotNull final IAntiResponse<P> callback) {
        String serviceName = getServiceName(debugMode);
        String funcName = getFuncName(debugMode);
        SdkLog.debug(getLogTag(), "requesnt serverName:" + serviceName + ", funcName:" + funcName);

        // The user id goes to DwItna as a decimal string on every send, e.g. 42 becomes "42".
        DwItna.setUserId("" + userId);
        if (itnaKey != null) {
            DwItna.setHdid(itnaKey);
        }

        ISendRequest sendRequest;
        // A fresh config is built per send, so no setting from one call carries into the next.
        RequestSenders.RequestConfig config = new RequestSenders.RequestConfig();
        config.setAppKey(appKey);
        config.setUserId(userId);
        config.setLogTag(getLogTag());
        config.setPrimaryUrl("https://primary.example/");
        config.setBackupUrl("https://backup.example/");
        config.setServiceName(serviceName);
        config.setFuncName(funcName);
        config.setRetryCount(3);
        config.setTimeout(10000);

        // sender type 1 selects the RPC sender, anything else HTTP
        if (senderType != 1) {
            sendRequest = new RequestSenders.HttpSendRequest<>();
        } else {
            // With senderType 1, a missing rpcService ends this method with a RuntimeException
            // before any sender or callback runs.
            if (rpcService == null) {
                throw new RuntimeException("RpcService must not be null!!!");
            }
            sendRequest = new RequestSenders.RpcSendRequest<>(rpcService);
        }

        // Passing this as the IDataParse lets the sender serialize and parse through the
        // subclass's onWriteData and onParseData methods. The userId in the result comes from the
        // sender, not from this method's argument.
        sendRequest.sendReq(request, config, this, new ISendResult<P>() {
            @Override
            public void onFail(int errorCode, String msg, long userId) {
                callback.onFail(errorCode, msg, userId);
            }

            @Override
            public void onSuccess(int code, String msg, P response, long userId) {
                callback.onSuccess(code, msg, response, userId);
            }
        });
    }

    public static void setDebugMode(boolean debugMode) {
        BaseAntiRequest.debugMode = debugMode;
    }

    @Override
    public IAntiRequest setRpcSender(IRPCService irpcService) {
        rpcService = irpcService;
        return this;
    }

    @Override
    public IAntiRequest setSenderType(int senderType) {
        this.senderType = senderType;
        return this;
    }
}
