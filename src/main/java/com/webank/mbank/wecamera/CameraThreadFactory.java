package com.webank.mbank.wecamera;

import java.util.concurrent.ThreadFactory;

/**
 * Camera thread factory,to create the camera worker thread.
 */
class CameraThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {

        Thread thread = new Thread(r);
        // Every thread gets this same name; daemon status and priority come from the creating
        // thread.
        thread.setName("WeCameraThread");
        return thread;
    }
}
