/*
 * Turns capture results, both partial and complete, into a focus and exposure state machine driven
 * by the int in state. From state 1 it waits for autofocus to lock. It then goes to 5 with
 * onExposureLocked if exposure has converged or reports nothing, and otherwise to 2 with
 * onFocusLocked. State 3 is entered only through setState; it moves to 4 and then to 5 as
 * auto-exposure passes through precapture.
 */
package com.zalsaza.toolbox.camera.core;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
public abstract class FocusExposureCallback extends CameraCaptureSession.CaptureCallback {

    public int state;

    public final void handleResult(CaptureResult result) {
        // States 2 and 5, and any value without a case, ignore results until setState is called
        // again.
        switch (state) {
            case 1:
                Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                if (afState == null) {
                    break;
                }
                if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                        || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    // A device that reports no AE state is treated as converged and goes straight
                    // to 5.
                    if (aeState == null ||
                            aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        setState(5);
                        onExposureLocked();
                    } else {
                        setState(2);
                        onFocusLocked();
                    }
                }
                break;
            case 3:
                Integer status = result.get(CaptureResult.CONTROL_AE_STATE);
                // Leaves 3 as soon as AE reports converged, flash required or precapture, or
                // reports nothing.
                if (status == null || status == CaptureResult.CONTROL_AE_STATE_CONVERGED ||
                        status == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED
                        || status == CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                    setState(4);
                }
                break;
            case 4:
                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                // Stays in 4 while AE is still in precapture. Any other or missing AE state ends
                // the sequence at 5.
                if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                    setState(5);
                    onExposureLocked();
                }
                break;
        }
    }

    public abstract void onExposureLocked();

    public abstract void onFocusLocked();

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                   TotalCaptureResult result) {
        handleResult(result);
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request,
                                    CaptureResult partialResult) {
        handleResult(partialResult);
    }
}
