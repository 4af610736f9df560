/*
 * Wraps a caller's Callback so a login request can be retried across an ordered list of channels.
 * On a failure it asks the head channel whether the error code calls for a switch. If it does,
 * that channel is dropped and the request is resent on the next one, with this object passed again
 * as the callback. Statuses from every attempt collect in results, so the final callback sees the
 * whole history.
 */
package com.yy.platform.base;

import com.yy.platform.base.error.HttpError;

import java.util.List;

class FallbackCallback implements Callback {

    /**
     * All four fields are set from outside; channels is used up from its head as attempts fail, so
     * its first element must be the channel the request was last sent on.
     */
    public Callback callback;
    public LoginLiteRequest.Request request;
    public List<IYYLoginLiteChannel> channels;

    public List<LoginStatus> results;

    @Override
    public void onFail(ChannelType type, LoginLiteResponse.Response response, HttpError serverError,
        List<LoginStatus> results) {
        this.results.addAll(results);
        int errCode;
        // A SERVICE channel reports the code in the response body; other channels report it in the
        // HttpError.
        if (type == ChannelType.SERVICE) {
            errCode = response.getCode();
        } else {
            errCode = serverError.getErrCode();
        }

        // on a channel-changing error, retry the request on the next remaining channel
        IYYLoginLiteChannel curChannel = channels.get(0);
        if (curChannel.isChangeChannel(errCode)) {
            channels.remove(0);
            if (channels.size() == 0) {
                callback.onFail(curChannel.getChannelType(), response, serverError, this.results);
            } else {
                IYYLoginLiteChannel channel = channels.get(0);
                channel.send(request, this);
            }
        } else {
            callback.onFail(curChannel.getChannelType(), response, serverError, this.results);
        }
    }

    @Override
    public void onSuccess(ChannelType type, HttpResponse response, List<LoginStatus> results) {
        this.results.addAll(results);
        if (callback != null) {
            this.callback.onSuccess(type, response, this.results);
        }
    }
}
