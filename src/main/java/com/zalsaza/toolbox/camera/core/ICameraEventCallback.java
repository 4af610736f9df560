package com.zalsaza.toolbox.camera.core;

import com.zalsaza.api.videorecord.CameraDataUtils;

/**
 * Receives camera lifecycle events tagged with the facing they concern; BaseCameraDominate
 * implements it to relay them outward.
 */
public interface ICameraEventCallback {
    /*****
     * camera open result
     */
    void onCameraOpenFail(CameraDataUtils.CameraFacing cameraFacing, String erroInfo);

    /*****
     * camera open result
     */
    void onCameraOpenSuccess(CameraDataUtils.CameraFacing cameraFacing);

    /******
     * preview data will be changed
     */

    void onCameraPreviewParameter(CameraDataUtils.CameraFacing cameraFacing, CameraInfo cameraInfo);

    /******
     * camera has been released
     */

    void onCameraRelease(CameraDataUtils.CameraFacing cameraFacing);
}
