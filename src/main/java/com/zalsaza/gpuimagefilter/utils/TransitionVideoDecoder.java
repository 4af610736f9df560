/*
 * Decodes the video track of a MediaExtractor through an ICodec whose output goes to an
 * InputSurface, one frame per call. The setup order is selectVideoTrack to pick the track and
 * size, then initCodec or startDecoder to create the surface and configure and start the codec.
 * After that, decodeFrame, decodeNextTexture or seekTo produce frames. Those three need inited to
 * be true, and this class only reads that flag, so the caller must set it. endOfInputStream and
 * endOfOutputStream record how far the stream has gone; seekTo clears them, and destroy releases
 * the extractor, codec, surface and framebuffer.
 */
package com.zalsaza.gpuimagefilter.utils;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.zalsaza.svplayer.CodecBufferCompatWrapper;
import com.zalsaza.svplayer.ICodec;
import com.zalsaza.svplayer.MediaCodecWrapperCompositor;
import com.zalsaza.svplayer.MediaDecoder;
import com.zalsaza.svplayer.MediaExtractor;
import com.zalsaza.svplayer.MediaExtractorCompositor;
import com.zalsaza.svplayer.MediaExtractorCompositorListener;
import com.zalsaza.svplayer.surface.InputSurface;
import com.zalsaza.toolbox.gles.utils.FramebufferHolder;
import com.zalsaza.toolbox.gles.utils.GlErrorUtils;
import com.zalsaza.toolbox.log.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class TransitionVideoDecoder {
    public MediaExtractor extractor;
    public MediaFormat trackFormat;
    public int width;
    public int height;
    public long durationUs;
    public String mime;
    public ICodec codec;
    public InputSurface inputSurface;
    /**
     * Holds the SurfaceTexture transform as a 4x4 column-major matrix, refreshed by
     * updateSurfaceTexture.
     */
    public float[] transformMatrix = new float[16];
    public boolean endOfInputStream = false;
    public boolean endOfOutputStream = false;
    public MediaCodec.BufferInfo bufferInfo;
    public FramebufferHolder videoTexture;
    public AtomicBoolean inited = new AtomicBoolean(false);
    /**
     * Starts as an RGBA-sized buffer of width × height × 4 bytes (1280 × 720 gives 3,686,400).
     * decodeFrame replaces it with whichever codec input buffer it fills.
     */
    public ByteBuffer buffer;
    public CodecBufferCompatWrapper codecWrapper;

    public String TAG = "";

    public TransitionVideoDecoder() {
    }

    /**
     * Selects the first track whose MIME type starts with "video" and stores its format, size and
     * duration. If no such track exists, it only links the extractor to the codec as a listener,
     * when both are compositor types, and then returns false.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean selectVideoTrack(MediaExtractor extractor) {
        this.extractor = extractor;
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);

            if (mime != null && mime.startsWith("video")) {
                extractor.selectTrack(i);
                this.trackFormat = format;
                this.width = format.getInteger(MediaFormat.KEY_WIDTH);
                this.height = format.getInteger(MediaFormat.KEY_HEIGHT);
                this.mime = mime;
                this.durationUs = format.getLong(MediaFormat.KEY_DURATION);

                buffer = ByteBuffer.allocate(width * height * 4);
                return true;
            }
        }

        if ((extractor instanceof MediaExtractorCompositor)
            && (codec instanceof MediaExtractorCompositorListener)) {
            ((MediaExtractorCompositor)extractor).setListener((MediaExtractorCompositorListener)codec);
        }
        return false;
    }

    public final void releaseInputSurface() {
        inputSurface.release();
        inputSurface = null;
        Logger.info("TransitionVideoDecoder", "inputSurfaceRelease  ");
    }

    /**
     * Feeds at most one sample per pass and, with up to 100 µs waits, tries to take one output
     * buffer. It returns the surface texture id as soon as a buffer is rendered, or -1 on end of
     * stream, too many empty tries or any exception. The frame is only released to the surface
     * here; updateSurfaceTexture must still latch it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int decodeFrame() {
        int trytimes = 0;

        if (!inited.get() || endOfOutputStream) {
            Logger.error("TransitionVideoDecoder", "Not inited yet." + "mInited " + inited + " mEndOfOutputStream " + endOfOutputStream);
            return -1;
        }

        while (true) {

            if (endOfOutputStream) {
                Logger.error("TransitionVideoDecoder", "TransitionVideoDecoder decodeFrame: return -1 ");
                return -1;
            }
            try {
                if (!endOfInputStream) {
                    final int inputBufferId = codec.dequeueInputBuffer(100);
                    if (inputBufferId >= 0) {
                        buffer = codecWrapper.getInputBuffer(inputBufferId);
                        int size = extractor.readSampleData(buffer, 0);
                        long presentationTimeUs = extractor.getSampleTime();

                        // Type 1 queues the sample as codec config with time 0, and type 2 queues
                        // an empty end-of-stream buffer. Neither case advances the extractor, and
                        // type 2 does not set endOfInputStream.
                        int type = extractor.videoChangedType();
                        if (type == 1) {
                            codec.queueInputBuffer(inputBufferId, 0, size, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                        } else if (type == 2) {
                            codec.queueInputBuffer(inputBufferId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            // A negative size or a sample time of -1 means the extractor has no
                            // more samples, so the input side is closed with an empty
                            // end-of-stream buffer.
                            if (size >= 0 && presentationTimeUs != -1) {
                                codec.queueInputBuffer(inputBufferId, 0, size, presentationTimeUs, 0);
                            } else {
                                endOfInputStream = true;
                                Logger.info("TransitionVideoDecoder", "TransitionVideoDecoder mEndOfInputStream true.");
                                codec.queueInputBuffer(inputBufferId, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            }

                            extractor.advance();
                        }
                    }
                }

                int outputBufferId = codec.dequeueOutputBuffer(bufferInfo, 100);

                if (outputBufferId >= 0) {
                    // The end-of-stream buffer is still rendered and its texture id returned, and
                    // the next call then returns -1 at once.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        endOfOutputStream = true;
                        Logger.info("TransitionVideoDecoder", "TransitionVideoDecoder mEndOfOutputStream true. ");
                    }
                    codec.releaseOutputBuffer(outputBufferId, true);
                    int id = getTextureId2();
                    if (id == -1) Logger.error("TransitionVideoDecoder", "TransitionVideoDecoder decodeFrame: getTextureId() -1 ");
                    return id;
                }

                switch (outputBufferId) {
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                        MediaFormat mediaFormat = codec.getOutputFormat();
                        this.width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                        // Crop edges are inclusive, so crop-left 0 and crop-right 1919 give a
                        // width of 1919 + 1 - 0 = 1920. The same rule gives the height.
                        if (mediaFormat.containsKey("crop-left")
                                && mediaFormat.containsKey("crop-right")) {
                            this.width = mediaFormat.getInteger("crop-right") + 1
                                    - mediaFormat.getInteger("crop-left");
                        }
                        this.height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);

                        if (mediaFormat.containsKey("crop-top")
                                && mediaFormat.containsKey("crop-bottom")) {
                            this.height = mediaFormat.getInteger("crop-bottom") + 1
                                    - mediaFormat.getInteger("crop-top");
                        }
                        Logger.info("TransitionVideoDecoder", "TransitionVideoDecoder INFO_OUTPUT_FORMAT_CHANGED . width " + width + " height " + height);
                        continue;
                    }
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                        Logger.info("TransitionVideoDecoder", "TransitionVideoDecoder INFO_OUTPUT_BUFFERS_CHANGED .");
                        codecWrapper = new CodecBufferCompatWrapper(codec);
                        continue;
                    }
                    case MediaCodec.INFO_TRY_AGAIN_LATER: {
                        // Each empty try waits up to 100 µs on each queue, and the call gives up
                        // on the 20th. Once input has ended, a single empty try is enough to stop.
                        trytimes++;
                        if (trytimes == 20) {
                            return -1;
                        }
                        if (endOfInputStream) {
                            return -1;
                        }
                        Logger.info("TransitionVideoDecoder", "TransitionVideoDecoder INFO_TRY_AGAIN_LATER .tryAgainTime ");
                        continue;
                    }
                    default: {
                        Logger.info("TransitionVideoDecoder", "TransitionVideoDecoder Unknown  outputIndex " + outputBufferId);
                        // Leaves only the switch, so the loop runs again without counting this
                        // pass as a try.
                        break;
                    }
                }

            } catch (Exception ex) {
                // Exceptions are logged, and the call then returns -1.
                Logger.error("TransitionVideoDecoder", "error Exception: " + ex + ", Message " + ex.toString());
                return -1;
            }
        }
    }

    public void initVideoTexture() {
        GlErrorUtils.checkGlError("initVideoTexture begin");
        // Uses the current width and height, which decodeFrame may have replaced with the cropped
        // output size.
        videoTexture = new FramebufferHolder(width, height);
        GlErrorUtils.checkGlError("initVideoTexture end");
    }

    public void setCacheCodecDisabled(boolean disable) {
        if (codec instanceof MediaCodecWrapperCompositor)
            ((MediaCodecWrapperCompositor)codec).disableCacheCodec(disable);
    }

    /**
     * Creates a fresh input surface before checking its arguments, so the old surface is replaced
     * even when this returns false. A compositor extractor gets its codecs initialized, the one
     * matching the track MIME made current and itself linked back as listener. An IOException
     * during codec init is only printed.
     */
    public boolean startDecoder(MediaCodecWrapperCompositor wrapper) {
        setupInputSurface();
        if ((wrapper == null) || (null == trackFormat))
            return false;

        codec = wrapper;
        Logger.info("TransitionVideoDecoder", "Create MIME " + mime + ", Decoder : " + codec.getName());

        if (extractor instanceof MediaExtractorCompositor) {
            try {
                wrapper.initCodecs((MediaExtractorCompositor)extractor);
            } catch (IOException e) {
                e.printStackTrace();
            }
            wrapper.makeCurrent(trackFormat.getString(MediaFormat.KEY_MIME));

            wrapper.configure(trackFormat, inputSurface, null, 0);
            // link the listener to extractor
            ((MediaExtractorCompositor)extractor).setListener(wrapper);
        } else {
            codec.configure(trackFormat, inputSurface.getSurface(), null, 0);
        }

        // MediaCodec must be configured before start, and its buffers are only valid after start,
        // so the buffer wrapper is built last.
        codec.start();
        bufferInfo = new MediaCodec.BufferInfo();

        codecWrapper = new CodecBufferCompatWrapper(codec);

        return true;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void destroy() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }

        // On either exception the codec is released and the exception is thrown again, which
        // leaves codec set and skips the surface and framebuffer cleanup below.
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }
        } catch (IllegalArgumentException e) {
            codec.release();
            Logger.error("TransitionVideoDecoder", "destroy: invalid surface or format:" + e.getMessage());
            throw e;
        } catch (IllegalStateException e) {
            codec.release();
            Logger.error("TransitionVideoDecoder", "destroy: illegal state:" + e.getMessage());
            throw e;
        }

        if (inputSurface != null) {
            releaseInputSurface();
        }

        buffer = null;
        releaseVideoTexture();

        if (null != codecWrapper) {
            codecWrapper = null;
        }
    }


    /**
     * Seeks the extractor, then flushes the codec to drop samples queued before the seek. Clearing
     * both end flags lets decodeFrame resume, and the returned id is that of the first frame
     * decoded after the seek.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int seekTo(long timeUs, int mode) {
        if (!inited.get()) {
            Logger.error("TransitionVideoDecoder", "TransitionVideoDecoder seek To not init yet");
            return -1;
        }

        extractor.seekTo(timeUs, mode);
        codec.flush();
        endOfInputStream = false;
        endOfOutputStream = false;

        return decodeFrame();
    }

    /**
     * Returns the surface texture id only after updateTexImage has latched the new frame, and -1
     * when no frame was decoded.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int decodeNextTexture() {
        int textureId = -1;

        if (decodeFrame() >= 0) {
            updateSurfaceTexture();
            textureId = getTextureId2();
        }
        return textureId;
    }

    public void releaseVideoTexture() {
        if (videoTexture != null) {
            videoTexture.release();
            videoTexture = null;
        }
    }

    /**
     * updateTexImage needs the GL context that owns the surface texture to be current on the
     * calling thread.
     */
    public void updateSurfaceTexture() {
        inputSurface.getSurfaceTexture().updateTexImage();
        inputSurface.getSurfaceTexture().getTransformMatrix(transformMatrix);
    }

    public final void setupInputSurface() {
        if (null != inputSurface)
            inputSurface.release();
        inputSurface = new InputSurface();
        inputSurface.setup();
    }

    /**
     * Builds and starts a codec only when none exists, using the track MIME when it is known; an
     * existing codec is kept and true returned. The local variable hides the field until
     * startDecoder assigns it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean initCodec() {
        MediaCodecWrapperCompositor codec = null;
        try {
            if (null == this.codec) {
                if (null != mime)
                    codec = new MediaCodecWrapperCompositor(mime, MediaDecoder.CodecType.VIDEO);
                else
                    codec = new MediaCodecWrapperCompositor();

                return startDecoder(codec);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void setEndOfOutputStream(boolean setend) {
        endOfOutputStream = setend;
    }

    /**
     * A decoder that was never marked as inited also counts as finished.
     */
    public boolean isFinished() {
        return endOfOutputStream || (!inited.get());
    }

    public int getTextureId2() {
        if (inputSurface == null) {
            return -1;
        }

        return inputSurface.getTextureId();
    }


    public String getTag() {
        return TAG;
    }
}
