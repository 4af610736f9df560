/*
 * Runnable that applies its stored config update request to its stored session by calling
 * CameraSession.updateConfig.
 */
package com.webank.mbank.wecamera;

class CameraConfigTask implements Runnable{

    public ConfigUpdater.UpdateRequest config;
    public CameraSession camera;

    @Override
    public void run() {
        CameraSession.updateConfig(camera,config);
    }
}
