package app.camera;

import com.webank.mbank.wecamera.u6350;

public abstract class CameraCallback2 {

    public abstract void onFrame(u6350 session);

    /**
     * Does nothing by default. Subclasses override it only if they need to.
     */
    public void reset() {
        // nothing
    }
}
