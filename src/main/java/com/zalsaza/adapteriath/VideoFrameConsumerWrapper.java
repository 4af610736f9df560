/*
 * Forwards texture frames and byte-buffer frames from the filter pipeline to the current
 * IATHCustomVideoFrameConsumer, and keeps the width, height and rotation that the pipeline asks
 * for. Frames are dropped while consumer is null.
 */
package com.zalsaza.adapteriath;

import android.opengl.GLES20;

import com.zalsaza.mediafilters.FrameConsumer;
import com.zalsaza.toolbox.gles.utils.MatrixUtils;
import com.zalsaza.toolbox.log.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import tv.athena.live.vsprotocol.IATHCustomVideoFrameConsumer;

/**
 * 将[FrameConsumer]适配为[IATHCustomVideoFrameConsumer]。
 * */
public class VideoFrameConsumerWrapper implements FrameConsumer {

  @Override
  public void onFeeding(int i, long l, int i2, int i3) {
    // The field is read once into a local, so a consumer cleared between the check and the call
    // cannot lead to a null dereference.
    IATHCustomVideoFrameConsumer consumer = this.consumer;
    if (consumer != null) {
      // i, i2, i3 and l pass through as given, with the GL_TEXTURE_2D target, a fixed 0 and the
      // IDENTITY_MATRIX constant filled in.
      consumer.consumeTextureFrame(i, GLES20.GL_TEXTURE_2D, i2, i3, 0, l, MatrixUtils.IDENTITY_MATRIX);
    }
  }

  @Override
  public void onFeeding(ByteBuffer buffer, long timestamp, int width, int height) {
    IATHCustomVideoFrameConsumer consumer = this.consumer;
    if (consumer != null) {
      // buffer.array() needs an array-backed buffer and hands over the whole backing array,
      // whatever the buffer's position or limit; the stored rotation is sent along.
      consumer.consumeByteArrayFrame(buffer.array(), 1, width, height, rotation, timestamp);
    }
  }

  @Override
  public int getHeight() {
    return height.get();
  }

  @Override
  public int getWidth() {
    return width.get();
  }

  @Override
  public void setHeight(int height) {
    this.height.set(height);
    Logger.debug("ATHVideoFrameConsumerWrapper", "Change height:" + height);
  }

  @Override
  public void setWidth(int width) {
    this.width.set(width);
    Logger.debug("ATHVideoFrameConsumerWrapper", "Change width:" + width);
  }

  @Override
  public int getRotation() {
    return rotation;
  }

  public IATHCustomVideoFrameConsumer consumer;
  public int rotation;
  /**
   * Both atomics must be assigned before the size getters or setters are called.
   */
  public AtomicInteger width;
  public AtomicInteger height;
}
