/*
 * Gives each of its six listener callbacks an empty body, so a concrete subclass overrides only
 * the camera events it cares about. It is abstract and holds no state, so it is used by extending
 * it, and any event left unoverridden is dropped silently.
 */
package com.webank.mbank.wecamera;

import com.webank.mbank.wecamera.config.CameraConfig;
import com.webank.mbank.wecamera.hardware.CameraDevice;
import com.webank.mbank.wecamera.hardware.CameraV;
import com.webank.mbank.wecamera.view.CameraView;
import com.webank.mbank.wecamera.CameraFeatures.CameraFeature;

/**
 * Empty camera listener implement,usually used in extends and override waht you want.
 */
public abstract class CameraListenerAdapter implements CameraListener {

    @Override
    public void cameraClosed() {

    }

    @Override
    public void cameraConfigChanged(CameraFeature currentParameters, CameraV cameraV,
            CameraConfig cameraConfig) {

    }

    @Override
    public void cameraOpened(CameraDevice device, CameraV cameraV, CameraConfig cameraConfig) {

    }

    @Override
    public void previewAfterStart(CameraDevice cameraDevice) {

    }

    /**
     * Receives the view, config, chosen feature and camera version before preview starts; the
     * empty body leaves all of them untouched.
     */
    @Override
    public void previewBeforeStart(CameraView cameraView, CameraConfig cameraConfig,
            CameraFeature feature, CameraV cameraV) {

    }

    @Override
    public void previewBeforeStop(CameraDevice cameraDevice) {

    }
}
