/*
 * Runnable that stops its stored session by calling CameraSession.stopCamera.
 */
package com.webank.mbank.wecamera;

class CameraStopTask implements Runnable {

    public CameraSession camera;

    @Override
    public void run() {
        CameraSession.stopCamera(camera);
    }
}
