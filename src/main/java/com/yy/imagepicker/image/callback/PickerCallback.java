package com.yy.imagepicker.image.callback;

import com.yy.imagepicker.image.bean.ImageItem;

import java.util.ArrayList;

/** Receives what the user picked. */
public interface PickerCallback {
    void onSuccess(ArrayList<ImageItem> result);
}
