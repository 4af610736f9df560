/*
 * A Serializable holder of a crop frame's width and height, 1000 each unless set, so it can travel
 * in an intent or bundle. The setters take any value without a range check.
 */
package com.yy.imagepicker.image.builder;

import java.io.Serializable;

/** The crop frame of a picked picture, in pixels. */
public class CropParam implements Serializable {
    private int cropFocusWidth = 1000;
    private int cropFocusHeight = 1000;

    public int getCropFocusWidth() {
        return cropFocusWidth;
    }

    public void setCropFocusWidth(int cropFocusWidth) {
        this.cropFocusWidth = cropFocusWidth;
    }

    public int getCropFocusHeight() {
        return cropFocusHeight;
    }

    public void setCropFocusHeight(int cropFocusHeight) {
        this.cropFocusHeight = cropFocusHeight;
    }
}
