/*
 * Acts as a front for a set of camera objects, one per facing, and sends nearly every call to
 * whichever object getCameraObject returns for the current cameraFacing. The subclass decides how
 * objects are found or created and stores them in cameraObjects. This class only flips the facing,
 * releases every stored object and relays camera events. Each camera object is given this instance
 * as its event callback, so open, preview and release events pass through here to the weakly held
 * eventCallback.
 */
package com.zalsaza.toolbox.camera.core;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.zalsaza.api.config.TakePictureConfig;
import com.zalsaza.api.config.TakePictureParam;
import com.zalsaza.api.videorecord.CameraDataUtils;
import com.zalsaza.api.videorecord.ITakePictureListener;
import com.zalsaza.toolbox.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/******
 * 管理类，用于管理设备多摄像头
 */
abstract public class BaseCameraDominate implements ICameraEventCallback {

    /**
     * DefaultCameraDominate keys entries by cameraFacing.getValue(). Entries are never removed
     * here, only released.
     */
    public ConcurrentHashMap<Integer, BaseCameraObject> cameraObjects = new ConcurrentHashMap<>(0);

    public CameraDataUtils.CameraFacing cameraFacing = CameraDataUtils.CameraFacing.FacingFront;

    /**
     * Held weakly, so the listener must be kept alive elsewhere. Once it is collected, events are
     * silently dropped.
     */
    public WeakReference<com.zalsaza.toolbox.camera.core.ICameraEventCallback> eventCallback = new WeakReference<>(null);

    /**
     * Passed to camera objects when they are created, so it must be set before the first
     * getCameraObject call to reach them.
     */
    public Context context = null;

    @Override
    public void onCameraOpenFail(CameraDataUtils.CameraFacing cameraFacing, String erroInfo) {
        // Read once into a local so the referent cannot be cleared between the null check and the
        // call. The three other relays follow the same pattern.
        ICameraEventCallback callback = eventCallback.get();
        if (callback != null) {
            callback.onCameraOpenFail(cameraFacing, erroInfo);
        }
    }


    @Override
    public void onCameraOpenSuccess(CameraDataUtils.CameraFacing cameraFacing) {
        ICameraEventCallback callback = eventCallback.get();
        if (callback != null) {
            callback.onCameraOpenSuccess(cameraFacing);
        }
    }

    @Override
    public void onCameraPreviewParameter(CameraDataUtils.CameraFacing cameraFacing,
                                         CameraInfo cameraInfo) {
        ICameraEventCallback callback = eventCallback.get();
        if (callback != null) {
            callback.onCameraPreviewParameter(cameraFacing, cameraInfo);
        }
    }

    @Override
    public void onCameraRelease(CameraDataUtils.CameraFacing cameraFacing) {
        ICameraEventCallback callback = eventCallback.get();
        if (callback != null) {
            callback.onCameraRelease(cameraFacing);
        }
    }

    /******
     * switch Facing,front to back or back to front
     */
    public void switchFacing() {
        // Toggles only between front and back and leaves any other facing value as it is.
        if (this.cameraFacing == CameraDataUtils.CameraFacing.FacingFront) {
            this.cameraFacing = CameraDataUtils.CameraFacing.FacingBack;
        } else if (this.cameraFacing == CameraDataUtils.CameraFacing.FacingBack) {
            this.cameraFacing = CameraDataUtils.CameraFacing.FacingFront;
        }
    }


    /**
     * Like the other delegating methods, this acts on the object for the current facing. In
     * DefaultCameraDominate, that object is created first if none exists yet.
     */
    public void setZoom(int step) {
        getCameraObject().setZoom(step);
    }

    public int getZoom() {
        return getCameraObject().getZoom();
    }

    public void setTorchEnabled(boolean enabled) {
        getCameraObject().setTorchEnabled(enabled);
    }

    /******
     * front and back camera will be used in turn
     */
    public void switchCamera(CameraDataUtils.FocusArea focusArea, TakePictureConfig config) {
        // Fetched before the facing flips, so the count and open checks refer to the camera
        // currently in use.
        BaseCameraObject cameraObject = getCameraObject();
        if (cameraObject.getCameraCount() <= 1) {
            Logger.error("BaseCameraDominate", "switchCamera failed");
            return;
        }

        // The facing flips even when the old camera is not open. In that case later calls target
        // the other camera without anything being released.
        switchFacing();
        if (cameraObject.isOpen()) {
            // Releases every stored object. setConfig and focusOnArea then resolve getCameraObject
            // against the new facing and apply to the other camera.
            resetCamera();
            setConfig(config);
            focusOnArea(focusArea);
        } else {
            Logger.error("BaseCameraDominate", "switchCamera fail : camera is not open");
        }
    }

    public void setCameraFacing(CameraDataUtils.CameraFacing cameraFacing) {
        this.cameraFacing = cameraFacing;
        Logger.info("BaseCameraDominate", "setCameraFacing cameraFacing:" + cameraFacing);
    }

    /******
     * get current camera facing info
     */
    public CameraDataUtils.CameraFacing getCameraFacing() {
        return this.cameraFacing;
    }

    public abstract void setPictureParam(TakePictureParam pictureParam);

    public abstract void setConfig(TakePictureConfig config);

    public abstract void setPreviewTexture(SurfaceTexture surfaceTexture);

    /******
     * focus on area
     */
    public long focusOnArea(CameraDataUtils.FocusArea focusArea) {
        return getCameraObject().focusOnArea(focusArea);

    }

    public void setPictureListener(ITakePictureListener callback) {
        getCameraObject().setPictureListener(callback);
    }

    public void setAutoFocusCallback(com.zalsaza.toolbox.camera.core.ICameraAutoFocusCallback callback) {
        getCameraObject().setAutoFocusCallback(callback);
    }

    public abstract BaseCameraObject getCameraObject();

    /******
     * release all cameras
     */
    public final void releaseCameras() {
        // The ConcurrentHashMap iterator does not throw if entries are added during the loop.
        // Released objects stay in the map, so later lookups return the same instances.
        Iterator<Map.Entry<Integer, BaseCameraObject>> iter = this.cameraObjects.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, BaseCameraObject> entry = iter.next();
            BaseCameraObject cameraObject = entry.getValue();
            cameraObject.release();
        }
    }


    /******
     * take picture
     */
    public void capturePhoto() {
        getCameraObject().capturePhoto();
    }

    /********
     * set exposure value
     */
    public void setExposure(int value) {
        getCameraObject().setExposure(value);
    }

    public void setDataCallback(com.zalsaza.toolbox.camera.core.ICameraDataCallback callback) {
        getCameraObject().setDataCallback(callback);
    }


    public void focusAt(float x, float y, int w, int h, boolean calcAll) {
        getCameraObject().focusAt(x, y, w, h, calcAll);
    }

    public void setEventCallback(ICameraEventCallback callback) {
        // Only swaps the listener this instance relays to. Camera objects keep calling this
        // instance, not the new listener.
        eventCallback = new WeakReference<>(callback);
    }

    public int getCameraCount() {
        return getCameraObject().getCameraCount();
    }

    public boolean setFlashMode(CameraDataUtils.FlashMode flashMode) {
        return getCameraObject().setFlashMode(flashMode);
    }

    public void setMirror(boolean mirror) {
        getCameraObject().setMirror(mirror);
    }

    public int getMaxZoom() {
        return getCameraObject().getMaxZoom();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void resetCamera() {
        // Only releases the cameras. The facing and the stored objects are left unchanged.
        releaseCameras();
    }
}
