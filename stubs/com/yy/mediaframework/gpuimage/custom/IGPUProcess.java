// Stand-in for the YY media framework's GPU frame hook (com.yy.mediaframework): an interface the
// app can hand to the media engine stand-in, which never calls it.
package com.yy.mediaframework.gpuimage.custom;

public interface IGPUProcess {
    void onInit(int textureTarget, int outputWidth, int outputHeight);
    void onDestroy();
    void onDraw(int textureId, java.nio.FloatBuffer textureBuffer);
    void onOutputSizeChanged(int width, int height);
}
