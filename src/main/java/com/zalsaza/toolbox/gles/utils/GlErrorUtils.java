/*
 * Converts pending GL errors into log lines. checkGlError takes one code from glGetError and,
 * unless it is GL_NO_ERROR, logs the caller's label, the code in hex and the name returned by
 * getErrorName. Each call consumes a single error flag, so other flags can remain for the next
 * check.
 */
package com.zalsaza.toolbox.gles.utils;

import android.opengl.GLES20;

import com.zalsaza.toolbox.log.Logger;

public class GlErrorUtils {
    public static final String TAG = "\u60b3";

    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // For example, op "glReadPixels " with code 1282 gives "glReadPixels : glError
            // 0x502:GL_INVALID_OPERATION".
            String msg = op + ": glError 0x" + Integer.toHexString(error) + ":" + getErrorName(error);
            Logger.error(TAG, msg);
        }
    }

    /**
     * Any code without a case keeps the default label "unknown".
     */
    public static String getErrorName(int error) {
        String strError = "unknown";
        switch (error) {
            case GLES20.GL_INVALID_ENUM:
            {
                strError = "GL_INVALID_ENUM";
            }
            break;
            case GLES20.GL_INVALID_VALUE:
            {
                strError = "GL_INVALID_VALUE";
            }
            break;
            case GLES20.GL_INVALID_OPERATION:
            {
                strError = "GL_INVALID_OPERATION";
            }
            break;
            case GLES20.GL_OUT_OF_MEMORY:
            {
                strError = "GL_OUT_OF_MEMORY";
            }
            break;
            case GLES20.GL_INVALID_FRAMEBUFFER_OPERATION:
            {
                strError = "GL_INVALID_FRAMEBUFFER_OPERATION";
            }
            break;
            case 1283:
            {
                strError = "stack overflow";
            }
            break;
            case 1284:
            {
                strError = "stack underflow";
            }
            break;
            case GLES20.GL_NO_ERROR:
            {
                strError = "GL_NO_ERROR";
            }
            break;
        }
        return strError;
    }
}
