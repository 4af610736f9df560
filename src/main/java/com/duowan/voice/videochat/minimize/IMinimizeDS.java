package com.duowan.voice.videochat.minimize;

import android.content.Context;

import com.duowan.voice.videochat.base.IDataSource;

/**
 * Data source of the call's floating (minimized) window. Written in Java so callers may read
 * isMinimize both as a property and as a call.
 */
public interface IMinimizeDS extends IDataSource, IMinimize {
    boolean isMinimize();

    void closeLinkWhenInMinimizeByOuter();

    void minimize(Context context);
}
