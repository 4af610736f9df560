/*
 * Sends log messages to an optional IBaseLog, or to Android's Log.e when none is given, and
 * prefixes each message with the calling thread's name.
 */
package com.yy.platform.base;

import android.util.Log;

import androidx.annotation.Nullable;

public class BaseLogger {

    @Nullable
    public final IBaseLog logger;

    public BaseLogger(@Nullable IBaseLog logger) {
        this.logger = logger;
    }

    public void log(String tag, String message) {
        if (logger != null) {
            logger.e(tag, getThreadName() + " " + message);
        } else {
            Log.e(tag, getThreadName() + " " + message);
        }
    }

    public final String getThreadName() {
        return Thread.currentThread().getName();
    }

}
