/*
 * Supplies the camera object for the current facing, creating a Camera1ObjectImpl on first use and
 * caching it in cameraObjects. setPictureParam, setConfig and setPreviewTexture all forward to
 * that object.
 */
package com.zalsaza.toolbox.camera.core;

import android.graphics.SurfaceTexture;

import com.zalsaza.api.config.TakePictureConfig;
import com.zalsaza.api.config.TakePictureParam;

public class DefaultCameraDominate extends BaseCameraDominate {
    @Override
    public BaseCameraObject getCameraObject() {
        int key = this.cameraFacing.getValue();
        BaseCameraObject cameraObject = this.cameraObjects.get(key);
        if (cameraObject == null) {
            // Double-checked lookup. The lock-free get covers the common case, and the second get
            // under the lock keeps two threads from each creating an object for the same facing.
            synchronized (this.cameraObjects) {
                cameraObject = this.cameraObjects.get(key);
                if (cameraObject == null) {
                    cameraObject = new Camera1ObjectImpl(this.context, cameraFacing, this);
                    this.cameraObjects.put(key, cameraObject);
                }
            }

        }
        return cameraObject;
    }


    @Override
    public void setPictureParam(TakePictureParam pictureParam) {
        getCameraObject().setPictureParam(pictureParam);
    }

    @Override
    public void setConfig(TakePictureConfig config) {
        getCameraObject().setConfig(config);
    }

    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        getCameraObject().setPreviewTexture(surfaceTexture);
    }

}
