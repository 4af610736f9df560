/*
 * Holds the picker's settings with their defaults: pictures only, several picks up to nine, no
 * crop, no camera button and no video size limit. PickerTransitFragment puts the whole object into
 * the grid's intent as a Serializable extra, and the grid prefers these settings over
 * ImagePicker's own.
 */
package com.yy.imagepicker.image.builder;

import com.yy.imagepicker.image.callback.PickerCallback;

import java.io.Serializable;

/** What an ImagePickerBuilder asks of the picker. */
public class PickerParam implements Serializable {
    private Mode mode = Mode.PICTURE;
    private boolean multiSelectAble = true;
    private int selectLimit = 9;
    private boolean needCrop = false;
    private boolean showCamera = false;
    /**
     * Long.MAX_VALUE means no limit, because the grid refuses a video only when its bytes divided
     * by 1024 exceed this; a 5,242,880-byte video counts as 5120 and is refused under a limit of
     * 5000.
     */
    private long videoSizeMaxLimit = Long.MAX_VALUE;
    private String videoSizeMaxLimitTip = "";
    /**
     * Transient, so it is left out when the object travels in the intent; PickerTransitFragment
     * keeps its own reference to deliver the result.
     */
    private transient PickerCallback callback;
    private final CropParam cropParam = new CropParam();

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public boolean isMultiSelectAble() {
        return multiSelectAble;
    }

    public void setMultiSelectAble(boolean multiSelectAble) {
        this.multiSelectAble = multiSelectAble;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public boolean isNeedCrop() {
        return needCrop;
    }

    public boolean getNeedCrop() {
        return needCrop;
    }

    public void setNeedCrop(boolean needCrop) {
        this.needCrop = needCrop;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /** The largest video the picker accepts, in KB. */
    public long getVideoSizeMaxLimit() {
        return videoSizeMaxLimit;
    }

    public void setVideoSizeMaxLimit(long videoSizeMaxLimit) {
        this.videoSizeMaxLimit = videoSizeMaxLimit;
    }

    public String getVideoSizeMaxLimitTip() {
        return videoSizeMaxLimitTip;
    }

    public void setVideoSizeMaxLimitTip(String videoSizeMaxLimitTip) {
        this.videoSizeMaxLimitTip = videoSizeMaxLimitTip;
    }

    public PickerCallback getCallback() {
        return callback;
    }

    public void setCallback(PickerCallback callback) {
        this.callback = callback;
    }

    public CropParam getCropParam() {
        return cropParam;
    }
}
