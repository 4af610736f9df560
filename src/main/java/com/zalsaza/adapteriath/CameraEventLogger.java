/*
 * Logs each camera lifecycle event at info level under one tag, without acting on it.
 */
package com.zalsaza.adapteriath;

import com.zalsaza.api.videorecord.CameraDataUtils.CameraFacing;
import com.zalsaza.toolbox.camera.core.CameraInfo;
import com.zalsaza.toolbox.camera.core.ICameraEventCallback;
import com.zalsaza.toolbox.log.Logger;

class CameraEventLogger implements ICameraEventCallback {

	@Override
	public void onCameraOpenSuccess(CameraFacing cameraFacing) {
		Logger.info("MFCustomVideoCamera", " onCameraOpenSuccess cameraFacing " + cameraFacing);
	}

	@Override
	public void onCameraOpenFail(CameraFacing cameraFacing, String error) {
		// The reason is appended as given, so a null error is logged as the text null.
		Logger.info("MFCustomVideoCamera", " onCameraOpenFail cameraFacing " + cameraFacing + " reason " + error);
	}

	@Override
	public void onCameraPreviewParameter(CameraFacing cameraFacing, CameraInfo cameraInfo) {
		// Only the facing is written; the CameraInfo argument is not logged.
		Logger.info("MFCustomVideoCamera", " onCameraPreviewParameter cameraFacing " + cameraFacing);
	}

	@Override
	public void onCameraRelease(CameraFacing cameraFacing) {
		Logger.info("MFCustomVideoCamera", " onCameraRelease cameraFacing " + cameraFacing);
	}
}
