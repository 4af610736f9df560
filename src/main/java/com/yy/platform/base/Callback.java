/*
 * Listener for a login request sent on a channel; both methods also receive the list of
 * per-channel LoginStatus records gathered so far.
 */
package com.yy.platform.base;

import com.yy.platform.base.error.HttpError;

import java.util.List;

public interface Callback {
    void onSuccess(ChannelType type, HttpResponse response, List<LoginStatus> results);

    void onFail(ChannelType type, LoginLiteResponse.Response response, HttpError error,
        List<LoginStatus> results);
}
