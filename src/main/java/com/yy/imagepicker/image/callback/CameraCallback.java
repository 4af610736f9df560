package com.yy.imagepicker.image.callback;

/** Receives the file of the photo the user took. */
public interface CameraCallback {
    void onSuccess(String path);

    void onFail();

    default void onPermissionDenied() {
    }
}
