/*
 * Applies effect parameters to a GPU beauty filter that it creates on start and registers as
 * ThunderManager's texture observer. consume writes an EffectRender into the current filter. If no
 * filter exists yet, the render is cached and replayed on the main thread right after the next
 * start. The detection producer and status listener are stored so each new filter gets them, and
 * are pushed to a live filter at once. stop drops the filter, the cache and any pending replay, so
 * parameters applied before a stop do not carry into the next start.
 */
package tv.athena.live.component.videoeffect.thunderbolt;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.duowan.voice.zeus.ThunderManager;

import java.util.HashMap;

import tv.athena.live.component.videoeffect.render.EffectRender;
import tv.athena.live.component.videoeffect.render.VideoEffectConfig;
import tv.athena.live.component.videoeffect.thunderbolt.beauty.GPUImageBeautyOrangeFilter;
import tv.athena.live.component.videoeffect.thunderbolt.beauty.IPreProcessListener;
import tv.athena.live.component.videoeffect.thunderbolt.face.FaceDetectionProducer;
import tv.athena.live.component.videoeffect.thunderbolt.util.LogWrapper;

/**
 *  <ul>
 *      <li>消费 {@link EffectRender}，更新 {@link GPUImageBeautyOrangeFilter} 的参数</li>
 *      <li>注册 {@link GPUImageBeautyOrangeFilter} 给 {@link ThunderManager}</li>
 *  </ul>
 */
public class FaceBeautyConsumer {

    public static final String TAG = "FaceBeautyConsumer";

    private GPUImageBeautyOrangeFilter mGpuBeauty;

    private EffectRender mCacheThunderRender;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private FaceDetectionProducer mFaceDetectionProducer;

    private IPreProcessListener mPreProcessListener;

    /**
     * Rechecks both fields because stop may have cleared them between posting and running.
     */
    private final Runnable delayPerformCacheThunderRender = new Runnable() {
        @Override
        public void run() {
            if (null != mCacheThunderRender && null != mGpuBeauty) {
                consume(mCacheThunderRender);
            }
        }
    };

    private VideoEffectConfig mVideoEffectConfig;


    public FaceBeautyConsumer(@NonNull VideoEffectConfig videoEffectConfig) {
        this.mVideoEffectConfig = videoEffectConfig;
    }

    /**
     * 更新 GPUImageBeautyOrangeFilter 数据
     * @param thunderRender 特效参数，为 null 时重置所有参数
     */
    public void consume(EffectRender thunderRender) {
        try {
            // With no filter (before start or after stop) the render is only remembered, and a
            // later call replaces it, so only the latest render is replayed; passing null clears
            // the cache.
            if (null == mGpuBeauty) {
                LogWrapper.i(TAG, "GpuBeauty null");
                mCacheThunderRender = thunderRender;
                return;
            }

            // A null render resets every effect on the live filter to empty or zero and leaves the
            // cache unchanged.
            if (null == thunderRender) {
                mGpuBeauty.setStickerDirPath(null);
                mGpuBeauty.setLookupTable("");
                mGpuBeauty.setBeautyParam(0);
                mGpuBeauty.setLookUpTableParam(0);
                mGpuBeauty.setWitnessEffectParam(0);
                mGpuBeauty.setBeauty5EffectParam(0);
                mGpuBeauty.setFaceLiftValue(null);
                mGpuBeauty.setFaceLiftValueOpt(null);
                mGpuBeauty.setBeauty6EffectParam(0);
                LogWrapper.i(TAG, "consume null param");
                return;
            }

            // 清除缓存的参数
            mCacheThunderRender = null;
            LogWrapper.i(TAG, "consume->" + thunderRender);
            // A path of "invalid" or a strength of -1 keeps the filter's current value. For
            // example, a render with only beautyParam = 60 and everything else invalid or -1
            // changes only that one setting.
            if (!"invalid".equals(thunderRender.stickerDirPath)) {
                mGpuBeauty.setStickerDirPath(thunderRender.stickerDirPath);
            }

            if (!"invalid".equals(thunderRender.beauty5EffectPath)) {
                mGpuBeauty.setBeauty5Effect(thunderRender.beauty5EffectPath);
            }
            if (thunderRender.beauty5EffectParam != -1) {
                mGpuBeauty.setBeauty5EffectParam(thunderRender.beauty5EffectParam);
            }
            if (thunderRender.beauty6EffectParam != -1) {
                mGpuBeauty.setBeauty6EffectParam(thunderRender.beauty6EffectParam);
            }
            if (!"invalid".equals(thunderRender.lookupTablePath)) {
                mGpuBeauty.setLookupTable(thunderRender.lookupTablePath);
            }
            if (thunderRender.lookupTableParam != -1) {
                mGpuBeauty.setLookUpTableParam(thunderRender.lookupTableParam);
            }
            if (!"invalid".equals(thunderRender.witnessEffectPath)) {
                mGpuBeauty.setWitnessEffect(thunderRender.witnessEffectPath);
            }
            if (thunderRender.witnessEffectParam != -1) {
                mGpuBeauty.setWitnessEffectParam(thunderRender.witnessEffectParam);
            }
            if (thunderRender.beautyParam != -1) {
                mGpuBeauty.setBeautyParam(thunderRender.beautyParam);
            }
            // faceLiftValueOpt wins when both are set, and the plain value is used only when Opt
            // is null; if both are null, neither is touched.
            if (null != thunderRender.faceLiftValueOpt) {
                mGpuBeauty.setFaceLiftValueOpt(thunderRender.faceLiftValueOpt);
            } else if (null != thunderRender.faceLiftValue) {
                mGpuBeauty.setFaceLiftValue(thunderRender.faceLiftValue);
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so setters after a failing one are skipped and
            // the caller never sees the error.
            e.printStackTrace();
        }
    }


    public void destroy() {
        stop();
        LogWrapper.i(TAG, "*** FaceBeautyConsumer.destroy() ***");
    }

    public void setFaceDetectionProducer(FaceDetectionProducer faceDetectionProducer) {
        this.mFaceDetectionProducer = faceDetectionProducer;

        if (null != mGpuBeauty) {
            mGpuBeauty.setFaceDetectionProducer(mFaceDetectionProducer);
        }
    }

    public void setVideoEffectListener(IPreProcessListener iPreProcessListener) {
        this.mPreProcessListener = iPreProcessListener;
        if (null != mGpuBeauty) {
            mGpuBeauty.setListener(iPreProcessListener);
        }
    }

    /**
     * 初始化 GPUImageBeautyOrangeFilter 到  {@link ThunderManager} 中
     */
    public void start() {
        LogWrapper.i(TAG, "*** FaceBeautyConsumer.start() ***");
        // A fresh filter is built on every start, so the crop flag and performance level are read
        // from the config each time.
        mGpuBeauty = new GPUImageBeautyOrangeFilter();
        mGpuBeauty.setIsCropOF(mVideoEffectConfig.getIsCropOFVersion());
        mGpuBeauty.setPhonePerformanceLevel(mVideoEffectConfig.getPerformanceLevel());
        mGpuBeauty.setFaceDetectionProducer(mFaceDetectionProducer);
        mGpuBeauty.setListener(mPreProcessListener);
        ThunderManager.INSTANCE.registerVideoCaptureTextureObserver(mGpuBeauty);
        if (null != mCacheThunderRender) {
            // Zero delay still defers the replay to a later main-looper turn, after start has
            // returned.
            mHandler.postDelayed(delayPerformCacheThunderRender, 0);
        }
    }

    /**
     * 置空 {@link FaceBeautyConsumer#mGpuBeauty}, {@link ThunderManager}
     */
    public void stop() {
        LogWrapper.i(TAG, "*** FaceBeautyConsumer.stop() ***");
        // Null is registered in place of the filter before the reference is dropped.
        ThunderManager.INSTANCE.registerVideoCaptureTextureObserver(null);
        mGpuBeauty = null;
        mCacheThunderRender = null;
        mHandler.removeCallbacks(delayPerformCacheThunderRender);
    }
}
