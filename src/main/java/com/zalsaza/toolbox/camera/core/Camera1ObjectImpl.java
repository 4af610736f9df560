/*
 * Drives one camera through the android.hardware.Camera API: opening and configuring it, passing
 * preview frames to a data callback, tap focus and metering, zoom, exposure compensation, flash
 * and the auto locks, and JPEG capture. focusOnArea opens the device and runs the configure steps
 * in a fixed order. setPreviewTexture then starts preview, and setDataCallback queues reusable
 * NV21 buffers that onPreviewFrame hands to the data callback and gives back to the camera.
 * focusAt maps a touch to a driver-space area and starts autofocus, with focusBusy held until
 * onAutoFocus or an early exit clears it. setPictureParam snapshots picture settings into
 * SavedParameters and captures; pictureCallback restores them, writes the file and post-processes
 * it on a single-thread executor.
 */
package com.zalsaza.toolbox.camera.core;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Build;

import com.zalsaza.api.config.TakePictureConfig;
import com.zalsaza.api.config.TakePictureParam;
import com.zalsaza.api.config.CameraConfig2;
import com.zalsaza.api.videorecord.CameraDataUtils;
import com.zalsaza.api.videorecord.CameraDataUtils.CameraDataFormat;
import com.zalsaza.api.videorecord.CameraDataUtils.CameraFacing;
import com.zalsaza.api.videorecord.CameraDataUtils.OpenParams;
import com.zalsaza.api.videorecord.CameraDataUtils.PreviewSize;
import com.zalsaza.toolbox.camera.utils.CameraUtils;
import com.zalsaza.toolbox.log.Logger;
import com.zalsaza.toolbox.statistics.Stopwatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The same object is registered with the device both for preview frames and for autofocus results.
 * Most accesses to mCamera happen inside cameraLock.
 */
public class Camera1ObjectImpl extends BaseCameraObject implements Camera.PreviewCallback, Camera.AutoFocusCallback {
    private static final String TAG = "Camera1ObjectImpl";
    /**
     * Null whenever the device is closed. isOpen and the public operations test it first, and
     * release sets it back to null.
     */
    public Camera mCamera = null; // Camera1
    /**
     * Set by focusAt when a focus request starts. It is cleared by onAutoFocus, capturePhoto, a
     * failed triggerAutoFocus or an early exit, so a second tap is ignored while a focus cycle
     * runs.
     */
    public AtomicBoolean focusBusy = new AtomicBoolean(false);

    /**
     * setupPreviewMatrix fills it with a map from camera driver coordinates (-1000..1000 on both
     * axes) to view pixels. calculatePreviewToCameraMatrix inverts it into cameraToPreviewMatrix,
     * which calculateFocusAreas applies to touch points.
     */
    public Matrix previewToCameraMatrix = new Matrix();
    public Matrix cameraToPreviewMatrix = new Matrix();
    /**
     * Copied from focusAt's last argument. When true, onAutoFocus cancels autofocus after each
     * result, and focusAt keeps the current focus mode instead of switching to auto.
     */
    public boolean cancelAutoFocusWhenDone = false;
    /**
     * Areas last applied by focusAt. While either list is non-null, the next focusAt first clears
     * both from the parameters; clearFocusAreas resets them to null.
     */
    public List<Area> focusAreas = null;
    public List<Area> meteringAreas = null;

    /**
     * Snapshot made by setPictureParam just before takePicture. pictureCallback uses it once,
     * restoring it and setting this back to null.
     */
    public SavedParameters pendingPictureState = null;
    /**
     * Open request passed to focusOnArea. configureFrameRate reads its frameRate and falls back to
     * 30 while it is null.
     */
    public OpenParams openParams = null;
    /**
     * Counts delivered preview frames, only to throttle the log in onPreviewFrame.
     */
    public long previewFrameCount = 0;

    public Camera1ObjectImpl(Context context, CameraFacing facing, ICameraEventCallback callback) {
        super(context, facing, callback);
    }

    @Override
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * focusBusy is cleared before anything else, so a new focusAt can start as soon as a result
     * arrives. A failed focus is only logged, and the registered ICameraAutoFocusCallback hears
     * only about success.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Logger.info(TAG, " onAutoFocus focused " + success);
        focusBusy.set(false);
        if (cancelAutoFocusWhenDone) {
            camera.cancelAutoFocus();
        }
        if (success) {
            ICameraAutoFocusCallback cb = autoFocusCallback.get();
            if (cb != null) {
                cb.onAutoFocus(success);
            }
        }
    }

    /**
     * Does nothing itself. setPictureParam passes it to takePicture only when config.shutterSound
     * is set, and passes null otherwise.
     */
    public ShutterCallback shutterCallback = new ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    /**
     * Receives the final image from takePicture. The saved picture settings are restored first,
     * ahead of every early return, so they are put back even when the rest of the callback bails
     * out. A nonzero result from JpegWriter.write is reported as -1 with no post-processing, and
     * data in any format other than JPEG is not written.
     */
    public PictureCallback pictureCallback = new PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (pendingPictureState != null) {
                pendingPictureState.restoreParameters();
                pendingPictureState = null;
            }

            if (mCamera == null || data == null || camera == null) {
                Logger.error(TAG, "onPictureTaken camera released ! return.");
                return;
            }

            Camera.Parameters parameters = getCameraParameters();
            if (parameters == null) {
                return;
            }
            Camera.Size size = parameters.getPictureSize();
            Logger.info(TAG, "jpgCB onPictureTaken size : " + size.width + " x " + size.height);
            // The path is copied into a final local so the background task keeps the value set for
            // this capture, even if pictureParam is replaced later.
            final String picturePath = pictureParam.path;

            if (parameters.getPictureFormat() == ImageFormat.JPEG) {
                if (PictureFileUtils.JpegWriter.write(picturePath, data) != 0) {
                    notifyPictureResult(-1, picturePath, false);
                    return;
                }

                // processPictureFile runs off the callback thread on the executor created in
                // setPictureParam. When release has already shut down and nulled the executor, the
                // file stays written but is not processed.
                if (executor != null) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            processPictureFile(picturePath);
                        }
                    });
                }
            }
        }
    };

    /**
     * Byte size of one NV21 preview frame at the current preview size, or 0 when the camera is
     * closed. NV21 uses 12 bits per pixel, so 1280x720 gives 1280*720*12/8 = 1,382,400 bytes.
     * returnCallbackBuffer compares each returned buffer against this value.
     */
    public final int getCallbackBufferSize() {
        synchronized (cameraLock) {
            if (mCamera != null) {
                final int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
                return previewParameter.previewWidth * previewParameter.previewHeight * bitsPerPixel / 8;
            }

            return 0;
        }
    }

    /**
     * Runs before setParameters in focusOnArea, while quality and pendingCount hold the request's
     * expected width and height and focusMode holds its display rotation. The tolerance passed is
     * 0.05.
     */
    public final void configurePreviewSize(Camera.Parameters params) {
        // calculate optimal preview size first
        CameraUtils.setOptimalPreviewSize(focusMode, quality, pendingCount, params, 0.05, resolutionMode);

        // A per-device entry, looked up by Build.MODEL from the chosen size and the mirror flag,
        // may replace the computed size. A null result keeps the computed one.
        final PreviewSize size = CameraUtils.getPreviewSizeForModel(Build.MODEL, params.getPreviewSize(), previewParameter.mirror);
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
        }
    }

    /**
     * Returns without touching params when config is null. SET_RESOLUTION selects a size from
     * config.width and config.height; any other type selects by config.aspectRatio. Both use a
     * 0.05 tolerance and force JPEG output.
     */
    public final void configurePictureSize(Camera.Parameters params) {
        if (config == null) {
            return;
        }

        Size size;
        if (config.resolutionSetType == TakePictureConfig.ResolutionSetType.SET_RESOLUTION) {
            size = CameraUtils.getOptimalPictureSize(focusMode, config.width, config.height, params, 0.05, false,config.aspectRatioType);
        } else {
            size = CameraUtils.getPictureSizeByRatio(params, config.aspectRatio, 0.05);
        }
        Logger.info(TAG, "setPictureSize " + size.width + "x" + size.height);
        params.setPictureSize(size.width, size.height);
        params.setPictureFormat(ImageFormat.JPEG);
        // The JPEG rotation is fixed by facing: 270 for the front camera and 90 for the back. Any
        // other facing keeps the existing rotation.
        if (previewParameter.getFacing() == CameraFacing.FacingFront) {
            params.setRotation(270);
        } else if (previewParameter.getFacing() == CameraFacing.FacingBack) {
            params.setRotation(90);
        }

        params.setJpegQuality(100);
        // The same selector as the picture size but with its boolean flag set, and its result goes
        // to the embedded thumbnail. A null result leaves the thumbnail size unchanged, but its
        // quality is still set to 100.
        Size thumbnailSize = CameraUtils.getOptimalPictureSize(
                focusMode,
                config.width,
                config.height,
                params,
                0.05,
                true,
                config.aspectRatioType);

        if (thumbnailSize != null) {
            Logger.info(TAG, "setJpegThumbnailSize width " + thumbnailSize.width + " height " + thumbnailSize.height);
            params.setJpegThumbnailSize(thumbnailSize.width, thumbnailSize.height);
        }
        params.setJpegThumbnailQuality(100);
    }

    /**
     * The requested rate is openParams.frameRate, or 30 before any open request, capped at the
     * highest rate the device lists. For example, a request of 60 on a device whose list tops out
     * at 30 sets 30. Collections.max throws on an empty or null list, and focusOnArea's catch
     * turns that into an open failure.
     */
    public final void configureFrameRate(Camera.Parameters params) {
        int frameRate;
        if (openParams != null) {
            frameRate = openParams.frameRate;
        } else {
            frameRate = 30;
        }
        int supportMaxFrameRate = Collections.max(params.getSupportedPreviewFrameRates());
        if (frameRate > supportMaxFrameRate) {
            Logger.warn(TAG, "support max frame rate is:" + supportMaxFrameRate);
            frameRate = supportMaxFrameRate;
        }
        params.setPreviewFrameRate(frameRate);
    }

    /**
     * Always requests automatic white balance, without checking the supported list.
     */
    public final void configureWhiteBalance(Camera.Parameters params) {
        String whiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO;
        params.setWhiteBalance(whiteBalance);
    }

    /**
     * Every supported mode is logged first. When mirrorFront is true, only continuous-picture is
     * tried; otherwise continuous-video is preferred, with auto as the fallback. If no candidate
     * is supported, the mode stays as it was.
     */
    public final void configureFocusMode(Camera.Parameters params) {
        final List<String> supportedFocusModes = params.getSupportedFocusModes();
        for (int i = 0; i < supportedFocusModes.size(); i++) {
            Logger.info(TAG, "focuse mode " + supportedFocusModes.get(i));
        }
        if (mirrorFront) {
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
        } else {
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
    }

    /**
     * NV21 matches the format assumed by getCallbackBufferSize, setDataCallback and the
     * CameraDataNV21 tag in onPreviewFrame. If this format changes, those sizes and tags no longer
     * match.
     */
    public final void configurePreviewFormat(Camera.Parameters params) {
        params.setPreviewFormat(ImageFormat.NV21);
    }

    /**
     * Enabled only when the device supports it and CameraConfig2 does not disable it; otherwise
     * the setting is left untouched.
     */
    public final void enableVideoStabilization(Camera.Parameters params) {
        if (params.isVideoStabilizationSupported() && !CameraConfig2.getInstance().isVideoStabilizationDisabled()) {
            params.setVideoStabilization(true);
        }
    }

    /**
     * Runs after setParameters in focusOnArea. The result of CameraUtils.getDisplayOrientation is
     * stored unless it is -1. The sensor orientation from CameraInfo goes into
     * previewParameter.orientation, which SavedParameters later uses as the JPEG rotation.
     */
    public final void configureDisplayOrientation(Camera.Parameters params) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The facing value doubles as the camera id here, the same id that CameraUtils.openCamera
        // receives in focusOnArea.
        android.hardware.Camera.getCameraInfo(previewParameter.getFacing().getValue(), info);
        int result = CameraUtils.getDisplayOrientation(focusMode, mCamera, info);
        if (result != -1) {
            previewParameter.displayOrientation = result;
            Logger.info(TAG, "[Camera] mDisplayOrientation=" + previewParameter.displayOrientation);
        }

        previewParameter.applyToParameters(params);
        previewParameter.orientation = info.orientation;

        Logger.info(TAG, "openCamera width:" + previewParameter.previewWidth + ", height:"  + previewParameter.previewHeight + ", displayRotation:" + focusMode);
        // For a display rotation of 0 or 180, the stored preview size is made portrait-shaped:
        // 1280x720 becomes 720x1280, while 720x1280 stays as it is. Only previewParameter changes;
        // the size already set on the device does not.
        if (focusMode == 0 || focusMode == 180) {
            if (previewParameter.previewWidth > previewParameter.previewHeight) {
                int temp = previewParameter.previewWidth;
                previewParameter.previewWidth = previewParameter.previewHeight;
                previewParameter.previewHeight = temp;
                Logger.info(TAG, "landscape view, so switch width with width:" + previewParameter.previewWidth + ", height:"  + previewParameter.previewHeight + ", displayRotation:" + focusMode);
            }
        }
        previewParameter.displayRotation = focusMode;
        previewParameter.resolutionMode = resolutionMode;
        // Each successful configuration takes a fresh id from idCounter, and focusOnArea returns
        // it through getIdentifier.
        previewParameter.setId(idCounter.addAndGet(1));
    }

    /**
     * Opens and configures the camera for the given request. Returns the new preview id, or -1 on
     * failure. Any exception during opening or configuring releases the device, marks it closed
     * and reports onCameraOpenFail.
     */
    @Override
    public long focusOnArea(OpenParams params) {
        Stopwatch sw = new Stopwatch();
        openParams = params;
        Logger.info(TAG, "[Camera] open camera, expectWidth=" + params.expectWidth
                + " expectHeight=" + params.expectHeight
                + ", displayRotation="+ params.displayRotation
                + ", resolutionMode="+ params.resolutionMode);
        synchronized (cameraLock) {
            if (mCamera != null) {
                // release takes cameraLock again. Java monitors are reentrant, so calling it here
                // while already holding the lock does not block.
                release();
                if (mCamera != null) {
                    Logger.error(TAG, "camera already initialized, should release first!");
                    return -1;
                }
            }
            focusBusy.set(false);
            try {
                Logger.info(TAG, "cameraInfo:" + previewParameter.toString());
                mCamera = CameraUtils.openCamera(previewParameter.getFacing().getValue());
                if (mCamera == null) {
                    Logger.error(TAG, "Unable to open camera");
                    ICameraEventCallback cb = eventCallback.get();
                    if (cb != null) {
                        cb.onCameraOpenFail(previewParameter.getFacing(), "Unable to open camera");
                    }
                    return -1;
                }

                final Camera.Parameters params2 = getCameraParameters();
                if (params2 == null) {
                    Logger.error(TAG, "camera parameters is null");
                    return -1;
                }

                // The request's values are kept in these fields because configurePreviewSize,
                // configurePictureSize and configureDisplayOrientation read them from here rather
                // than from params.
                quality = params.expectWidth;
                pendingCount = params.expectHeight;
                focusMode = params.displayRotation;
                resolutionMode = params.resolutionMode;

                // The driver's initial focus mode is recorded before configureFocusMode overrides
                // it.
                mDefaultMasterFocusMode = params2.getFocusMode();
                Logger.info(TAG, "mDefaultMasterFocusMode: " + mDefaultMasterFocusMode);
                // Each configure step only edits params2. Nothing reaches the device until
                // setParameters below, so a rejected value surfaces as an exception there and
                // takes the catch path.
                configurePreviewSize(params2);
                configurePictureSize(params2);
                configureFocusMode(params2);
                enableVideoStabilization(params2);
                configureWhiteBalance(params2);
                configureFrameRate(params2);

                configurePreviewFormat(params2);

                mCamera.setParameters(params2);
                // Must follow setParameters: it passes the open mCamera to
                // CameraUtils.getDisplayOrientation and records the applied params in
                // previewParameter.
                configureDisplayOrientation(params2);
                previewParameter.state = CameraDataUtils.CameraState.CameraStateOpen;
                ICameraEventCallback cb = eventCallback.get();
                if (cb != null) {
                    cb.onCameraOpenSuccess(previewParameter.getFacing());
                }
                Logger.info(TAG, "openCamera success!!!, " + previewParameter.toString());
            } catch (Throwable e) {
                Logger.error(TAG, "[exception] openCamera error! " + e);
                if (mCamera != null) {
                    mCamera.release();
                }
                mCamera = null;
                previewParameter.state = CameraDataUtils.CameraState.CameraStateClosed;
                ICameraEventCallback cb = eventCallback.get();
                if (cb != null) {
                    cb.onCameraOpenFail(previewParameter.getFacing(), "Unable to open camera");
                }
                return -1;
            }
        }
        Logger.debug(this, "[camera] open camera cost: " + sw.elapsed());
        // Reported outside cameraLock, and only after a successful open, because every failure
        // path has already returned.
        ICameraEventCallback cb = eventCallback.get();
        if (cb != null) {
            cb.onCameraPreviewParameter(previewParameter.getFacing(), previewParameter);
        }
        return previewParameter.getIdentifier();
    }

    /**
     * Starts a focus cycle with this object as the callback, so the result arrives in onAutoFocus.
     * If autoFocus throws, onAutoFocus will not run, so focusBusy is cleared here instead.
     */
    public final void triggerAutoFocus() {
        synchronized (cameraLock) {
            if (mCamera != null) {
                try {
                    mCamera.autoFocus(this);
                } catch (Exception e) {
                    Logger.error(TAG, "auto focus error!");
                    focusBusy.set(false);
                }
            }
        }
    }

    /**
     * Builds one square area of weight 1000 around the point, in driver coordinates. The matrices
     * are rebuilt from the two int arguments, the point is mapped through cameraToPreviewMatrix,
     * and delayMs serves as half the side. A square that crosses an edge is shifted back inside
     * without shrinking. Example: with delayMs 100 and x 950, right would be 1050, so right
     * becomes 1000 and left becomes 800.
     */
    public final ArrayList<Area> calculateFocusAreas(float x, float y, int width, int height) {
        float touchPoints[] = new float[] {x, y};
        calculatePreviewToCameraMatrix(width, height);
        cameraToPreviewMatrix.mapPoints(touchPoints);
        float focusX = touchPoints[0];
        float focusY = touchPoints[1];

        Rect bounds = new Rect();
        bounds.left = (int)focusX - delayMs;
        bounds.right = (int)focusX + delayMs;
        bounds.top = (int)focusY - delayMs;
        bounds.bottom = (int)focusY + delayMs;
        if (bounds.left < -1000) {
            bounds.left = -1000;
            bounds.right = -1000 + delayMs * 2;
        } else if (bounds.right > 1000) {
            bounds.right = 1000;
            bounds.left = 1000 - delayMs * 2;
        }
        if (bounds.top < -1000) {
            bounds.top = -1000;
            bounds.bottom = -1000 + delayMs * 2;
        } else if (bounds.bottom > 1000) {
            bounds.bottom = 1000;
            bounds.top = 1000 - delayMs * 2;
        }

        ArrayList<Area> focusAreas = new ArrayList<Area>();
        focusAreas.add(new Area(bounds, 1000));
        return focusAreas;
    }


    /**
     * Nulls both remembered area lists. For each flag that is set, it writes null areas into
     * params, which lets the driver choose its own. The caller still has to apply params.
     */
    public final void clearFocusAreas(boolean focus, boolean metering, Camera.Parameters params) {
        focusAreas = null;
        meteringAreas = null;
        if (focus) {
            params.setFocusAreas(null);
        }
        if (metering) {
            // meteringAreas was nulled just above, so this also passes null.
            params.setMeteringAreas(meteringAreas);
        }
    }


    /**
     * Pushes params to the open device under cameraLock. Returns false when the camera is closed
     * or setParameters throws a RuntimeException; the exception is logged, not rethrown, so
     * callers that ignore the result carry on with the old device settings.
     */
    public final boolean applyParameters(Camera.Parameters parameters) {
        boolean success = false;
        synchronized (cameraLock) {
            if (mCamera == null) {
                Logger.error(TAG, "set Parameters fail, camera is not open");
                return success;
            }

            try {
                mCamera.setParameters(parameters);
                Logger.info(TAG, "set Parameters success");
                success = true; // 设置成功才说明成功。
            } catch (RuntimeException e) {
                Logger.error(TAG, "failed to set parameters:" + e.getMessage());
            }
            return success;
        }
    }

    /**
     * Removes the frame callback before stopping preview, so no frame arrives for a device being
     * torn down, then releases it and marks the state closed. Shutting down the executor still
     * lets an already queued processPictureFile finish. onCameraRelease is reported even when the
     * camera was already closed or the release threw.
     */
    @Override
    public void release() {
        Logger.info(TAG, "CameraObject.release. cameraFacing=" + previewParameter.getFacing() + " mCamera = " + mCamera);

        synchronized (cameraLock) {
            if (mCamera != null) {
                try {
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                    previewParameter.state = CameraDataUtils.CameraState.CameraStateClosed;
                    previewParameter.onStateChanged();
                    if (executor != null) {
                        executor.shutdown();
                        executor = null;
                    }
                    Logger.info(TAG, "releaseCamera -- done");
                } catch (Throwable e) {
                    Logger.error(TAG, "releaseCamera error! " + e);
                }
            }
        }
        ICameraEventCallback cb = eventCallback.get();
        if (cb != null) {
            cb.onCameraRelease(previewParameter.getFacing());
        }
    }

    @Override
    public boolean isOpen() {
        return mCamera != null;
    }

    /**
     * Clears tap-focus state. It resets the cancel flag and focusBusy, cancels any running
     * autofocus, and picks continuous-video or else auto mode. It also sets a single Rect(0,0,0,0)
     * area of weight 0 as focus and metering area wherever the device takes any. Parameters are
     * read under cameraLock but edited outside it; applyParameters locks again and rechecks that
     * the camera is open.
     */
    @Override
    public void capturePhoto() {
        cancelAutoFocusWhenDone = false;
        focusBusy.set(false);
        cancelAutoFocus();
        final Parameters params;
        synchronized (cameraLock) {
            if (mCamera == null) {
                return;
            }
            params = getCameraParameters();
        }
        if (params == null) {
            Logger.error(TAG, "get camera param return null, just return!!!");
            return;
        }

        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        List<Camera.Area> mFocusAreas = new ArrayList<Camera.Area>();
        mFocusAreas.add(new Camera.Area(new Rect(0, 0, 0, 0), 0));
        // A maximum count of 0 means the device takes no areas of that kind, so each list is set
        // only where allowed. The two branches differ only in whether focus areas are set.
        if (params.getMaxNumFocusAreas() != 0) {
            params.setFocusAreas(mFocusAreas);
            if (params.getMaxNumMeteringAreas() != 0) {
                params.setMeteringAreas(mFocusAreas);
            }
        } else {
            if (params.getMaxNumMeteringAreas() != 0) {
                params.setMeteringAreas(mFocusAreas);
            }
        }

        applyParameters(params);
    }

    /**
     * Applies the mode only when CameraDataUtils.flashModeNames maps it to a name the device
     * lists. An unmapped mode, a device without a flash list, a closed camera or missing
     * parameters all return false. this.flashMode changes only on the true path.
     */
    @Override
    public boolean setFlashMode(CameraDataUtils.FlashMode flashMode) {
        synchronized (cameraLock) {
            if (mCamera == null) {
                return false;
            }
            Logger.info(TAG, "setFlashMode flashMode:"  + flashMode.getValue());
            final Parameters parameters = getCameraParameters();
            if (parameters == null) {
                return false;
            }
            String mode = CameraDataUtils.flashModeNames.get(flashMode);
            List<String> modes = parameters.getSupportedFlashModes();
            if (mode == null || modes == null) {
                Logger.error(TAG, "setFlashMode is null");
                return false;
            }
            if (modes.contains(mode)) {
                parameters.setFlashMode(mode);
                applyParameters(parameters);
                this.flashMode = flashMode;
                return true;
            }
            Logger.error(TAG, "mode not supported: " + mode);
            return false;
        }
    }

    /**
     * Sets the zoom index. A position above getMaxZoom is lowered to it, so 50 with a maximum of
     * 30 becomes 30; negative values pass through. Devices without zoom only log, and a
     * RuntimeException from the driver is logged and swallowed. This calls setParameters directly
     * rather than through applyParameters.
     */
    @Override
    public void setExposure(int position) {
        Logger.debug(this, "[camera] setZoom: " + position);
        synchronized (cameraLock) {
            if (mCamera != null) {
                final Camera.Parameters params = getCameraParameters();
                if (params == null) {
                    return;
                }
                try {
                    if (position > params.getMaxZoom()) {
                        position = params.getMaxZoom();
                    }
                    if (params.isZoomSupported()) {
                        params.setZoom(position);
                        mCamera.setParameters(params);
                    } else {
                        Logger.info(TAG, "camera zoom not Supported");
                    }
                } catch (RuntimeException e) {
                    Logger.info(TAG, "[camera] setZoom exception: " + e.toString());
                }
            }
        }
    }

    /**
     * Passes position straight to setExposureCompensation without checking the device's minimum or
     * maximum compensation. A value the device rejects makes applyParameters return false, and
     * that result is ignored.
     */
    @Override
    public void setZoom(int position) {
        synchronized (cameraLock) {
            if (mCamera == null) {
                return;
            }

            final Camera.Parameters params = getCameraParameters();
            if (params == null) {
                return;
            }

            params.setExposureCompensation(position);
            applyParameters(params);
        }
    }

    /**
     * Returns the current zoom index, or 0 when the camera is closed, parameters are unavailable
     * or zoom is unsupported. Since 0 is also a valid index, callers cannot tell these cases
     * apart.
     */
    @Override
    public int getZoom() {
        synchronized (cameraLock) {
            if (mCamera != null) {
                final Camera.Parameters params = getCameraParameters();
                if (params == null) {
                    return 0;
                }
                if (params.isZoomSupported()) {
                    return params.getZoom();
                } else {
                    Logger.info(TAG, "camera zoom not Supported");
                }
            }
            return 0;
        }
    }

    /**
     * Returns the largest zoom index, or 0 in the same cases as getZoom.
     */
    @Override
    public int getMaxZoom() {
        synchronized (cameraLock) {
            if (mCamera != null) {
                final Camera.Parameters params = getCameraParameters();
                if (params == null) {
                    return 0;
                }
                if (params.isZoomSupported()) {
                    return params.getMaxZoom();
                } else {
                    Logger.info(TAG, "camera zoom not Supported");
                }
            }
            return 0;
        }
    }

    /**
     * Leaves focusBusy as it is; capturePhoto clears it separately.
     */
    public void cancelAutoFocus() {
        synchronized (cameraLock) {
            if (mCamera != null) {
                mCamera.cancelAutoFocus();
            }
        }
    }

    /**
     * Runs one tap-to-focus cycle. It builds the area, refuses while a previous cycle is busy,
     * clears earlier areas, sets the new area for focus and, where supported, metering, then
     * starts autofocus. focusBusy is set before the camera is checked and is cleared on every exit
     * that will not reach onAutoFocus.
     */
    @Override
    public void focusAt(float x, float y, int areaSize, int screenOrientation, boolean cancelFocusWhenDone) {
        final ArrayList<Area> focusAreas = calculateFocusAreas(x, y, areaSize, screenOrientation);
        if (focusBusy.get()) {
            Logger.info(TAG, "focusAndMetering last focus not finish yet ~!");
            return;
        }
        focusBusy.set(true);
        cancelAutoFocusWhenDone = cancelFocusWhenDone;
        final Parameters params;
        synchronized (cameraLock) {
            if (mCamera == null) {
                focusBusy.set(false);
                return;
            }
            params = getCameraParameters();
        }
        if (params == null) {
            Logger.error(TAG, "focusAndMetering params == null !");
            focusBusy.set(false);
            return;
        }

        boolean canSetFoucusArea = CameraUtils.isFocusAreaSupported(params);
        boolean canSetMeteringArea = CameraUtils.isMeteringAreaSupported(params);
        Logger.info(TAG, " focusAreaSupported " + canSetFoucusArea
                + " meteringAreaSupported " + canSetMeteringArea);

        // Old areas are cleared and pushed to the device in a separate setParameters call before
        // the new ones are set.
        if (this.focusAreas != null || this.meteringAreas != null) {
            clearFocusAreas(canSetFoucusArea, canSetMeteringArea, params);
            applyParameters(params);
        }
        cancelAutoFocus();
        // Without focus-area support no autofocus starts below and onAutoFocus would never clear
        // focusBusy, so it is released here.
        if (canSetFoucusArea) {
            params.setFocusAreas(focusAreas);
            this.focusAreas = focusAreas;
        } else {
            Logger.warn(TAG, "focus areas not supported !");
            focusBusy.set(false);
        }
        if (canSetMeteringArea) {
            // The clear step above nulls meteringAreas whenever either list was set. So when
            // metering is supported, this check passes on every call and the new area is also used
            // for metering.
            if (meteringAreas == null) {
                params.setMeteringAreas(focusAreas);
                meteringAreas = focusAreas;
            }
        } else {
            Logger.warn(TAG, "metering areas not supported !");
        }

        // When focus is not cancelled afterwards, the mode switches to auto so the autoFocus call
        // works on the new area; otherwise the current mode is kept.
        if (!cancelFocusWhenDone) {
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }

        applyParameters(params);
        // Autofocus starts only after the new areas are applied. Its result ends in onAutoFocus,
        // which releases focusBusy.
        if (canSetFoucusArea) {
            triggerAutoFocus();
        }
    }

    /**
     * Rebuilds the driver-to-view matrix for the given size, then stores its inverse in
     * cameraToPreviewMatrix. A matrix that cannot be inverted, for example from a width or height
     * of 0, is only logged.
     */
    public final void calculatePreviewToCameraMatrix(int width, int height) {
        setupPreviewMatrix(width, height);
        if (!previewToCameraMatrix.invert(cameraToPreviewMatrix)) {
            Logger.verbose(TAG, "calculatePreviewToCameraMatrix failed to invert matrix!?");
        }
    }

    /**
     * Composes, in order: mirror in x, rotate by the display orientation, scale to the view, then
     * move the origin to the view centre. Example: width 1080, height 1920, no mirror, orientation
     * 90. The driver corner (-1000,-1000) rotates to (1000,-1000), scales to (540,-960) and
     * translates to (1080,0), the view's top-right corner.
     */
    public final void setupPreviewMatrix(int width, int height) {
        previewToCameraMatrix.reset();
        // from View to Camera driver coordinates
        // Need mirror for front camera.
        boolean mirror = previewParameter.mirror;
        previewToCameraMatrix.setScale(mirror ? -1 : 1, 1);
        // This is the value for android.hardware.Camera.setDisplayOrientation.
        previewToCameraMatrix.postRotate(previewParameter.displayOrientation);
        // Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
        // UI (0, 0) match Camera driver (-1000, -1000).
        // UI coordinates range from (0, 0) to (width, height).
        previewToCameraMatrix.postScale(width / 2000f, height / 2000f);
        previewToCameraMatrix.postTranslate(width / 2f, height / 2f);
    }

    /**
     * Attaches the texture and starts preview in one step on an open camera. A failure in either
     * call is only logged, so the caller gets no signal.
     */
    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        Logger.info(TAG, "startPreviewWithSurfaceTexture : mCamera = " + mCamera + " surfaceTexture = " + surfaceTexture);
        synchronized (cameraLock) {
            if (mCamera == null) {
                Logger.info(TAG, "startPreview, mCamera == null, should openCamera first!");
                return;
            }
            try {
                mCamera.setPreviewTexture(surfaceTexture);
                mCamera.startPreview();
            } catch (Throwable e) {
                Logger.error(TAG, "startPreviewWithSurfaceTexture error! " + e);
            }
        }
    }

    /**
     * Uses the flag as the auto white balance lock (true locks, false unlocks), applied only on
     * devices that support the lock.
     */
    @Override
    public void setMirror(boolean mirror) {
        synchronized (cameraLock) {
            if (mCamera == null) {
                return;
            }
            Camera.Parameters params = getCameraParameters();
            if (params == null) {
                return;
            }
            if (params.isAutoWhiteBalanceLockSupported()) {
                params.setAutoWhiteBalanceLock(mirror);
                applyParameters(params);
            }
        }
    }

    /**
     * Uses the flag as the auto exposure lock, applied only where supported. The flash mode is not
     * changed.
     */
    @Override
    public void setTorchEnabled(boolean enable) {
        synchronized (cameraLock) {
            if (mCamera == null) {
                return;
            }
            Camera.Parameters params = getCameraParameters();
            if (params == null) {
                return;
            }
            if (params.isAutoExposureLockSupported()) {
                params.setAutoExposureLock(enable);
                applyParameters(params);
            }
        }
    }

    /**
     * Queues three NV21 buffers of the current preview size and switches to buffered callbacks, so
     * onPreviewFrame receives frames only while a queued buffer is free. Each further call adds
     * three more buffers. With the camera closed, only the callback is stored.
     */
    @Override
    public void setDataCallback(ICameraDataCallback dataCallback) {
        super.setDataCallback(dataCallback);
        synchronized (cameraLock) {
            if (mCamera != null) {
                final int width = previewParameter.previewWidth;
                final int height = previewParameter.previewHeight;
                final int len = width * height *  ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
                for (int i = 0; i < 3; i++) {
                    byte[] buffer = new byte[len];
                    mCamera.addCallbackBuffer(buffer);
                }
                mCamera.setPreviewCallbackWithBuffer(this);
                Logger.info(TAG, "setPreviewCallbackWithBuffer : mCamera = " + mCamera + " width = " + width + " height = " + height);
            }
        }
    }

    /**
     * Stores the callback and starts autofocus at once. The callback hears only about a successful
     * result, through onAutoFocus.
     */
    @Override
    public void setAutoFocusCallback(ICameraAutoFocusCallback autoFocusCallback) {
        super.setAutoFocusCallback(autoFocusCallback);

        triggerAutoFocus();
    }

    /**
     * Called by the camera for each filled buffer. The frame is handed to the data callback
     * synchronously, and then the same array is queued again, so a callback must copy any data it
     * keeps after returning. At 30 frames per second, the modulo 300 log prints about every ten
     * seconds.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        previewFrameCount++;
        if (previewFrameCount % 300 == 0) {
            Logger.info(TAG, "onPreviewFrame : dataLen = " + (data == null ? 0 : data.length) + " camera = " + camera +
                    " mCamera = " + mCamera + " mCameraDataCallbackRef = " + dataCallback.get());
        }

        if (data == null || camera == null) {
            Logger.error(TAG, "onPreviewFrame data=null || camera=null");
            return;
        }
        ICameraDataCallback cb = dataCallback.get();
        if (cb != null) {
            cb.onCameraData(data, CameraDataFormat.CameraDataNV21);
        }
        returnCallbackBuffer(data);
    }

    /**
     * A buffer is queued again only if its length equals the current frame size, so buffers sized
     * for an earlier preview size are dropped. Example: at 1280x720 the expected size is
     * 1,382,400, so a 640x480 buffer of 460,800 bytes is discarded.
     */
    public final void returnCallbackBuffer(byte[] data) {
        if (data == null) {
            return;
        }
        synchronized (cameraLock) {
            if (mCamera != null) {
                if (data.length == 0 || data.length != getCallbackBufferSize()) {
                    Logger.error(TAG, "addCallbackBuffer error :  callbackBuffer.length = " + data.length
                            + " mCameraInfo.mPreviewWidth = " + previewParameter.previewWidth + " mCameraInfo.mPreviewHeight = " + previewParameter.previewHeight);
                } else {
                    mCamera.addCallbackBuffer(data);
                }
            }
        }
    }

    /**
     * Takes no lock of its own. Returns null when the camera is closed or getParameters throws,
     * and every caller checks for null.
     */
    public final android.hardware.Camera.Parameters getCameraParameters() {
        Camera.Parameters parameters = null;
        if (mCamera != null) {
            try {
                parameters = mCamera.getParameters();
            } catch (RuntimeException e) {
                Logger.error(this, "camera1ObjectImpl getParameters fail: " + e.toString());
            }
        }
        return parameters;
    }

    // Snapshot of the picture-related parameters taken before a capture, restored afterwards.
    public class SavedParameters {
        /**
         * Each field starts at a sentinel, null or -1, meaning not captured; restoreParameters
         * skips any field still at its sentinel.
         */
        public Camera.Size pictureSize = null;
        public int rotation = -1;
        public int pictureFormat= -1;
        public int jpegQuality = -1;
        public Camera.Size thumbnailSize = null;
        public int thumbnailQuality = -1;
        public String focusMode = null;

        /**
         * Captures the current picture settings, or leaves every sentinel when the camera is
         * closed or parameters are missing. It also sets mirrorFront to true, which
         * setPictureParam undoes after takePicture. rotation comes from
         * previewParameter.orientation, the sensor orientation recorded at open, not from the
         * parameters.
         */
        public SavedParameters() {
            if (mCamera == null) {
                return;
            }
            final Camera.Parameters params = getCameraParameters();
            if (params == null) {
                Logger.error(TAG, "takePicture camera parameters is null");
                return;
            }
            mirrorFront = true;
            pictureSize = params.getPictureSize();
            if (previewParameter != null) {
                rotation = previewParameter.orientation;
            }
            pictureFormat = params.getPictureFormat();
            jpegQuality = params.getJpegQuality();
            thumbnailSize = params.getJpegThumbnailSize();
            thumbnailQuality = params.getJpegThumbnailQuality();
            focusMode = params.getFocusMode();
        }

        /**
         * Writes every captured field into one parameters object and applies it once. If
         * parameters cannot be read, nothing is restored.
         */
        public void restoreParameters() {
            final Camera.Parameters params = getCameraParameters();
            if (params == null) {
                Logger.error(TAG, "takePicture camera parameters is null");
                return;
            }
            if (pictureSize != null) {
                params.setPictureSize(pictureSize.width, pictureSize.height);
            }
            if (rotation != -1) {
                params.setRotation(rotation);
            }
            if (pictureFormat != -1) {
                params.setPictureFormat(pictureFormat);
            }
            if (thumbnailSize != null) {
                params.setJpegThumbnailSize(thumbnailSize.width, thumbnailSize.height);
            }
            if (jpegQuality != -1) {
                params.setJpegQuality(jpegQuality);
            }
            if (thumbnailQuality != -1) {
                params.setJpegThumbnailQuality(thumbnailQuality);
            }
            if (focusMode != null) {
                params.setFocusMode(focusMode);
            }
            applyParameters(params);
        }
    }

    /**
     * Takes a picture: snapshots the settings, reconfigures picture size and focus mode, applies
     * them, calls takePicture and then puts mirrorFront back. The image arrives later in
     * pictureCallback. With the camera closed, pictureListener is told -1 for the requested path.
     */
    @Override
    public void setPictureParam(TakePictureParam param) {
        synchronized (cameraLock) {
            if (mCamera != null) {
                // Read before SavedParameters is built, because its constructor sets mirrorFront
                // to true. configureFocusMode below then picks continuous-picture, and the old
                // value is restored once takePicture returns.
                boolean lastMirror = mirrorFront;
                pendingPictureState = new SavedParameters();
                final Camera.Parameters params = getCameraParameters();
                if (params == null) {
                    return;
                }
                configurePictureSize(params);

                // Single-thread executor, created on the first capture and shut down by release,
                // so processPictureFile handles one picture at a time in capture order.
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
                configureFocusMode(params);
                applyParameters(params);

                // Set before takePicture because pictureCallback reads its path.
                pictureParam = param;
                if (config.shutterSound) {
                    mCamera.takePicture(shutterCallback, null, pictureCallback);
                } else {
                    mCamera.takePicture(null, null, pictureCallback);
                }
                mirrorFront = lastMirror;
            } else {
                if (pictureListener != null) {
                    pictureListener.onTakenPicture(-1, param.path);
                }
            }
        }
    }
}
