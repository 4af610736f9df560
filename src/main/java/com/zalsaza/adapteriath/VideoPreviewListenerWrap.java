/*
 * Passes the preview-start event on to an IATHCustomVideoListener on the handler's thread.
 */
package com.zalsaza.adapteriath;

import android.os.Handler;

import com.zalsaza.api.videorecord.IVideoPreviewListener;
import com.zalsaza.toolbox.log.Logger;

import tv.athena.live.vsprotocol.IATHCustomVideoListener;

/**
 * 将[IVideoPreviewListener]适配为[IATHCustomVideoListener]。
 */
public class VideoPreviewListenerWrap implements IVideoPreviewListener {
    /**
     * 开始预览后调用，在handler线程中通知listener
     */
    @Override
    public void onStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // listener is read when the posted task runs, not when onStart is called, so a
                // listener set or cleared in between is the one that counts; a null listener is
                // only logged.
                if (listener != null) {
                    listener.onStartPreview();
                } else {
                    Logger.warn("ATHCustomVideoListenerWrap", "onStart IATHCustomVideoListener is null.");
                }
            }
        });
    }

    public Handler handler;
    public IATHCustomVideoListener listener;
}
