/*
 * Owns one GL texture id together with the target and size it was created with. Every constructor
 * goes through createTexture, which sets linear filtering and clamp-to-edge wrapping and records
 * target. The id is either unsized, as a 2D or external OES texture that is later filled from a
 * Bitmap or ByteBuffer, or a 2D RGBA texture allocated at a fixed size. Uploads run only for
 * GL_TEXTURE_2D and reuse the existing storage through sub-image calls when the incoming size
 * matches the recorded one. release deletes the id and zeroes the size; every method needs a
 * current GL context.
 */
package com.zalsaza.toolbox.gles.utils;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES31;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

public class GlTexture {
    /**
     * -1 means no texture. release sets it back to -1.
     */
    public int textureId = -1;
    public int width = 0;
    public int height = 0;
    /**
     * Stays 0 until createTexture records the target. Uploads bind this target and skip anything
     * that is not GL_TEXTURE_2D, including OES.
     */
    public int target = 0;

    public GlTexture() {
        textureId = createDefaultTexture(false);
    }

    public GlTexture(boolean isOESTexture) {
        textureId = createDefaultTexture(isOESTexture);
    }

    public GlTexture(Bitmap bitmap, boolean recycle) {
        textureId = createDefaultTexture(false);
        // The texture starts unsized with width 0, so the first upload takes the full texImage2D
        // path.
        uploadBitmap(bitmap, recycle);
    }

    public GlTexture(ByteBuffer buffer, int width, int height, int format, int type) {
        textureId = createDefaultTexture(false);
        uploadBuffer(buffer, width, height, format, type);
    }

    public GlTexture(int width, int height) {
        this.width = width;
        this.height = height;
        textureId = createSizedTexture(width, height);
    }

    public int getTextureId() {
        return  textureId;
    }

    /**
     * Replaces the id without deleting the old one or changing target or size. release will then
     * delete the new id.
     */
    public void setTextureId(int id) {
        textureId = id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * When the size matches the recorded one, for example 256×256 twice, glTexSubImage2D
     * overwrites the existing storage. Otherwise glTexImage2D reallocates, using format as both
     * the internal and the external format. A null buffer only binds and unbinds and leaves the
     * size unchanged.
     */
    public void uploadBuffer(ByteBuffer buffer, int width, int height, int format, int type) {
        if(target!= GLES20.GL_TEXTURE_2D) {
            return;
        }

        GLES20.glBindTexture(target, textureId);
        if (buffer != null) {
            if (this.width == width && this.height == height) {
                GLES20.glTexSubImage2D(target, 0, 0, 0, width, height, format, type, buffer);
            } else {
                GLES20.glTexImage2D(target, 0, format, width, height, 0, format, type, buffer);
            }
            this.width = width;
            this.height = height;
        }
        GLES20.glBindTexture(target, 0);
    }

    /**
     * Takes format and type from the bitmap itself. The size is recorded after upload, and when
     * recycle is true the bitmap is recycled at the end and can't be used afterwards.
     */
    public void uploadBitmap(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return;
        }
        if(target!= GLES20.GL_TEXTURE_2D) {
            return;
        }
        // Leaves texture unit 0 active after the call.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            GLUtils.texSubImage2D(target, 0, 0, 0, bitmap);
        } else {
            GLUtils.texImage2D(target, 0, bitmap, 0);
        }
        GLES20.glBindTexture(target, 0);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        if(recycle) {
            bitmap.recycle();
        }
    }

    /**
     * Returns an id with no storage allocated, because createTexture receives a size of 0.
     */
    public final int createDefaultTexture(boolean isOESTexture) {
        int createdTextureId = 0;
        if(isOESTexture) {
            createdTextureId = createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,  GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, 0, 0);
        } else {
            createdTextureId = createTexture(GLES20.GL_TEXTURE_2D,  GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, 0, 0);
        }

        return createdTextureId;
    }

    public final int createSizedTexture(int width, int height) {
        return createTexture(GLES20.GL_TEXTURE_2D,  GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, width, height);
    }

    /**
     * A zero width or height skips storage allocation. Otherwise GL_UNSIGNED_BYTE gets mutable
     * glTexImage2D storage, and a dataType equal to GL_RGBA16F gets GLES31 glTexStorage2D. Both
     * callers here pass GL_UNSIGNED_BYTE.
     */
    public final int createTexture(int renderTarget, int colorFormat, int dataType, int width, int height) {
        int textures[]  = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(renderTarget, textures[0]);
        if(width != 0 && height != 0) {
            if (dataType == GLES20.GL_UNSIGNED_BYTE) {
                GLES20.glTexImage2D(renderTarget, 0, colorFormat, width, height, 0, colorFormat, dataType, null);
            }
            else if( dataType == GLES30.GL_RGBA16F) {
                GLES31.glTexStorage2D(renderTarget, 1, dataType, width, height);
            }
        }
        GLES20.glTexParameterf(renderTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(renderTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(renderTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(renderTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(renderTarget, 0);

        // Errors are only logged, and the id is returned even when a GL error occurred.
        GlErrorUtils.checkGlError("GLTextureUtils createTexture failed width:" + width + ", height:" + height);

        // Recorded last so that later uploads bind to the same target the texture was created
        // with.
        target = renderTarget;
        return textures[0];
    }

    public void release() {
        // The -1 check makes a second release a no-op.
        if (textureId != -1) {
            int[] t = new int[1];
            t[0] = textureId;
            GLES20.glDeleteTextures(1, t, 0);
            textureId = -1;
            width = height = 0;
        }
    }
}
