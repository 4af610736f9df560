/*
 * Runnable that passes its stored zoom value to CameraSession.applyZoom for its stored session.
 */
package com.webank.mbank.wecamera;

class ZoomTask implements Runnable {

    public CameraSession camera;
    public float zoom;

    @Override
    public void run() {
        CameraSession.applyZoom(camera,zoom);
    }
}
