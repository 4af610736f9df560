/*
 * Records one attempt on a login channel: which channel, when it started and ended, and whether it
 * succeeded, with a code and message on failure. Each factory fills only its own fields, so a
 * success keeps code at 0 and message at null.
 */
package com.yy.platform.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LoginStatus {
    /**
     * The length of an attempt is endTime minus startTime; a start of 1000 and an end of 1250
     * gives 250 in the same unit.
     */
    public long startTime;
    public long endTime;

    public boolean isSuccess;
    public @Nullable String message;
    public int code;
    public @NonNull ChannelType channel;

    public static LoginStatus createSuccess(@NonNull ChannelType channel, long startTime, long endTime) {
        LoginStatus status = new LoginStatus();
        status.channel = channel;
        status.isSuccess = true;
        status.startTime = startTime;
        status.endTime = endTime;
        return status;
    }

    public static LoginStatus createFailure(@NonNull ChannelType channel, int code, @NonNull String message,
        long startTime, long endTime) {
        LoginStatus status = new LoginStatus();
        status.channel = channel;
        status.isSuccess = false;
        status.code = code;
        status.message = message;
        status.startTime = startTime;
        status.endTime = endTime;
        return status;
    }

    @Override
    public String toString() {
        // Prints under the label YYLoginStatus rather than the class name.
        return "YYLoginStatus{" +
            "startTime=" + startTime +
            ", endTime=" + endTime +
            ", isSuccess=" + isSuccess +
            ", message='" + message + '\'' +
            ", code=" + code +
            ", channel=" + channel +
            '}';
    }
}
