/*
 * Queries GL implementation limits, which requires a current GL context on the calling thread.
 */
package com.zalsaza.toolbox.gles.utils;

import android.opengl.GLES20;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class GlCapabilities {
    public static AtomicBoolean initialized = new AtomicBoolean(false);
    public static Object lock = new Object();
    public static class Placeholder {}

    public static int getMaxTextureSize() {
        // GL_MAX_TEXTURE_SIZE yields a single value, so only index 0 is read.
        IntBuffer maxSize = IntBuffer.allocate(4);
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize);
        return maxSize.get(0);
    }
}
