/*
 * Process-wide camera front that gets one delegate from CameraFactory when the singleton is first
 * built and forwards each setting, callback and action to it. init runs CameraFactory.prepare, and
 * getDisplayRotation turns the window's rotation constant into degrees. setPreviewTexture,
 * captureFrame and init call the statistics u60b3 with the current time and the first arguments 1,
 * 0 and 4.
 */
package app.zalsaza.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.zalsaza.api.config.TakePictureConfig;
import com.zalsaza.api.config.TakePictureParam;
import com.zalsaza.api.videorecord.CameraDataUtils;
import com.zalsaza.api.videorecord.ITakePictureListener;
import com.zalsaza.toolbox.camera.core.ICameraAutoFocusCallback;
import com.zalsaza.toolbox.camera.core.ICameraDataCallback;
import com.zalsaza.toolbox.camera.core.ICameraEventCallback;
import com.zalsaza.toolbox.camera.core.u5c42;
import com.zalsaza.toolbox.statistics.u60b3;

public class CameraManager {
    public static volatile CameraManager instance;
    /**
     * Built once in the constructor; nothing in this class reassigns it.
     */
    public u5c42 cameraDelegate;

    public CameraManager() {
        cameraDelegate = CameraFactory.createCamera();
    }

    public static CameraManager getInstance() {
        // Double-checked locking: the unsynchronized read skips the lock once instance exists, and
        // the second check inside the lock stops two threads that both saw null from building two
        // managers; volatile makes the fully built object visible to other threads.
        if (instance == null) {
            synchronized (CameraManager.class) {
                if (instance == null)
                    instance = new CameraManager();
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        if (context == null) {
            throw new RuntimeException("init camera with null context");
        }
        // The application context is passed instead of the one given, so an Activity passed in is
        // not handed to the delegate.
        cameraDelegate.寞(context.getApplicationContext());
    }

    public void setPreviewTexture(SurfaceTexture texture) {
        // 尐 and 架 are called with the same first argument and the current time before and after
        // the delegate call, bracketing it.
        u60b3.弐().尐(1, System.currentTimeMillis());
        cameraDelegate.槆(texture);
        u60b3.弐().架(1, System.currentTimeMillis());
    }

    public long captureFrame(CameraDataUtils.u5c42 params) {
        u60b3.弐().尐(0, System.currentTimeMillis());
        return cameraDelegate.圾(params);
    }

    public void resetCamera() {
        cameraDelegate.殬();
    }

    public void setEventCallback(ICameraEventCallback callback) {
        cameraDelegate.弖(callback);
    }

    public void setDataCallback(ICameraDataCallback callback) {
        cameraDelegate.憐(callback);
    }

    public void setConfig(TakePictureConfig config) {
        cameraDelegate.嶮(config);
    }

    public void setZoom(int level) {
        cameraDelegate.侌(level);
    }

    public void setPictureParam(TakePictureParam param) {
        cameraDelegate.屫(param);
    }

    public void setAutoFocusCallback(ICameraAutoFocusCallback callback) {
        cameraDelegate.娬(callback);
    }

    public int getCameraId() {
        return cameraDelegate.帳();
    }

    public CameraDataUtils.CameraFacing getCameraFacing() {
        return cameraDelegate.懿();
    }

    public void switchCamera(CameraDataUtils.u5c42 params, TakePictureConfig config) {
        cameraDelegate.卸(params, config);
    }

    public boolean setFlashMode(CameraDataUtils.FlashMode mode) {
        return cameraDelegate.榸(mode);
    }

    public int getMaxZoom() {
        return cameraDelegate.濶();
    }

    public void focusAt(float x, float y, int width, int height, boolean touch) {
        cameraDelegate.架(x, y, width, height, touch);
    }

    public void capturePhoto() {
        cameraDelegate.忹();
    }

    public void setPictureListener(ITakePictureListener listener) {
        cameraDelegate.墭(listener);
    }

    public void setTorchEnabled(boolean enabled) {
        cameraDelegate.橋(enabled);
    }

    public int getCameraCount() {
        return cameraDelegate.梤();
    }

    public void setCameraFacing(CameraDataUtils.CameraFacing facing) {
        cameraDelegate.噦(facing);
    }

    public void setExposure(int value) {
        cameraDelegate.悪(value);
    }

    public void setMirror(boolean mirror) {
        cameraDelegate.卨(mirror);
    }

    public static void init(Context context) {
        u60b3.弐().尐(4, System.currentTimeMillis());
        // Static, so it can run before getInstance; it calls prepare without creating the manager
        // or its delegate.
        CameraFactory.prepare(context);
        u60b3.弐().架(4, System.currentTimeMillis());
    }

    public String getInstanceInfo() {
        String result = null;
        // Reads the static instance, not this object; with no toString override here, the result
        // takes Object's form of class name, @ and a hex hash code.
        if (instance != null) {
            result = instance.toString();
        }
        return result;
    }

    public static int getDisplayRotation(Activity activity) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            // Each Surface rotation constant maps to its angle, for example ROTATION_270 gives
            // 270; any other value keeps the starting 0.
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        com.zalsaza.toolbox.log.u60b3.橋("CameraManagerX", "getDisplayRotation from activity:" + degrees);
        return degrees;
    }
}
