// Stand-in for the webank camera SDK (com.webank.mbank.wecamera): the preview frame that
// app.camera.CameraCallback2.onFrame receives. Nothing reads a member of it; the camera device is
// not driven here (the Thunder stand-in gives the preview).
package com.webank.mbank.wecamera;

public class PreviewFrame {
}
