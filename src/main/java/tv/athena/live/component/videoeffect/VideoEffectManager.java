/*
 * Owns a face-detection consumer, created only when the config enables face recognition, and a
 * beauty consumer that is always created. Preview start and stop events drive both consumers under
 * a class-wide lock. register starts detection first, then hands its producer and a status
 * listener to the beauty consumer and starts it. Effect parameters go through consumeFaceEffect to
 * the beauty consumer, and face results reach observers through the detection consumer. After
 * destroy, each call here does nothing or logs a skip.
 */
package tv.athena.live.component.videoeffect;

import android.content.Context;

import androidx.lifecycle.Observer;

import com.dorvarex.girgir.framework.viewmodel.SafeLiveData;

import tv.athena.live.component.videoeffect.render.EffectRender;
import tv.athena.live.component.videoeffect.render.FaceDetectionResult;
import tv.athena.live.component.videoeffect.render.VideoEffectConfig;
import tv.athena.live.component.videoeffect.thunderbolt.FaceBeautyConsumer;
import tv.athena.live.component.videoeffect.thunderbolt.FaceDetectionConsumer;
import tv.athena.live.component.videoeffect.thunderbolt.beauty.IPreProcessListener;
import tv.athena.live.component.videoeffect.thunderbolt.util.LogWrapper;

/**
 * 美颜、美型特效
 */
public class VideoEffectManager {

    private static final String TAG = "VideoEffectManager";

    private FaceDetectionConsumer mFaceDetectionConsumer;

    private FaceBeautyConsumer mFaceBeautyConsumer;

    /**
     * 是否视频预览
     */
    private boolean isVideoPreview;

    /**
     * Holds the last face-point status from the listener below: status 1 posts true, status 2
     * posts false, and any other status leaves it unchanged.
     */
    private final SafeLiveData<Boolean> mHasFacePointInfo = new SafeLiveData<>();

    /**
     * Online Face 脸部识别回调
     */
    private final IPreProcessListener mOFPreProcessListener = new IPreProcessListener() {
        @Override
        public void onPreProcessStatus(int status) {
            if (1 == status) {
                mHasFacePointInfo.postValue(true);
            } else if (2 == status) {
                mHasFacePointInfo.postValue(false);
            }
        }

        @Override
        public void animationCallbackBlock(String status, int state, int progress) {

        }
    };

    public VideoEffectManager(Context context, VideoEffectConfig videoEffectConfig) {
        LogWrapper.i(TAG, "new VideoEffectManager()");
        // With recognition disabled the detection consumer stays null, so register gives the
        // beauty consumer a null producer and the observer methods do nothing.
        if (videoEffectConfig.isFaceRecognitionEnable()) {
            mFaceDetectionConsumer = new FaceDetectionConsumer(context, videoEffectConfig);
        }
        mFaceBeautyConsumer = new FaceBeautyConsumer(videoEffectConfig);
    }


    /**
     * 开始特效
     */
    private void register() {
        // If the flag is already true, the else branch stops both consumers, which clears the
        // flag. The recursive call then takes this branch, so the recursion is only one level
        // deep.
        if (!isVideoPreview) {
            LogWrapper.i(TAG, "=== register ===");
            isVideoPreview = true;
            if (mFaceDetectionConsumer != null) {
                mFaceDetectionConsumer.start();
            }

            if (mFaceBeautyConsumer != null) {
                // Producer and listener are set before start() so that the new filter built inside
                // start receives them.
                mFaceBeautyConsumer.setFaceDetectionProducer(mFaceDetectionConsumer != null ? mFaceDetectionConsumer.getFaceDetectionProducer() : null);
                mFaceBeautyConsumer.setVideoEffectListener(mOFPreProcessListener);
                mFaceBeautyConsumer.start();
            }
        } else {
            LogWrapper.w(TAG, "Error ****** Lost unRegister *******");
            unRegister();
            register();
        }
    }

    /**
     * 停止特效
     */
    private void unRegister() {
        LogWrapper.i(TAG, "=== unRegister ===");
        isVideoPreview = false;
        if (mFaceDetectionConsumer != null) {
            mFaceDetectionConsumer.stop();
        }

        if (mFaceBeautyConsumer != null) {
            mFaceBeautyConsumer.stop();
        }
    }

    /**
     * 消费者，特效消费者
     *
     * @param effectRender EffectRender
     */
    public void consumeFaceEffect(EffectRender effectRender) {
        if (mFaceBeautyConsumer != null) {
            mFaceBeautyConsumer.consume(effectRender);
        } else {
            LogWrapper.w(TAG, "Ignore consumeFaceEffect: " + effectRender);
        }
    }

    /**
     * The beauty consumer is unhooked from the detection producer and listener before detection is
     * destroyed, so it keeps no reference to the wrapper that detection then releases. Both fields
     * become null, so later calls skip them.
     */
    public void destroy() {
        if (this.mFaceBeautyConsumer != null) {
            mFaceBeautyConsumer.setFaceDetectionProducer(null);
            mFaceBeautyConsumer.setVideoEffectListener(null);
            mFaceBeautyConsumer.destroy();
            mFaceBeautyConsumer = null;
        }

        if (this.mFaceDetectionConsumer != null) {
            mFaceDetectionConsumer.destroy();
            mFaceDetectionConsumer = null;
        }

        isVideoPreview = false;
    }

    public void observeFaceFrameData(Observer<FaceDetectionResult> observer) {
        if (mFaceDetectionConsumer != null) {
            mFaceDetectionConsumer.observeFaceFrameData(observer);
        }
    }

    public void onStartPreview() {
        LogWrapper.i(TAG, "********** Preview.onStart() **********");
        // Locking on the FaceBeautyConsumer class object serialises register and unRegister across
        // every manager in the process, not just this instance.
        synchronized (FaceBeautyConsumer.class) {
            register();
        }
    }

    public void onStopPreview() {
        LogWrapper.i(TAG, "********** Preview.onStop() **********");
        synchronized (FaceBeautyConsumer.class) {
            unRegister();
        }
    }

    public void removeObserveFaceFrameData(Observer<FaceDetectionResult> observer) {
        if (mFaceDetectionConsumer != null) {
            mFaceDetectionConsumer.removeObserveFaceFrameData(observer);
        }
    }
}
