/*
 * Contract for one transport that can send a login request, report its type and its server clock
 * offsets, and say whether an error code should move the request to another channel.
 */
package com.yy.platform.base;

import androidx.annotation.MainThread;

public interface IYYLoginLiteChannel {

    void init();

    ChannelType getChannelType();

    long getServerTimeStampDiff();
    long getAlignmentServerTS();

    @MainThread
    long send(LoginLiteRequest.Request request, Callback callback);

    /**
     * whether this channel should be changed for errCode
     */
    boolean isChangeChannel(int errCode);

    void destroy();
}
