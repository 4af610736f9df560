/*
 * Static helpers that copy pixels out of OpenGL ES into Android Bitmaps. Each one reads RGBA bytes
 * with glReadPixels, from a given framebuffer, from the one currently bound, or from a texture
 * wrapped in a temporary FramebufferHolder, then copies those bytes into an ARGB_8888 bitmap.
 * Every method needs a current GL context on the calling thread. Any buffer passed in must hold
 * width*height*4 bytes.
 */
package com.zalsaza.toolbox.gles.utils;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BitmapUtils {

    /**
     * Scales the first three bytes of each 4-byte pixel by its fourth byte divided by 255, in
     * place, and leaves alpha unchanged. For example, red 200 with alpha 128 becomes
     * (byte)(200*128/255f), which is 100. The loop stops at length-4, so trailing bytes that don't
     * fill a whole pixel are left as they are.
     */
    public static void premultiplyAlpha(byte[] pixels) {
        for (int i = 0; i <= pixels.length - 4; i+=4) {
            float red = pixels[i] & 0xff;
            float green = pixels[i + 1] & 0xff;
            float blue = pixels[i + 2] & 0xff;
            float alpha = pixels[i + 3] & 0xff;
            alpha = alpha / 255.f;
            pixels[i] = (byte)(red * alpha);
            pixels[i + 1] = (byte)(green * alpha);
            pixels[i + 2] = (byte)(blue * alpha);
        }
    }

    /**
     * Binds the given framebuffer and reads a width×height block from GL's bottom-left origin into
     * byteBuffer. Those bytes are copied row by row into a new bitmap as given.
     */
    public static Bitmap readFramebufferToBitmap(int framebuffer, int width, int height, ByteBuffer byteBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);

        // Resets position to 0 so that both glReadPixels and copyPixelsFromBuffer start at the
        // beginning of the buffer.
        byteBuffer.clear();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
        GlErrorUtils.checkGlError("glReadPixels ");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            bitmap.copyPixelsFromBuffer(byteBuffer);
        }
        // Leaves framebuffer 0 bound, whatever was bound before the call.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GlErrorUtils.checkGlError("SaveEGLSurfaceToJpeg  out... ");
        return bitmap;
    }

    /**
     * 读取当前EGL显示内容，转换成Bitmap
     */
    public static Bitmap readPixelsToBitmap(int imageWidth, int imageHeight, ByteBuffer byteBuffer) {
        // Returns null without making any GL call when no buffer is supplied.
        if (byteBuffer == null)
            return null;

        byteBuffer.clear();
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Reads from whichever framebuffer is currently bound. Unlike readFramebufferToBitmap,
        // this method binds nothing itself.
        GLES20.glReadPixels(0, 0, imageWidth, imageHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
        GlErrorUtils.checkGlError("glReadPixels ");
        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            bitmap.copyPixelsFromBuffer(byteBuffer);
        }

        return bitmap;
    }

    /**
     * Allocates a fresh direct buffer on every call, one byte per channel. For example, 1920×1080
     * needs 1920*1080*4 = 8,294,400 bytes.
     */
    public static Bitmap createBitmapFromGl(int imageWidth, int imageHeight) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(imageWidth * imageHeight * 4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return readPixelsToBitmap(imageWidth, imageHeight, byteBuffer);
    }

    /**
     * Performs the same bind, read and unbind as readFramebufferToBitmap but leaves the bytes in
     * the caller's buffer. The buffer's position is not reset here.
     */
    public static void readFramebufferPixels(int frameBuffer, int width, int height, ByteBuffer byteBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
        GlErrorUtils.checkGlError("glReadPixels ");
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * 将texture的内容读取到bitmap中
     */
    public static void textureToBitmap(Bitmap resultBitmap, int srcTexture, int srcTextureWidth, int srcTextureHeight, boolean premultiply) {
        // Logs any error left pending by earlier GL calls, so it is not attributed to this method.
        GlErrorUtils.checkGlError("begin transTextureWithBitmap ");
        // The holder, and with it a new framebuffer, is created before the argument check. release
        // at the end deletes that framebuffer on both paths.
        FramebufferHolder fbHolder = new FramebufferHolder( srcTexture);
        if(srcTexture != 0 && srcTextureWidth > 0 && srcTextureHeight > 0) {
            //0. 绑定framebuffer
            fbHolder.beginRender();

            //1.创建ByteBuffer，并绑定width，height，GL_RGBA，GL_UNSIGNED_BYTE
            ByteBuffer byteBuffer  = ByteBuffer.allocateDirect(srcTextureWidth * srcTextureHeight * 4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            //2.glReadPixels 到ByteBuffer
            GLES20.glReadPixels(0, 0, srcTextureWidth, srcTextureHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
            GlErrorUtils.checkGlError("glReadPixels ");

            //3.ByteBuffer转换成Bitmap
            if (resultBitmap != null) {
                // Premultiplication rewrites the read bytes in place before the copy, so
                // resultBitmap receives colour already scaled by alpha.
                if(premultiply){
                    premultiplyAlpha(byteBuffer.array());
                }
                resultBitmap.copyPixelsFromBuffer(byteBuffer);
            }

            // Rebinds the framebuffer that was bound when beginRender ran.
            fbHolder.endRender();
        }
        fbHolder.release();
        GlErrorUtils.checkGlError("end transTextureWithBitmap ");
    }
}
