/*
 * One process-wide instance holds the picker's settings as mutable fields with defaults; callers
 * set them before opening the picker, and the picker's screens read them back. Because the
 * instance is shared, a value one caller sets stays for the next unless it is set again. Setters
 * that return this can be chained; the rest return void and must be called on their own.
 */
package com.yy.imagepicker.image;

import com.yy.imagepicker.image.custom.CallBackRepository;
import com.yy.imagepicker.image.util.IImageLoader;
import com.yy.imagepicker.image.view.CropImageView;

/**
 * The picker's shared settings, read by ImageGridActivity when ImagePickerUtil opens it.
 */
public class ImagePicker {
    /**
     * Created when the class loads, so getInstance returns the same object every time with no
     * locking.
     */
    private static final ImagePicker INSTANCE = new ImagePicker();

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    /**
     * Defaults: camera entry shown, no cropping, rectangle crop saved, multi-select with a limit
     * of 9.
     */
    private boolean showCamera = true;
    private boolean crop = false;
    private boolean saveRectangle = true;
    private boolean multiMode = true;
    private int selectLimit = 9;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    /**
     * Default crop frame of 1000 by 1000, matching CropParam's defaults.
     */
    private int focusWidth = 1000;
    private int focusHeight = 1000;
    private boolean filterGif = false;
    /**
     * By default videos are filtered and GIFs are not.
     */
    private boolean filterVideo = true;
    private boolean rotateSwitch = false;
    private String completeText = "";
    private String cropGuideText = "";
    /**
     * The guide colour is kept as a hex colour string.
     */
    private String cropGuideColor = "#999999";
    /**
     * Long.MAX_VALUE stands for no limit until a limit is set below.
     */
    private long videoSizeLimit = Long.MAX_VALUE;
    private CallBackRepository.IVideoSelectSizeLimitCallback videoSizeLimitCallback;
    private CallBackRepository.ICameraInterceptListner cameraInterceptListener;
    /**
     * Null until setImageLoader is called, so getImageLoader can return null.
     */
    private IImageLoader imageLoader;

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * Returns this so settings can be chained on getInstance().
     */
    public ImagePicker setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isSaveRectangle() {
        return saveRectangle;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public CropImageView.Style getStyle() {
        return style;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public IImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(IImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isFilterGif() {
        return filterGif;
    }

    public ImagePicker setFilterGif(boolean filterGif) {
        this.filterGif = filterGif;
        return this;
    }

    public boolean isFilterVideo() {
        return filterVideo;
    }

    public ImagePicker setFilterVideo(boolean filterVideo) {
        this.filterVideo = filterVideo;
        return this;
    }

    public ImagePicker setRotateSwitch(boolean rotateSwitch) {
        this.rotateSwitch = rotateSwitch;
        return this;
    }

    public String getCompleteText() {
        return completeText;
    }

    public ImagePicker setCompleteText(String completeText) {
        this.completeText = completeText;
        return this;
    }

    public ImagePicker setCropTextGuide(String text, String color) {
        this.cropGuideText = text;
        this.cropGuideColor = color;
        return this;
    }

    public ImagePicker setCropPixelLimitIntercept(int minPixel, CallBackRepository.ICropPixelLimitCallback callback) {
        return this;
    }

    public ImagePicker setSelectSizeLimitIntercept(int minSize, int maxSize, CallBackRepository.ISelectSizeLimitCallback callback) {
        return this;
    }

    public long getVideoSizeLimit() {
        return videoSizeLimit;
    }

    public CallBackRepository.IVideoSelectSizeLimitCallback getVideoSizeLimitCallback() {
        return videoSizeLimitCallback;
    }

    /** Videos over maxSize KB are refused, and the callback tells the user. */
    public ImagePicker setVideoSelectSizeLimitIntercept(long maxSize, CallBackRepository.IVideoSelectSizeLimitCallback callback) {
        // Each call replaces both the limit and the callback set before.
        this.videoSizeLimit = maxSize;
        this.videoSizeLimitCallback = callback;
        return this;
    }

    public ImagePicker setSelectAmountLimitIntercept(CallBackRepository.ISelectAmountLimitCallback callback) {
        return this;
    }

    public ImagePicker setClickPreviewListener(CallBackRepository.IClickPreviewListener listener) {
        return this;
    }

    public CallBackRepository.ICameraInterceptListner getCameraInterceptListener() {
        return cameraInterceptListener;
    }

    /**
     * The stored listener is what getCameraInterceptListener returns; null until set.
     */
    public ImagePicker setCameraInterceptListner(CallBackRepository.ICameraInterceptListner listener) {
        this.cameraInterceptListener = listener;
        return this;
    }
}
