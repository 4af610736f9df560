/*
 * Manages one GL framebuffer whose colour attachment is either a caller-owned texture id or a
 * GlTexture it creates at a given size. Drawing is bracketed by beginRender and endRender:
 * beginRender stores the current binding in savedFramebuffer, sets the viewport when a size is
 * known, and binds this framebuffer; endRender binds the stored one back. release deletes the
 * framebuffer and the owned texture and drops savedFramebuffer. After release, createFramebuffer
 * or setSize must run again before beginRender.
 */
package com.zalsaza.toolbox.gles.utils;

import android.opengl.GLES20;

import java.nio.IntBuffer;

public class FramebufferHolder {
    /**
     * Holds the binding captured by saveFramebufferBinding. Only createFramebuffer allocates it,
     * so the no-argument constructor leaves it null.
     */
    public IntBuffer savedFramebuffer;
    /**
     * Set only by the sized constructor and by setSize. Unlike externalTexture, this texture is
     * deleted by release.
     */
    public GlTexture texture = null;
    /**
     * Caller-owned texture id, with -1 meaning none. release only forgets it and never deletes the
     * texture.
     */
    public int externalTexture;
    /**
     * Stays -1 until createFramebuffer runs, and returns to -1 after release.
     */
    public int framebufferId = -1;
    /**
     * Stays 0 for holders built around an external texture, and beginRender then leaves the
     * viewport unchanged.
     */
    public int width = 0;
    public int height = 0;

    /**
     * Creates no GL objects, so framebufferId stays -1 and savedFramebuffer stays null.
     */
    public FramebufferHolder() {
        this.externalTexture = -1;
    }

    public FramebufferHolder(int texture) {
        this.externalTexture = texture;
        createFramebuffer(texture);
    }

    /**
     * Repoints colour attachment 0 of the existing framebuffer at texture, then leaves framebuffer
     * 0 bound. width and height are not updated.
     */
    public void attachTexture(int texture) {
        this.externalTexture = texture;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void beginRender() {
        saveFramebufferBinding();
        if(width != 0 && height != 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
    }

    public void endRender() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        restoreFramebufferBinding();
    }

    /**
     * Generates a new framebuffer, attaches level 0 of texture as colour attachment 0, and unbinds
     * to 0. Any earlier framebufferId is overwritten without being deleted.
     */
    public final void createFramebuffer(int texture) {
        savedFramebuffer = IntBuffer.allocate(1);
        int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        framebufferId = framebuffers[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public FramebufferHolder(int width, int height) {
        this.externalTexture = -1;
        this.width = width;
        this.height = height;
        this.texture = new GlTexture(width, height);
        createFramebuffer(texture.getTextureId());
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFramebufferId() {
        return framebufferId;
    }

    public final void saveFramebufferBinding( ) {
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, savedFramebuffer);
    }

    public final void restoreFramebufferBinding( ) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, savedFramebuffer.get(0));
    }

    /**
     * Rebuilds only when the size actually changes, for example from 0×0 to 640×480. Because
     * release also clears externalTexture, the holder afterwards always renders into its own
     * texture.
     */
    public void setSize(int width, int height) {
        if(this.width != width || this.height != height) {
            release();
            this.width = width;
            this.height = height;
            this.texture = new GlTexture(width, height);
            createFramebuffer(texture.getTextureId());
        }
    }

    /**
     * An owned texture takes precedence over an external one. Returns -1 when neither is set.
     */
    public int getTextureId( ) {
        if(texture != null) {
            return  texture.getTextureId();
        }
        if(externalTexture != -1) {
            return  externalTexture;
        }
        return -1;
    }

    public void release( ) {
        if(savedFramebuffer != null) {
            savedFramebuffer.clear();
            savedFramebuffer = null;
        }
        if(texture != null) {
            texture.release();
            texture = null;
        }
        externalTexture = -1;
        // The > 0 test skips both the unset value -1 and id 0.
        if(framebufferId > 0) {
            int[] framebuffer = new int[1];
            framebuffer[0] = framebufferId;
            GLES20.glDeleteFramebuffers(1, framebuffer, 0);
            framebufferId = -1;
        }
    }
}
