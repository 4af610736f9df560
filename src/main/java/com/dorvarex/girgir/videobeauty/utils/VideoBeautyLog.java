/*
 * Logs every message under one "VideoBeautyFile" tag with a "[tag]:" prefix; debug logs at info
 * level and error at warn level.
 */
package com.dorvarex.girgir.videobeauty.utils;

import log.LogUtil;

public class VideoBeautyLog {
    public static void debug(String tag, String msg) {
        LogUtil.info("VideoBeautyFile", "[" + tag + "]:" + msg);
    }

    public static void error(String tag, String msg) {
        LogUtil.warn("VideoBeautyFile", "[" + tag + "]:" + msg);
    }
}
