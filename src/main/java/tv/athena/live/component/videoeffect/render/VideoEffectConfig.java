/*
 * Holds the model source, the face-recognition switch and the rendering options that the detection
 * and beauty consumers read; values are set only through the nested Builder. A non-null model path
 * array takes precedence over the assets zip path, and the model version becomes part of the cache
 * directory name the zip is unpacked into.
 */
package tv.athena.live.component.videoeffect.render;

import tv.athena.live.component.videoeffect.PerformanceLevel;

/**
 * 视频特效的配置项
 */
public class VideoEffectConfig {

    /**
     * Explicit model file paths. When non-null, the detection consumer passes them straight to the
     * detector, skips the assets copy and does not check their count.
     */
    private String[] faceModeArray;

    /**
     * 通过 assets 初始化 face model
     */
    private String faceModelInitFromAssetsPath = "facemodel/facemodel.zip";

    /**
     * 通过 assets 初始化的 face model 的版本
     */
    private String faceModelInitVersion = "v1.1";

    /**
     * 是否开启人脸识别
     */
    private boolean faceRecognitionEnable = true;

    /**
     * 是否使用裁剪的在线特效
     */
    private boolean isCropOFVersion = false;

    /**
     * Passed unchanged to the detector's setOpenMouthValue when models are initialised; no range
     * is enforced here.
     */
    private float openMouthValue = 0.5f;

    /**
     * Read on each FaceBeautyConsumer start together with the crop flag and given to the newly
     * built filter.
     */
    private PerformanceLevel performanceLevel = PerformanceLevel.Level_0;

    public String[] getFaceModeArray() {
        return faceModeArray;
    }

    public String getFaceModelInitFromAssetsPath() {
        return faceModelInitFromAssetsPath;
    }

    public String getFaceModelInitVersion() {
        return faceModelInitVersion;
    }

    public boolean getIsCropOFVersion() {
        return isCropOFVersion;
    }

    public float getOpenMouthValue() {
        return openMouthValue;
    }

    public PerformanceLevel getPerformanceLevel() {
        return performanceLevel;
    }


    public boolean isFaceRecognitionEnable() {
        return faceRecognitionEnable;
    }

    @Override
    public String toString() {
        // faceModeArray is concatenated using the array's default toString, so the output shows a
        // type and identity hash rather than the paths.
        return "VideoEffectConfig{" +
                "faceRecognitionEnable=" + faceRecognitionEnable +
                ", faceModelInitFromAssetsPath='" + faceModelInitFromAssetsPath + '\'' +
                ", faceModelInitVersion='" + faceModelInitVersion + '\'' +
                ", isCropOFVersion='" + isCropOFVersion + '\'' +
                ", faceModeArray='" + faceModeArray + '\'' +
                ", openMouthValue='" + openMouthValue + '\'' +
                ", performanceLevel='" + performanceLevel + '\'' +
                '}';
    }

    public static class Builder {
        /**
         * Every setter writes into this single instance, and build returns it without copying.
         * Setters called after build therefore still change the returned config, and repeated
         * build calls return the same object.
         */
        private VideoEffectConfig config;

        public Builder() {
            config = new VideoEffectConfig();
        }

        public VideoEffectConfig build() {
            return config;
        }

        /**
         * 是否自己提供model文件的路径
         *
         * @param faceModeArray model文件路径数组
         */
        public Builder setFaceModelArray(String[] faceModeArray) {
            config.faceModeArray = faceModeArray;
            return this;
        }

        /**
         * 默认使用 assets 内的 model 数据
         *
         * @param faceModelInitFromAssetsPath 缺省"facemodel/facemodel.zip"
         */
        public Builder setFaceModelInitFromAssetsPath(String faceModelInitFromAssetsPath) {
            config.faceModelInitFromAssetsPath = faceModelInitFromAssetsPath;
            return this;
        }

        /**
         * 当version 升级，重新拷贝一遍 model
         *
         * @param faceModelInitVersion 缺省"v1.1"
         */
        public Builder setFaceModelInitVersion(String faceModelInitVersion) {
            config.faceModelInitVersion = faceModelInitVersion;
            return this;
        }

        /**
         * 是否开启人脸识别
         */
        public Builder setFaceRecognitionEnable(boolean faceRecognitionEnable) {
            config.faceRecognitionEnable = faceRecognitionEnable;
            return this;
        }

        /**
         * 切换美颜、在线特效内部的模式，是否使用裁剪的版本
         *
         * @param isCropOF 默认为 false
         */
        public Builder setIsCropOFVersion(boolean isCropOF) {
            config.isCropOFVersion = isCropOF;
            return this;
        }

        public Builder setOpenMouthValue(float openMouthValue) {
            config.openMouthValue = openMouthValue;
            return this;
        }

        /**
         * 当前手机性能
         *
         * @param performanceLevel 当前设备的级别，缺省 {@link PerformanceLevel#Level_0}
         */
        public Builder setPhonePerformanceLevel(PerformanceLevel performanceLevel) {
            config.performanceLevel = performanceLevel;
            return this;
        }
    }
}
