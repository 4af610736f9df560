/*
 * Fans each CameraListener event out to every listener in its list. Open, config-changed and
 * preview-start events go in registration order, while preview-stop and close events go in
 * reverse, so the last listener set up is the first one torn down. addListener and removeListener
 * return this so calls can be chained.
 */
package com.webank.mbank.wecamera;

import com.webank.mbank.wecamera.config.CameraConfig;
import com.webank.mbank.wecamera.hardware.CameraDevice;
import com.webank.mbank.wecamera.hardware.CameraV;
import com.webank.mbank.wecamera.view.CameraView;
import com.webank.mbank.wecamera.CameraFeatures.CameraFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera listener dispatcher,if more than one listeners is needed.
 */
public class CameraListenerDispatcher implements CameraListener {

    /**
     * List order is registration order: index 0 hears open and start events first and stop and
     * close events last.
     */
    public List<CameraListener> listeners = new ArrayList<>();

    @Override
    public void cameraClosed() {
        // Reverse walk: with listeners [A, B], B.cameraClosed runs before A.cameraClosed.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).cameraClosed();
        }
    }

    @Override
    public void cameraConfigChanged(CameraFeature currentParameters, CameraV cameraV,
            CameraConfig cameraConfig) {

        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).cameraConfigChanged(currentParameters, cameraV, cameraConfig);
        }
    }

    @Override
    public void cameraOpened(CameraDevice device, CameraV cameraV, CameraConfig cameraConfig) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).cameraOpened(device, cameraV, cameraConfig);
        }
    }

    @Override
    public void previewAfterStart(CameraDevice cameraDevice) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).previewAfterStart(cameraDevice);
        }
    }

    @Override
    public void previewBeforeStart(CameraView cameraView, CameraConfig cameraConfig,
            CameraFeature feature, CameraV cameraV) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).previewBeforeStart(cameraView, cameraConfig, feature, cameraV);
        }
    }

    @Override
    public void previewBeforeStop(CameraDevice cameraDevice) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).previewBeforeStop(cameraDevice);
        }
    }

    /**
     * Ignores null and any listener already in the list (by equals), so each listener gets an
     * event only once.
     */
    public CameraListenerDispatcher addListener(CameraListener cameraListener) {
        if (cameraListener != null) {
            if (!listeners.contains(cameraListener)) {
                listeners.add(cameraListener);
            }
        }

        return this;
    }

    public CameraListenerDispatcher removeListener(CameraListener cameraListener) {
        // A null or unknown listener is a silent no-op; remove deletes the first equal entry.
        if (cameraListener != null && listeners.contains(cameraListener)) {
            listeners.remove(cameraListener);
        }

        return this;
    }
}
