/*
 * Prepares face-detection models and exposes the detector wrapper as the producer that the beauty
 * side reads. The constructor either passes an explicit path array to the wrapper and initialises
 * it at once, or copies a zipped model from assets into a versioned cache directory and unzips it
 * on an IO task. In the assets case the wrapper is initialised on the main thread, and only when
 * exactly seven .vnmodel files are found. start and stop set or clear ThunderManager's capture
 * observer, and destroy stops and deinitialises the wrapper.
 */
package tv.athena.live.component.videoeffect.thunderbolt;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.duowan.voice.zeus.ThunderManager;

import java.io.File;

import tv.athena.live.component.videoeffect.render.FaceDetectionResult;
import tv.athena.live.component.videoeffect.render.VideoEffectConfig;
import tv.athena.live.component.videoeffect.thunderbolt.beauty.AssetsFileHelper;
import tv.athena.live.component.videoeffect.thunderbolt.beauty.FileSnapshotHelper;
import tv.athena.live.component.videoeffect.thunderbolt.face.FaceDetectionProducer;
import tv.athena.live.component.videoeffect.thunderbolt.face.VenusMobileFaceDetectionWrapper;
import tv.athena.live.component.videoeffect.thunderbolt.util.LogWrapper;
import tv.athena.live.component.videoeffect.thunderbolt.util.UnzipFileUtil;
import tv.athena.util.taskexecutor.CoroutinesTask;
import tv.athena.util.AppContextHolder;

/**
 *  <ul>
 *      <li>拷贝 model 压缩包，并进行解压</li>
 *      <li>初始化 {@link VenusMobileFaceDetectionWrapper}</li>
 *  </ul>
 */
public class FaceDetectionConsumer {

    private VideoEffectConfig mVideoEffectConfig;

    public static final String TAG = "FaceDetectionConsumer";

    private VenusMobileFaceDetectionWrapper mFaceDetection;

    private Context mContext;

    public FaceDetectionConsumer(Context appContext, VideoEffectConfig videoEffectConfig) {
        // Only the application context is kept, so an Activity passed in is not retained by this
        // object.
        mContext = appContext.getApplicationContext();
        this.mVideoEffectConfig = videoEffectConfig;
        mFaceDetection = new VenusMobileFaceDetectionWrapper(mContext);
        // When the array is null and the assets path is empty or null, the wrapper is created but
        // never initialised here.
        if (videoEffectConfig.getFaceModeArray() != null) {
            initFaceModelFromGiving(videoEffectConfig);
        } else {
            if (!TextUtils.isEmpty(mVideoEffectConfig.getFaceModelInitFromAssetsPath())) {
                initFaceModelFromAssetsIfNeed(videoEffectConfig);
            }
        }
    }

    /** 递归删除目录下的所有文件及子目录下所有文件 */
    private static void deleteAllFiles(File root) {
        // Deletes depth-first because File.delete fails on a non-empty directory; delete results
        // are ignored. listFiles returns null for a plain file, so a file root is simply deleted.
        if (root == null || !root.exists()) {
            return;
        }
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹
                    deleteAllFiles(f);
                } else {
                    if (f.exists()) { // 判断是否存在
                        f.delete();
                    }
                }
            }
        }
        root.delete();
    }


    private static int extractNumber(final String str) {
        int num = 0;
        try {
            String result = str.replaceAll("[^\\d]", "");
            num = Integer.parseInt(result);
        } catch (Exception e) {
        }
        return num;
    }

    private void initFaceModelFromAssetsIfNeed(VideoEffectConfig videoEffectConfig) {
        // With the default version "v1.1" the directory is the cache dir plus
        // "/venusFaceData_v1.1", so a new version tag unpacks into a new directory instead of
        // reusing the old one.
        final String faceDataPath = AppContextHolder.appContext.getCacheDir().getPath() + "/venusFaceData_" + mVideoEffectConfig.getFaceModelInitVersion();
        CoroutinesTask<File[]> copyFaceModelTask = new CoroutinesTask<>(scope -> {
            // A matching snapshot marks an earlier completed unzip, so copying is skipped and only
            // the listing below runs.
            if (FileSnapshotHelper.checkSnapshot(faceDataPath)) {
                LogWrapper.i(TAG, "faceModeData {" + faceDataPath + "} is exist, ignore copy");
            } else {
                try {
                    // Anything left in the directory is removed before copying, so old files
                    // cannot mix with the new unzip.
                    deleteAllFiles(new File(faceDataPath)); // 删除已有的文件夹
                    final String assetsPath = mVideoEffectConfig.getFaceModelInitFromAssetsPath();
                    AssetsFileHelper.copyFilesFromAssets(mContext, assetsPath, faceDataPath);
                    // The copied zip keeps its file name: "facemodel/facemodel.zip" gives
                    // faceDataPath + "/facemodel.zip". A path without a slash gives lastIndexOf
                    // -1, so the whole string is used as the name.
                    String modelZipPath = faceDataPath + "/" + assetsPath.substring(assetsPath.lastIndexOf("/") + 1);
                    File faceModelZip = new File(modelZipPath);
                    if (!faceModelZip.exists()) {
                        LogWrapper.e(TAG, "FaceMode zip not exist: " + modelZipPath);
                        return null;
                    }
                    boolean unzipResult = UnzipFileUtil.unZip(modelZipPath, faceDataPath);
                    if (unzipResult) {
                        // The snapshot is written only after a successful unzip, so a failed run
                        // copies again on the next construction.
                        String fileStat = FileSnapshotHelper.createFileSnapshot(faceDataPath);
                        LogWrapper.i(TAG, "faceModeData copy end\n" + fileStat);
                    } else {
                        LogWrapper.e(TAG, "FaceMode unzip failed: " + modelZipPath);
                        return null;
                    }
                } catch (Exception e) {
                    LogWrapper.i(TAG, "faceModeData copy error\n" + Log.getStackTraceString(e));
                    return null;
                }
            }
            File file = new File(faceDataPath);
            // Lists only the .vnmodel entries; a null result, whether from a failure above or a
            // missing directory, reaches the handler as a failed copy.
            return file.listFiles((dir, name) -> (name != null && name.endsWith(".vnmodel")));
        });

        // Copying and unzipping run on the IO dispatcher, while the result, and with it the
        // wrapper's init, is delivered on the main thread. The task is launched through runDelay
        // with 1000L.
        copyFaceModelTask.runOn(CoroutinesTask.IO) //
                .resultOn(CoroutinesTask.MAIN)
                .onResult(files -> {
                    // 启动人脸识别
                    if (mFaceDetection != null && files != null && files.length > 0) {
                        // Exactly seven files are required. The paths passed on are built from the
                        // fixed names model0.vnmodel to model6.vnmodel rather than taken from the
                        // listing.
                        if (files.length == 7) {
                            String mFaceModelPaths[] = new String[7];
                            mFaceModelPaths[0] = faceDataPath + "/model0.vnmodel";
                            mFaceModelPaths[1] = faceDataPath + "/model1.vnmodel";
                            mFaceModelPaths[2] = faceDataPath + "/model2.vnmodel";
                            mFaceModelPaths[3] = faceDataPath + "/model3.vnmodel";
                            mFaceModelPaths[4] = faceDataPath + "/model4.vnmodel";
                            mFaceModelPaths[5] = faceDataPath + "/model5.vnmodel";
                            mFaceModelPaths[6] = faceDataPath + "/model6.vnmodel";
                            for (String modelPath : mFaceModelPaths) {
                                LogWrapper.i(TAG, "->" + modelPath);
                            }
                            float openMouthValue = videoEffectConfig.getOpenMouthValue();
                            mFaceDetection.setFaceModelPathOption(mFaceModelPaths);
                            LogWrapper.i(TAG, "setFaceModelSize: " + 7 + "setOpenMouthValue:" + openMouthValue + ", FaceDetection.init()");
                            mFaceDetection.setOpenMouthValue(openMouthValue);
                            mFaceDetection.init();
                        } else {
                            LogWrapper.i(TAG, "Face model count < 7, Ignore initVenus");
                        }
                    } else {
                        LogWrapper.i(TAG, "Face model copy failed, Ignore initVenus");
                    }
                    return null;
                })
                .runDelay(1000L);
    }



    /**
     * Runs synchronously on the constructor's thread with the paths as given; unlike the assets
     * route, their count and existence are not checked.
     */
    private void initFaceModelFromGiving(VideoEffectConfig videoEffectConfig) {
        String[] facModeArray = videoEffectConfig.getFaceModeArray();
        for (String modelPath : facModeArray) {
            LogWrapper.i(TAG, "->" + modelPath);
        }
        float openMouthValue = videoEffectConfig.getOpenMouthValue();
        mFaceDetection.setFaceModelPathOption(facModeArray);
        LogWrapper.i(TAG, "setFaceModelSize: " + facModeArray.length + "setOpenMouthValue:" + openMouthValue + ", FaceDetection.init()");
        mFaceDetection.setOpenMouthValue(openMouthValue);
        mFaceDetection.init();
    }


    /**
     * 销毁， 释放 {@link FaceDetectionConsumer#mFaceDetection} 人脸 model
     */
    public void destroy() {
        // Guarded by the wrapper reference, so a second destroy does nothing. stop runs first, so
        // the capture observer is set to null before deInit.
        if (null != mFaceDetection) {
            LogWrapper.i(TAG, "FaceDetection release");
            stop();
            mFaceDetection.deInit();
            mFaceDetection = null;
        }
    }

    public void observeFaceFrameData(Observer<FaceDetectionResult> faceDetectionResultObserver) {
        if (null != mFaceDetection) {
            mFaceDetection.observeFaceFrameData(faceDetectionResultObserver);
        }
    }

    public void removeObserveFaceFrameData(Observer<FaceDetectionResult> faceDetectionResultObserver) {
        if (null != mFaceDetection) {
            mFaceDetection.removeObserveFaceFrameData(faceDetectionResultObserver);
        }
    }

    /**
     * 启动 {@link VenusMobileFaceDetectionWrapper}，并将它注册给 {@link ThunderManager}
     */
    public void start(){
        // Registration does not wait for model initialisation, so on the assets route start can
        // run before the IO task has finished and called init.
        if (null != mFaceDetection) {
            ThunderManager.INSTANCE.registerVideoCaptureObserver(mFaceDetection);
            LogWrapper.i(TAG, "*** FaceDetection.start() ***");
        } else {
            LogWrapper.w(TAG, "Ignore start, mFaceDetection is released");
        }
    }

    /**
     * 停止 {@link VenusMobileFaceDetectionWrapper}
     */
    public void stop() {
        if (null != mFaceDetection) {
            ThunderManager.INSTANCE.registerVideoCaptureObserver(null);
            LogWrapper.i(TAG, "*** FaceDetection.stop() ***");
        }
    }

    /**
     * Returns the wrapper itself as the producer, or null once destroy has run.
     */
    public FaceDetectionProducer getFaceDetectionProducer() {
        return mFaceDetection;
    }

}
