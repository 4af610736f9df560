/*
 * Collects a callback, then build hands it to PickerTransitFragment.takePhoto through the
 * activity's fragment manager or the fragment's child fragment manager. Set the callback before
 * build, since build passes whatever is set at that moment, null included.
 */
package com.yy.imagepicker.image.builder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.yy.imagepicker.image.callback.CameraCallback;
import com.yy.imagepicker.image.transit.PickerTransitFragment;

/** Opens the camera and hands the photo's file path to the callback. */
public class ImageCameraBuilder {
    /**
     * Kept for callers to read back; build does not read it.
     */
    private boolean needCrop = false;
    private CameraCallback callback;

    public boolean isNeedCrop() {
        return needCrop;
    }

    public boolean getNeedCrop() {
        return needCrop;
    }

    public void setNeedCrop(boolean needCrop) {
        this.needCrop = needCrop;
    }

    public CameraCallback getCallback() {
        return callback;
    }

    public ImageCameraBuilder setCallback(CameraCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Uses the activity's support fragment manager.
     */
    public void build(FragmentActivity activity) {
        PickerTransitFragment.takePhoto(activity.getSupportFragmentManager(), callback);
    }

    /**
     * The child fragment manager places the transit fragment under this fragment rather than its
     * activity.
     */
    public void build(Fragment fragment) {
        PickerTransitFragment.takePhoto(fragment.getChildFragmentManager(), callback);
    }
}
