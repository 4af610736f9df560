/*
 * Base callback for preview frames: subclasses implement onFrame, and reset does nothing unless
 * overridden.
 */
package app.camera;

import com.webank.mbank.wecamera.PreviewFrame;

public abstract class CameraCallback2 {

    public abstract void onFrame(PreviewFrame session);

    public void reset() {
        // nothing
    }
}
