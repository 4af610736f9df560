// Stand-in for the Thunder live media SDK (com.thunder.livesdk): no media; calls succeed and
// the events the app waits for come back through ThunderEventHandler on the engine looper.
package com.thunder.livesdk.video;

public interface IVideoCaptureObserver {
    void onCaptureVideoFrame(int width, int height, byte[] data, int length, int imageFormat);
}
