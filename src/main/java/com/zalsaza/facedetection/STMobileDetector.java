/*
 * Runs face, body, sticker and gesture detection on two kinds of frames: camera preview frames
 * (NV21, gray or YUV skip-one) and RGBA video frames. Both kinds are copied into a shared input
 * buffer and then into a process buffer that the detectors read. Two backends do the work: a
 * ResourceHelper, used only when the STMobile class can be loaded, and a VenusDetectWrapper.
 * Camera frames are detected when a caller invokes dispatchDetection on its own thread, while
 * video frames are posted to a HandlerThread that runs dispatchFrame. Buffers are guarded by
 * mBufferLock and ResourceHelper calls by mStateLock, and onVideoFrame can block for up to two
 * seconds until dispatchFrame signals it through mWaitLock.
 */
package com.zalsaza.facedetection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.orangefilter.OrangeFilter.OF_FaceFrameData;
import com.orangefilter.OrangeFilter.OF_FrameData;
import com.orangefilter.OrangeFilter.OF_GestureFrameData;
import com.venus.Venus;
import com.zalsaza.api.videorecord.CameraDataUtils.CameraDataFormat;
import com.zalsaza.api.videorecord.ICameraPreviewCallbackListener;
import com.zalsaza.common.SdkConfig;
import com.zalsaza.facedetection.FacePointInfo.FacePointResult;
import com.zalsaza.toolbox.camera.core.CameraInfo;
import com.zalsaza.toolbox.log.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * At most two instances exist per process, one for the camera (isCamera true) and one for the
 * player. The flag chooses which ResourceHelper singleton is used and whether buffers are dropped
 * after each video frame.
 */
public class STMobileDetector {
    public static final String TAG = "\u5c42";

    public Context mAppContext;
    /**
     * Volatile so that the double-checked locking in getCameraInstance sees a fully built instance
     * without taking the class lock.
     */
    public static volatile STMobileDetector sCameraInstance = null;
    public static volatile STMobileDetector sPlayerInstance = null;
    /**
     * mCameraConfigLock guards mCameraConfig, mBufferLock guards both byte buffers and the image
     * size, mStateLock serializes every ResourceHelper call, and mWaitLock pairs onVideoFrame's
     * wait with dispatchFrame's notify.
     */
    public final Object mCameraConfigLock = new Object();
    public final Object mBufferLock = new Object();
    public final Object mStateLock = new Object();
    public final Object mWaitLock = new Object();
    public HandlerThread mDetectThread;
    /**
     * Null until initialize runs, so scheduleDetect, clearBuffers and onVideoFrame skip message
     * posting if it is still null.
     */
    public Handler mHandler;
    /**
     * Set only as the last step of initialize; onVideoFrame and dispatchFrame drop frames until it
     * is true.
     */
    public AtomicBoolean mInitialized = new AtomicBoolean(false);
    public boolean mFaceEnabled = false;
    public boolean mGpuEnabled = false;
    public boolean mBodyDetectEnabled = false;
    public boolean mStickerEnabled = false;
    public boolean mGestureEnabled = false;
    /**
     * Fixed once by the constructor; every ResourceHelper call is gated on it because
     * getStMobileInstance returns null when it is false.
     */
    public boolean mStMobileAvailable;
    public CameraInfo mCameraConfig = null;
    public int mImageHeight = 0;
    public int mImageWidth = 0;
    /**
     * Written by onPreviewFrame and read by updateImageSize to pick buffer sizes, so it must be
     * set before the size is updated.
     */
    public CameraDataFormat mPreviewFormat = CameraDataFormat.CameraDataUnknown;

    /**
     * mInputBuffer holds the latest frame, and mProcessBuffer holds the copy handed to detectors,
     * so a new frame can overwrite the input while detection reads the process copy.
     */
    public byte[] mInputBuffer;
    public byte[] mProcessBuffer;

    /**
     * True while an onVideoFrame caller may be waiting for dispatchFrame to finish that frame.
     */
    public AtomicBoolean mWaitingFrame = new AtomicBoolean(false);
    public AtomicBoolean mUseDirection = new AtomicBoolean(false);
    /**
     * Static, so it is shared by the camera and player instances; updateCameraConfig reads it to
     * decide whether the camera config sizes the buffers.
     */
    public static AtomicBoolean sCameraMode = new AtomicBoolean(true);

    public ICameraPreviewCallbackListener mExternalPreviewListener = null;
    public VenusDetectWrapper mStMobileWrapper = null;
    public boolean mIsCamera = false;

    /**
     * what codes for the detect-thread handler built in initialize.
     */
    private static final int MSG_DETECT_SERVICE = 99;
    private static final int MSG_VIDEORECORD_FRAME = 100;
    private static final int MSG_DETECT_EXECUTE = 103;
    private static final int MSG_DETECT_RELEASE = 104;
    private static final int MSG_DETECT_CLEAR = 105;
    private static final int MSG_DETECT_PAUSE = 106;

    /**
     * Creates the instance and starts its detect thread on first call. A null cxt while no
     * instance exists returns null and creates nothing.
     */
    public static STMobileDetector getCameraInstance(Context cxt) {
        if (sCameraInstance == null) {
            synchronized (STMobileDetector.class) {
                if (sCameraInstance == null && cxt != null) {
                    sCameraInstance = new STMobileDetector(cxt, true);
                    sCameraInstance.initialize();
                }
            }
        }
        return sCameraInstance;
    }

    /**
     * Affects both instances, since sCameraMode is static; it takes effect at the next
     * updateCameraConfig call.
     */
    public static void disableCameraMode() {
        sCameraMode.set(false);
        Logger.info(TAG, "enableSTMobilePlayerMode false.");
    }

    public static void enableCameraMode() {
        sCameraMode.set(true);
        Logger.info(TAG, "enableSTMobileCameraMode true.");
    }


    /**
     * Same double-checked pattern as getCameraInstance, building an instance with isCamera false
     * so getStMobileInstance hands out the player ResourceHelper.
     */
    public static STMobileDetector getPlayerInstance(Context cxt) {
        if (sPlayerInstance == null) {
            synchronized (STMobileDetector.class) {
                if (sPlayerInstance == null) {
                    sPlayerInstance = new STMobileDetector(cxt, false);
                    sPlayerInstance.initialize();
                }
            }
        }
        return sPlayerInstance;
    }

    /**
     * checkStMobileSupport runs here, before initialize, because initialize reads
     * mStMobileAvailable to decide whether to queue the service start.
     */
    public STMobileDetector(Context cxt, boolean isCamera) {
        this.mAppContext = cxt.getApplicationContext();
        mIsCamera = isCamera;
        mStMobileWrapper = new VenusDetectWrapper(cxt);
        checkStMobileSupport();
    }

    /**
     * Availability is decided only by whether the named class can be loaded, and the result stays
     * fixed for the instance's lifetime.
     */
    public final void checkStMobileSupport() {
        try {
            Class.forName("com.sensetime.stmobile.STMobileHumanActionNative");
            mStMobileAvailable = true;
        } catch (ClassNotFoundException e) {
            Logger.warn(TAG, "STMobile is invalid. " + e.toString());
            mStMobileAvailable = false;
        }
    }

    public boolean isStickerEnabled() {
        return mStickerEnabled;
    }

    public boolean isGestureEnabled() {
        return mGestureEnabled;
    }

    public void setUseDirection(boolean bUseDir) {
        mUseDirection.set(bUseDir);
    }

    public boolean isFaceEnabled() {
        return mFaceEnabled;
    }

    public boolean isBodyDetectEnabled() {
        return mBodyDetectEnabled;
    }

    public void setExternalPreviewCallbackListener(ICameraPreviewCallbackListener callback) {
        Logger.info(TAG, "setExternalPreviewCallbackListener " + callback);
        mExternalPreviewListener = callback;
    }

    /**
     * Reads the GPU setting once, so later SdkConfig changes do not reach this instance. It then
     * starts the detect thread and builds the handler whose messages drive ResourceHelper and
     * dispatchFrame.
     */
    public final void initialize() {
        mGpuEnabled = SdkConfig.getInstance().isGpuDetectEnabled();

        mDetectThread = new HandlerThread("DetectThread");
        mDetectThread.start();

        mHandler = new Handler(mDetectThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each message is handled under mStateLock, so backend work on the detect thread
                // never overlaps dispatchDetection, drawOverlay, returnResult or getFrameResult on
                // other threads.
                synchronized (mStateLock) {
                    switch (msg.what) {
                        case MSG_DETECT_SERVICE:
                            if (mStMobileAvailable) {
                                getStMobileInstance().startDetectService();
                            }
                            break;
                        case MSG_VIDEORECORD_FRAME:
                            onFrameMessage(msg);
                            break;
                        case MSG_DETECT_EXECUTE:
                            if (mStMobileAvailable) {
                                getStMobileInstance().executeDetect();
                            } else {
                                // do nothing
                            }
                            break;
                        case MSG_DETECT_RELEASE:
                            // msg.obj must be an Integer; null or another type throws on the
                            // unboxing cast.
                            int window = (Integer) msg.obj;
                            if (mStMobileAvailable) {
                                getStMobileInstance().releaseDetect(window);
                            } else {
                                // do nothing
                            }
                            break;
                        case MSG_DETECT_CLEAR:
                            if (mStMobileAvailable) {
                                getStMobileInstance().clearDetect();
                            } else {
                                // do nothing
                            }
                            break;
                        // After pausing, control falls into default, which only breaks, so the
                        // fall-through adds nothing.
                        case MSG_DETECT_PAUSE:
                            if (mStMobileAvailable) {
                                getStMobileInstance().pauseDetect();
                            } else {
                                // do nothing
                            }
                        default:
                            break;
                    }
                }
            }
        };

        // Sent at the front of the queue so the service starts before any frame or execute message
        // already queued; this happens only in GPU mode.
        if (mGpuEnabled && mStMobileAvailable) {
            Message msg = mHandler.obtainMessage(MSG_DETECT_SERVICE);
            mHandler.sendMessageAtFrontOfQueue(msg);
        }
        // Set last, so frames that arrive while the thread and handler are being built are
        // rejected.
        mInitialized.set(true);
    }

    /**
     * Drops pending frame messages so the execute request is not queued behind stale frames. In
     * non-GPU mode it also resets the wrapper's detect state right away, on the calling thread.
     */
    public void scheduleDetect() {
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(MSG_VIDEORECORD_FRAME);
        Message msg = mHandler.obtainMessage(MSG_DETECT_EXECUTE);
        mHandler.sendMessage(msg);
        if(!mGpuEnabled){
            mStMobileWrapper.resetDetectState();
        }
    }

    /**
     * Nulls both buffers under the lock, so the next dispatchFrame finds no input and returns
     * without detecting; queued frame messages are replaced by a pause request.
     */
    public void clearBuffers() {
        synchronized (mBufferLock) {
            mInputBuffer = null;
            mProcessBuffer = null;
            if (mHandler != null) {
                mHandler.removeMessages(MSG_VIDEORECORD_FRAME);
                Message msg = mHandler.obtainMessage(MSG_DETECT_PAUSE);
                mHandler.sendMessage(msg);
            }
        }
        if(!mGpuEnabled){
            mStMobileWrapper.resetDetectState();
        }
    }

    /**
     * Bundle getters return false, 0 and 0.0f for missing keys, so a message without extras is
     * treated as upright with no direction sensing.
     */
    public final void onFrameMessage(Message message) {
        boolean bUseDirection = message.getData().getBoolean("useDirection");
        dispatchFrame(message.getData().getLong("pts"), bUseDirection, message.getData().getFloat("rotateAngle"));
    }

    /**
     * Returns the camera or player ResourceHelper singleton to match mIsCamera, or null when
     * STMobile is unavailable.
     */
    public final ResourceHelper getStMobileInstance() {
        if (!mStMobileAvailable) {
            return null;
        }
        if(mIsCamera) {
            return ResourceHelper.getCameraInstance(mAppContext);
        }else{
            return ResourceHelper.getPlayerInstance(mAppContext);
        }
    }

    public void updateCameraConfig(CameraInfo config) {
        synchronized (mCameraConfigLock) {
            // updateImageSize takes mCameraConfigLock again inside this block, which works because
            // Java monitors are reentrant.
            mCameraConfig = new CameraInfo(config);
            // Sizes this instance. In camera mode, once it has a config, that config's width and
            // height replace 720x1280.
            updateImageSize(sCameraMode.get(), 720, 1280);
        }
    }

    /**
     * In camera mode the width and height arguments are overridden by the camera config when one
     * is set. An unchanged size returns early, so a format change at the same size does not
     * reallocate; dispatchDetection and onPreviewFrame resize for that case themselves.
     */
    public final void updateImageSize(boolean bCameraModel, int width, int height) {
        if (bCameraModel) {
            synchronized (mCameraConfigLock) {
                if (mCameraConfig != null) {
                    width = mCameraConfig.width;
                    height = mCameraConfig.height;
                }
            }
        }
        if (mImageWidth == width && mImageHeight == height) {
            return;
        }

        synchronized (mBufferLock) {
            mImageWidth = width;
            mImageHeight = height;
            Logger.debug(this, "bCameraModel " + bCameraModel + " [face] mImageWidth: " + mImageWidth + " ,mImageHeight: " + mImageHeight);
            // Example at 1280x720: NV21 gets 1,382,400 bytes for each buffer; gray gets 921,600
            // for input and 2,764,800 for the three-plane process buffer; YUV skip-one gets
            // 1,843,200 each. An unknown camera format leaves both buffers as they were.
            if (bCameraModel) {
                if (mPreviewFormat == CameraDataFormat.CameraDataNV21) {
                    mInputBuffer = new byte[mImageWidth * mImageHeight * 3 / 2];
                    mProcessBuffer = new byte[mImageWidth * mImageHeight * 3 / 2];
                } else if (mPreviewFormat == CameraDataFormat.CameraDataGray8) {
                    mInputBuffer = new byte[mImageWidth * mImageHeight];
                    mProcessBuffer = new byte[mImageWidth * mImageHeight * 3];
                } else if (mPreviewFormat == CameraDataFormat.CameraDataYUV_888_Skip1) {
                    mInputBuffer = new byte[mImageWidth * mImageHeight * 2];
                    mProcessBuffer = new byte[mImageWidth * mImageHeight * 2];
                }
            } else {
                // Player frames are RGBA at four bytes per pixel, so 720x1280 gives 3,686,400
                // bytes each.
                mInputBuffer = new byte[mImageWidth * mImageHeight * 4];
                mProcessBuffer = new byte[mImageWidth * mImageHeight * 4];
            }
        }
    }

    /**
     * Camera-path detection on the caller's thread. First ResourceHelper processes mInputBuffer
     * under mStateLock. Then each enabled wrapper detector reads mProcessBuffer, which is
     * refreshed from the input here.
     */
    public void dispatchDetection() {
        synchronized (mStateLock) {
            if (mStMobileAvailable &&
                    (!mGpuEnabled || getStMobileInstance().isDataReady())) {
                boolean bLower2Point = getStMobileInstance().isLower2Point();
                if ((mFaceEnabled && mGpuEnabled) || bLower2Point) {
                    getStMobileInstance().processFrame(true, 0, mCameraConfig, mInputBuffer, mImageWidth, mImageHeight, mPreviewFormat);
                }
            }
        }

        // Wrapper detection runs if any wrapper-side feature is on; face detection belongs here
        // only in non-GPU mode.
        if (mBodyDetectEnabled || mStickerEnabled || (mFaceEnabled && !mGpuEnabled) || mGestureEnabled) {
            // 7 is passed for NV21 data, 9 for gray data expanded to three planes
            int srcImageFormat = 7;
            synchronized (mBufferLock) {
                int length = mImageHeight * mImageWidth;
                if (mPreviewFormat == CameraDataFormat.CameraDataNV21) {
                    // The process buffer is resized to match the current size, and a mismatched
                    // input, such as one sized before a size change, skips every wrapper detector
                    // for this frame.
                    if (mProcessBuffer == null || mProcessBuffer.length != length * 3 / 2) {
                        mProcessBuffer = new byte[length * 3 / 2];
                    }
                    if (mInputBuffer == null || mProcessBuffer.length != mInputBuffer.length) {
                        return;
                    }
                    System.arraycopy(mInputBuffer, 0, mProcessBuffer, 0, mInputBuffer.length);
                } else if (mPreviewFormat == CameraDataFormat.CameraDataGray8) {
                    // The single gray plane is copied three times in a row; at 640x480 the plane
                    // is 307,200 bytes, placed at offsets 0, 307,200 and 614,400 in a 921,600-byte
                    // buffer.
                    srcImageFormat = 9;
                    if (mProcessBuffer == null || mProcessBuffer.length != length * 3) {
                        mProcessBuffer = new byte[length * 3];
                    }
                    if (mInputBuffer == null || mProcessBuffer.length != mInputBuffer.length * 3) {
                        return;
                    }
                    System.arraycopy(mInputBuffer, 0, mProcessBuffer, 0, mInputBuffer.length);
                    System.arraycopy(mInputBuffer, 0, mProcessBuffer, length, mInputBuffer.length);
                    System.arraycopy(mInputBuffer, 0, mProcessBuffer, length * 2, mInputBuffer.length);
                } else if (mPreviewFormat == CameraDataFormat.CameraDataYUV_888_Skip1) {
                    // not converted here
                }
            }

            // Face, body, sticker and gesture detectors all receive the same process buffer and
            // srcImageFormat; YUV skip-one data keeps format 7 and whatever mProcessBuffer holds.
            if (mFaceEnabled) {
                boolean bIsCamera = false;
                if (mIsCamera) {
                    bIsCamera = true;
                }
                mStMobileWrapper.detectFace(mProcessBuffer, mImageWidth, mImageHeight, mCameraConfig, bIsCamera ? 1 : 0, srcImageFormat, 0);
            }

            if (mBodyDetectEnabled) {
                mStMobileWrapper.detectBody(mProcessBuffer, mImageWidth, mImageHeight, srcImageFormat, mCameraConfig);
            }

            if (mStickerEnabled) {
                mStMobileWrapper.detectSticker(mProcessBuffer, mImageWidth, mImageHeight, srcImageFormat, mCameraConfig);
            }

            if (mGestureEnabled) {
                mStMobileWrapper.detectGesture(mProcessBuffer, mImageWidth, mImageHeight, srcImageFormat, mCameraConfig);
            }
        }
    }

    /**
     * Delegates drawing to ResourceHelper under mStateLock and draws nothing when STMobile is
     * unavailable.
     */
    public void drawOverlay(int screenWidth, int screenHeight, Canvas canvas, Paint paint) {
        synchronized (mStateLock) {
            if (mStMobileAvailable) {
                getStMobileInstance().drawResult(screenWidth, screenHeight, canvas, paint);
            }
        }
    }

    /**
     * Gives the result back to ResourceHelper; in non-GPU mode it also resets the wrapper's detect
     * state.
     */
    public void returnResult(FacePointResult result) {
        synchronized (mStateLock) {
            if (mStMobileAvailable) {
                getStMobileInstance().returnResult(result);
            }
        }
        if(!mGpuEnabled){
            mStMobileWrapper.resetDetectState();
        }
    }

    /**
     * Starts from ResourceHelper's result, which may be null. In non-GPU face mode it overwrites
     * the face fields with wrapper data, and with gestures on it fills the gesture fields too.
     * Arrays are reused when counts match.
     */
    public FacePointResult getFrameResult() {
        FacePointResult result = null;
        synchronized (mStateLock) {
            if (mStMobileAvailable) {
                result = getStMobileInstance().getResult();
            }
        }

        if (mFaceEnabled && !mGpuEnabled) {
            if (result == null) {
                result = new FacePointResult();
            }

            if (result.frameData == null) {
                result.frameData = new OF_FrameData();
            }
            Venus.VN_FaceFrameDataArr faceFrameDataArr = mStMobileWrapper.getFaceFrameDataArr();
            // With no faces the count is zeroed and the frame-data face array dropped, but
            // facePoints and faceRects keep their old contents.
            if (faceFrameDataArr == null || faceFrameDataArr.faceCount <= 0) {
                result.faceCount = 0;
                if (result.frameData != null) {
                    result.frameData.faceFrameDataArr = null;
                }
            } else {
                // The row width comes from the first face's landmark count times two, for x and y;
                // for example, 100 landmarks give 200 floats per face.
                if (faceFrameDataArr.faceCount != result.faceCount || result.facePoints == null) {
                    result.facePoints = new float[faceFrameDataArr.faceCount][faceFrameDataArr.faceItemArr[0].faceLandmarksNum * 2];
                }

                if (faceFrameDataArr.faceCount != result.faceCount || result.faceRects == null) {
                    result.faceRects = new float[faceFrameDataArr.faceCount][4];
                }

                if (faceFrameDataArr.faceCount != result.faceCount || result.frameData.faceFrameDataArr == null) {
                    result.frameData.faceFrameDataArr = new OF_FaceFrameData[faceFrameDataArr.faceCount];
                    for (int i = 0; i < faceFrameDataArr.faceCount; i++) {
                        result.frameData.faceFrameDataArr[i] = new OF_FaceFrameData();
                    }
                }

                // Updated only after the three allocation checks, because they compare the new
                // count against the previous one.
                result.faceCount = faceFrameDataArr.faceCount;
                for (int i = 0; i < faceFrameDataArr.faceCount; i++) {
                    System.arraycopy(faceFrameDataArr.faceItemArr[i].facePoints, 0, result.facePoints[i], 0, faceFrameDataArr.faceItemArr[i].facePoints.length);
                    System.arraycopy(faceFrameDataArr.faceItemArr[i].faceRect, 0, result.faceRects[i], 0, result.faceRects[i].length);
                }

                for (int i = 0; i < faceFrameDataArr.faceCount; i++) {
                    // clone gives frameData its own point arrays, separate from the facePoints
                    // rows copied above.
                    result.frameData.faceFrameDataArr[i].facePoints = faceFrameDataArr.faceItemArr[i].facePoints.clone();
                    result.frameData.faceFrameDataArr[i].score = faceFrameDataArr.faceItemArr[i].scores;
                }
            }
        }

        if (mGestureEnabled) {
            if (result == null) {
                result = new FacePointResult();
            }
            if (result.frameData == null) {
                result.frameData = new OF_FrameData();
            }
            Venus.VN_GestureFrameDataArr gestureFrameDataArr = mStMobileWrapper.getGestureFrameDataArr();
            // With no gestures, gestureCount and the previous gesture array are left unchanged.
            if (gestureFrameDataArr == null || gestureFrameDataArr.count <= 0) {
                // do nothing
            } else {
                // Reallocated only when the count changes; existing entries are reused, and only
                // null slots get new objects.
                if (gestureFrameDataArr.count != result.gestureCount || result.frameData.gestureFrameDataArr == null) {
                    result.frameData.gestureFrameDataArr = new OF_GestureFrameData[gestureFrameDataArr.count];
                }
                for (int idx = 0; idx < gestureFrameDataArr.count; ++idx) {
                    if ((result.frameData.gestureFrameDataArr)[idx] == null) {
                        (result.frameData.gestureFrameDataArr)[idx] = new OF_GestureFrameData();
                    }

                    (result.frameData.gestureFrameDataArr)[idx].type = gestureFrameDataArr.arr[idx].type;
                    (result.frameData.gestureFrameDataArr)[idx].x = gestureFrameDataArr.arr[idx].x;
                    (result.frameData.gestureFrameDataArr)[idx].y = gestureFrameDataArr.arr[idx].y;
                    (result.frameData.gestureFrameDataArr)[idx].width = gestureFrameDataArr.arr[idx].width;
                    (result.frameData.gestureFrameDataArr)[idx].height = gestureFrameDataArr.arr[idx].height;
                    Logger.info(TAG, "Gesture Rect: (" + result.frameData.gestureFrameDataArr[idx].x + ", "
                            + result.frameData.gestureFrameDataArr[idx].y + ", "
                            + result.frameData.gestureFrameDataArr[idx].width + ", "
                            + result.frameData.gestureFrameDataArr[idx].height + ")");
                }
                // Set after the loop, since the reallocation check above compares against the
                // previous count.
                result.gestureCount = gestureFrameDataArr.count;
            }
        }
        return result;
    }

    /**
     * The callback runs while mBufferLock is held and receives a ByteBuffer that wraps
     * mInputBuffer without copying, so frames cannot overwrite it during the callback. The width
     * and height parameters are passed through, and nothing is sent if no frame is buffered.
     */
    public void copyFrameTo(int width, int height, FrameReader.FrameDataCallback dst) {
        synchronized (mBufferLock) {
            if (mInputBuffer != null) {
                dst.onFrameData(height, width, height, width, ByteBuffer.wrap(mInputBuffer));
            }
        }
    }

    /**
     * Camera-path intake. The format is stored first because updateImageSize sizes buffers from
     * it, and 0x0 is passed so the camera config supplies the size; with no config the size
     * becomes 0x0 and any non-empty frame is rejected.
     */
    public void onPreviewFrame(byte[] imgData, CameraDataFormat dataFormat) {
        if (imgData == null) {
            Logger.error(TAG, "[face] onPreviewFrame data=null || camera= null");
            return;
        }
        mPreviewFormat = dataFormat;
        updateImageSize(true, 0, 0);
        int dstlength = 0;
        // The frame must match the expected byte count exactly; for example, 1280x720 NV21 must be
        // 1,382,400 bytes. Unknown formats return silently.
        if (mPreviewFormat == CameraDataFormat.CameraDataNV21) {
            dstlength = mImageWidth * mImageHeight * 3 / 2;
            if (imgData.length != dstlength) {
                Logger.error(TAG, "[face] onPreviewFrame data.length error! length: " + imgData.length);
                return;
            }
        } else if (mPreviewFormat == CameraDataFormat.CameraDataGray8) {
            dstlength = mImageWidth * mImageHeight;
            if (imgData.length != dstlength) {
                Logger.error(TAG, "[face] onPreviewFrame data.length error! length: " + imgData.length);
                return;
            }
        } else if (mPreviewFormat == CameraDataFormat.CameraDataYUV_888_Skip1) {
            dstlength = mImageWidth * mImageHeight * 2;
            if (imgData.length != dstlength) {
                Logger.error(TAG, "[face] onPreviewFrame data.length error! length: " + imgData.length);
                return;
            }
        } else {
            return;
        }
        synchronized (mBufferLock) {
            if (mInputBuffer == null || mInputBuffer.length != dstlength) {
                mInputBuffer = new byte[dstlength];
            }
            if (mInputBuffer != null) {
                System.arraycopy(imgData, 0, mInputBuffer, 0, imgData.length);
            }
        }
    }

    /**
     * Same as the full overload with a rotation angle of 0.
     */
    public boolean onVideoFrame(byte[] imgData, int height, int width, boolean hasProgressUpdate, long pts, boolean bUseDirection) {
        return onVideoFrame(imgData, height, width, hasProgressUpdate, pts, bUseDirection, 0);
    }

    /**
     * Video-path intake: the frame is checked as RGBA (height*width*4 bytes), copied into
     * mInputBuffer, and posted to the detect thread. With hasProgressUpdate the caller is blocked
     * until that frame is processed or two seconds pass, and true is returned even on timeout.
     */
    public boolean onVideoFrame(byte[] imgData, int height, int width, boolean hasProgressUpdate, long pts, boolean bUseDirection, float rotateAngle) {
        if (!mInitialized.get()) {
            Logger.error(TAG, "onVideoFrame before STMobile init, just return");
            return false;
        }
        if (imgData == null) {
            Logger.error(TAG, "[face] onVideoFrame data=null");
            return false;
        } else if (imgData.length != height * width * 4) {
            Logger.error(TAG, "[face] onVideoFrame data.length error! length: " + imgData.length);
            return false;
        }

        // Passes height into the width slot and width into the height slot, so mImageWidth takes
        // the height argument; buffer byte sizes are the same either way.
        updateImageSize(false, height, width);
        synchronized (mBufferLock) {
            if (mInputBuffer == null || mInputBuffer.length != mImageHeight * mImageWidth * 4) {
                mInputBuffer = new byte[mImageWidth * mImageHeight * 4];
            }
            System.arraycopy(imgData, 0, mInputBuffer, 0, imgData.length);
        }

        // Set before the message is posted so that a notify from the detect thread cannot happen
        // before the flag exists.
        if (hasProgressUpdate) {
            mWaitingFrame.set(true);
        }

        if (mHandler != null) {
            // Replaces any pending frame message, so only the newest frame is queued; its pixels
            // are already in mInputBuffer.
            mHandler.removeMessages(MSG_VIDEORECORD_FRAME);
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            msg.what = MSG_VIDEORECORD_FRAME;
            bundle.putBoolean("bYUVData", false);
            bundle.putLong("pts", pts);
            bundle.putBoolean("useDirection", bUseDirection);
            bundle.putFloat("rotateAngle", rotateAngle);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        if (hasProgressUpdate) {
            synchronized (mWaitLock) {
                try {
                    Logger.info(TAG, "onVideoFrame wait begin");
                    // Checked under mWaitLock, so if dispatchFrame has already cleared the flag
                    // the caller skips waiting. An interrupt is logged and swallowed, and the
                    // thread's interrupt status stays cleared.
                    if (mWaitingFrame.get()) {
                        mWaitLock.wait(2000);
                    }
                    Logger.info(TAG, "onVideoFrame wait end");
                } catch (InterruptedException e) {
                    Logger.error(TAG, "onVideoFrame:" + e.getMessage());
                }
            }
        }

        return true;
    }

    /**
     * Runs on the detect thread for video frames. A missing or mismatched input returns before the
     * notify at the end, so a waiting onVideoFrame caller then wakes only when its two-second wait
     * expires.
     */
    public final void dispatchFrame(long pts, boolean useDirection, float rotateAngle) {
        if (!mInitialized.get()) {
            return;
        }
        synchronized (mBufferLock) {
            if (mProcessBuffer == null || mProcessBuffer.length != mImageHeight * mImageWidth * 4) {
                mProcessBuffer = new byte[mImageWidth * mImageHeight * 4];
            }
            if (mInputBuffer == null || mProcessBuffer.length != mInputBuffer.length) {
                return;
            }
            System.arraycopy(mInputBuffer, 0, mProcessBuffer, 0, mInputBuffer.length);
        }

        // direction: 0 vertical, 1 rotated 90, 2 rotated 180, 3 rotated 270
        int dir = 0;
        // Accelerometer values are remapped 0→3, 1→0, 2→1, 3→2; any other value passes through
        // unchanged.
        if (useDirection) {
            int current = Accelerometer.getDirection();
            dir = current;
            if (current == 0) {
                dir = 3;
            } else if (current == 2) {
                dir = 1;
            } else if (current == 1) {
                dir = 0;
            } else if (current == 3) {
                dir = 2;
            }
        } else {
            // Exact float comparison: only 0, 90, 180 and 270 are matched, and any other angle,
            // such as 45, leaves dir at 0.
            if (Float.compare(rotateAngle, 0) == 0) {
                dir = 0;
            } else if (Float.compare(rotateAngle, 90) == 0) {
                dir = 1;
            } else if (Float.compare(rotateAngle, 180) == 0) {
                dir = 2;
            } else if (Float.compare(rotateAngle, 270) == 0) {
                dir = 3;
            }
        }

        if (mStMobileAvailable) {
            boolean bLower2Point = getStMobileInstance().isLower2Point();
            if ((mFaceEnabled && mGpuEnabled) || bLower2Point) {
                // Unlike dispatchDetection, this passes the process buffer, the computed direction
                // and an RGBA format.
                getStMobileInstance().processFrame(false, dir, mCameraConfig, mProcessBuffer, mImageWidth, mImageHeight, CameraDataFormat.CameraDataRGBA8888);
            }
        }

        if (mFaceEnabled && !mGpuEnabled) {
            boolean isCamera = false;
            if (mIsCamera) {
                isCamera = true;
            }
            // dir is mapped 0→0, 1→1, 2→4, 3→2 for the wrapper's face detector.
            int useForeground = 0;
            if (dir == 0) {
                useForeground = 0;
            } else if (dir == 1) {
                useForeground = 1;
            } else if (dir == 2) {
                useForeground = 4;
            } else if (dir == 3) {
                useForeground = 2;
            }
            // 4 is passed for RGBA data
            mStMobileWrapper.detectFace(mProcessBuffer, mImageWidth, mImageHeight, mCameraConfig, isCamera ? 1 : 0, 4, useForeground);
        }

        // The camera instance drops both buffers after each video frame, so the next frame
        // reallocates them; the player instance keeps them for reuse.
        if (mIsCamera) {
            synchronized (mBufferLock) {
                mInputBuffer = null;
                mProcessBuffer = null;
            }
        }

        // Wakes onVideoFrame only after detection has run, which is what the caller is waiting
        // for.
        synchronized (mWaitLock) {
            if (mWaitingFrame.get()) {
                Logger.info(TAG, "onVideoFrame notify");
                mWaitingFrame.set(false);
                mWaitLock.notify();
            }
        }
    }

    /**
     * stopGestureDetect is called only on a true-to-false change, so repeated disables do not call
     * it again.
     */
    public void setGestureEnabled(boolean enabled) {
        if (mGestureEnabled && !enabled) {
            mStMobileWrapper.stopGestureDetect();
        }
        mGestureEnabled = enabled;
    }

    /**
     * Unlike the other setters, disabling face detection calls no stop method on the wrapper.
     */
    public void setFaceEnabled(boolean enabled) {
        mFaceEnabled = enabled;
    }

    public void setBodyDetectEnabled(boolean enabled) {
        if (mBodyDetectEnabled && !enabled) {
            mStMobileWrapper.stopBodyDetect();
        }
        mBodyDetectEnabled = enabled;
    }

    public void setStickerEnabled(boolean enabled) {
        if (mStickerEnabled && !enabled) {
            mStMobileWrapper.stopStickerDetect();
        }
        mStickerEnabled = enabled;
    }

    /**
     * Always ready in non-GPU mode; in GPU mode it needs STMobile to be available and
     * ResourceHelper's data to be ready.
     */
    public boolean isDetectorReady() {
        synchronized (mStateLock) {
            return !mGpuEnabled || (mStMobileAvailable && getStMobileInstance().isDataReady());// data ready.
        }
    }

    /**
     * Pass-through to the wrapper with no locking here.
     */
    public Venus.VN_ImageData getFaceImageData() {
        return mStMobileWrapper.getFaceImageData();
    }

    public Venus.VN_ImageData getGestureImageData() {
        return mStMobileWrapper.getGestureImageData();
    }
}
