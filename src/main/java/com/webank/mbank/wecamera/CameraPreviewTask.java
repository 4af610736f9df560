/*
 * Runnable that starts preview on its stored session with its stored options by calling
 * CameraSession.startPreview.
 */
package com.webank.mbank.wecamera;

import com.webank.mbank.wecamera.CameraSetup.CameraOptions;

class CameraPreviewTask implements Runnable{

    public CameraOptions options;
    public CameraSession camera;

    @Override
    public void run() {
        CameraSession.startPreview(camera,options);
    }

}
