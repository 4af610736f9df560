/*
 * Decodes the first video track of a file with MediaCodec onto a SurfaceTexture, and hands back
 * that texture's GL id one frame per call. initVideoExtractor selects the track, reads its size,
 * rotation and duration, and starts a HandlerThread that creates the SurfaceTexture and Surface on
 * message 100 and releases them on message 101. startDecoder has that thread build the surface,
 * waits on inputLock, then configures the codec to render into it and sets initialized.
 * decodeFrame and seekTo work only after that, each waiting on frameLock until onFrameAvailable
 * reports the rendered frame. release2 tears everything down, including the thread.
 */
package com.zalsaza.gpuimagefilter.utils;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.zalsaza.svplayer.CodecBufferCompatWrapper;
import com.zalsaza.svplayer.MediaCodecWrapper;
import com.zalsaza.toolbox.gles.utils.FramebufferHolder;
import com.zalsaza.toolbox.gles.utils.GlErrorUtils;
import com.zalsaza.toolbox.gles.utils.GlTexture;
import com.zalsaza.toolbox.log.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class DecodeVideoWrapper implements SurfaceTexture.OnFrameAvailableListener {
    public static final String TAG = "DecodeVideoWrapper";
    public MediaCodecWrapper decoder;
    public long durationUs;
    /**
     * Milliseconds: durationUs / 1000 plus startTime as it stood when initVideoExtractor ran, e.g.
     * 5,000,000 µs with startTime 0 gives 5000.
     */
    public long endTime;
    /**
     * Framebuffer made by initVideoTexture at width x height; decodeFrame never writes to it.
     */
    public FramebufferHolder videoTexture;
    /**
     * When true, onFrameAvailable ignores callbacks and awaitNewImage latches the texture without
     * waiting.
     */
    public boolean skipFrameWait;
    public boolean stopped = false;
    public Handler handler = null;
    public HandlerThread frameThread = null;
    public MediaExtractor extractor = null;
    public MediaFormat format = null;
    /**
     * Allocated once a video track is found; decodeFrame refuses to run while it is null and swaps
     * in the codec's own input buffer on each sample.
     */
    public ByteBuffer sampleBuffer = null;
    public CodecBufferCompatWrapper codecBuffers = null;
    public MediaCodec.BufferInfo bufferInfo = null;
    /**
     * Both end flags are set once and cleared only by seekTo.
     */
    public boolean endOfInput = false;
    public boolean endOfOutput = false;
    public String mime = null;
    public long startTime = 0;
    public int width = 0;
    public int height = 0;
    /**
     * Stays 0 unless the track format carries rotation-degrees.
     */
    public int rotation = 0;
    /**
     * 4x4 texture transform refreshed after every updateTexImage.
     */
    public float[] transformMatrix = new float[16];
    /**
     * frameAvailable is read and written only under frameLock; it links onFrameAvailable to
     * awaitNewImage.
     */
    public Object frameLock = new Object();
    public boolean frameAvailable = false;
    /**
     * inputSurfaceReady, under inputLock, is the handshake with frameThread: true after message
     * 100 is handled, false after message 101.
     */
    public Object inputLock = new Object();
    public boolean inputSurfaceReady = false;
    public AtomicBoolean initialized = new AtomicBoolean(false);
    public SurfaceTexture surfaceTexture = null;
    public Surface surface = null;
    /**
     * Owns the GL texture behind the SurfaceTexture; decodeFrame returns its id.
     */
    public GlTexture renderer = null;

    public DecodeVideoWrapper(boolean skipFrameWait) {
        this.skipFrameWait = skipFrameWait;
    }

    /**
     * The SurfaceTexture is created on frameThread's looper, so this callback runs there, not on
     * the decoding thread. A flag still set means the previous frame was never consumed by
     * awaitNewImage, hence the warning.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        if (!this.skipFrameWait) {
            synchronized (this.frameLock) {
                if (this.frameAvailable) {
                    Logger.warn(TAG, "mFrameAvailable already set, frame could be dropped");
                }
                this.frameAvailable = true;
                this.frameLock.notifyAll();
            }
        }
    }

    @TargetApi(18)
    public final void releaseInputSurface() {
        if (this.renderer != null) {
            this.renderer.release();
            this.renderer = null;
        }
        // A null handler means initVideoExtractor never got past opening the file, so there is no
        // thread to message.
        Handler handler = this.handler;
        if (handler != null) {
            // 101 asks the frame thread to release the surface
            Message msg = handler.obtainMessage();
            msg.what = 101;
            this.handler.sendMessage(msg);
        }
        // Waits until frameThread has released the surface; each wait is capped at 2.5 s, and a
        // timeout or interrupt forces the flag false so teardown never blocks for good.
        synchronized (this.inputLock) {
            while (this.inputSurfaceReady) {
                try {
                    this.inputLock.wait(2500L);
                    if (this.inputSurfaceReady) {
                        this.inputSurfaceReady = false;
                        Logger.warn(TAG, "frame wait timed out");
                    }
                } catch (InterruptedException ex) {
                    this.inputSurfaceReady = false;
                    Logger.warn(TAG, "inputSurfaceRelease failed");
                }
            }
        }
        // Pending messages are cleared only after the wait, so message 101 cannot be dropped
        // before it runs. Join blocks until the looper exits; nulling both fields makes a second
        // call skip this block.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.frameThread.quitSafely();
            try {
                this.frameThread.join();
            } catch (InterruptedException e) {
                Logger.warn(TAG, "inputSurfaceRelease:" + e.toString());
                e.printStackTrace();
            }
            this.handler = null;
            this.frameThread = null;
        }
    }

    /**
     * Nulls the field after release, so repeated calls do nothing.
     */
    public void releaseVideoTexture() {
        if (this.videoTexture != null) {
            this.videoTexture.release();
            this.videoTexture = null;
        }
    }

    /**
     * Uses width and height as they stand, so a call after the first decodeFrame picks up the
     * cropped size taken from an output format change.
     */
    public void initVideoTexture() {
        GlErrorUtils.checkGlError("initVideoTexture begin");
        this.videoTexture = new FramebufferHolder(this.width, this.height);
        GlErrorUtils.checkGlError("initVideoTexture end");
    }

    /**
     * Converts milliseconds to microseconds, e.g. 1500 ms becomes 1,500,000 µs, and seeks with
     * mode 0, MediaExtractor's previous-sync-frame mode. Flushing drops frames still buffered from
     * before the seek, and clearing both end flags lets decodeFrame loop again. Returns the new
     * frame's texture id, or -1 before startDecoder or on IllegalStateException.
     */
    @TargetApi(16)
    public int seekTo(long timeStampMs) {
        if (!this.initialized.get()) {
            Logger.warn(TAG, "seek To not init yet");
            return -1;
        }
        try {
            this.extractor.seekTo(timeStampMs * 1000, 0);
            this.decoder.flush();
            this.endOfInput = false;
            this.endOfOutput = false;
            return decodeFrame();
        } catch (IllegalStateException ex) {
            Logger.warn(TAG, "seek To failed ex:" + ex.getMessage());
            return -1;
        }
    }

    /**
     * Clearing initialized first makes decodeFrame and seekTo return -1 from here on. It expects
     * extractor and decoder to be non-null, so initVideoExtractor and startDecoder must have run.
     * The decoder is released in finally even when stop throws.
     */
    @TargetApi(16)
    public void release2() {
        Logger.info(TAG, "DecodeVideoWrapper destroy");
        this.initialized.set(false);
        this.extractor.release();
        this.extractor = null;
        try {
            this.decoder.stop();
        } catch (IllegalStateException ex) {
            Logger.warn(TAG, "Decode video wrapper ex:" + ex.getMessage());
        } finally {
            this.decoder.release();
            this.decoder = null;
        }
        releaseInputSurface();
        this.sampleBuffer = null;
        releaseVideoTexture();
    }

    /**
     * Feeds samples and drains output until one output buffer is rendered, then returns renderer's
     * texture id. It returns -1 if not initialized, if no video track was found, after end of
     * stream, or on any exception. Negative output indices only log or update size, and the loop
     * goes round again.
     */
    @TargetApi(16)
    public int decodeFrame() {
        if (this.initialized.get() && !this.endOfOutput && this.sampleBuffer != null) {
            while (!this.endOfOutput) {
                try {
                    if (!this.endOfInput) {
                        // Timeouts are in microseconds, so each dequeue waits at most 1 ms.
                        int inputBufIndex = this.decoder.dequeueInputBuffer(1000L);
                        if (inputBufIndex >= 0) {
                            this.sampleBuffer = this.codecBuffers.getInputBuffer(inputBufIndex);
                            int sampleSize = this.extractor.readSampleData(this.sampleBuffer, 0);
                            // The timestamp must be read before advance, which moves the extractor
                            // to the next sample.
                            long presentationTimeUs = this.extractor.getSampleTime();
                            int flags;
                            // readSampleData returns a negative size once samples run out; an
                            // empty buffer is then queued with the end-of-stream flag so the
                            // decoder can emit its remaining frames.
                            if (sampleSize < 0) {
                                this.endOfInput = true;
                                Logger.info(TAG, " mEndOfInputStream true.");
                                sampleSize = 0;
                                // end-of-stream flag
                                flags = 4;
                            } else {
                                flags = 0;
                            }
                            this.decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, flags);
                            this.extractor.advance();
                        }
                    }
                    int outBufIndex = this.decoder.dequeueOutputBuffer(this.bufferInfo, 1000L);
                    if (outBufIndex >= 0) {
                        // Bit 4 is MediaCodec's end-of-stream output flag.
                        if ((this.bufferInfo.flags & 4) != 0) {
                            this.endOfOutput = true;
                            Logger.info(TAG, " mEndOfOutputStream true. ");
                        }
                        // Rendering to the Surface is what triggers onFrameAvailable, which
                        // awaitNewImage waits for.
                        this.decoder.releaseOutputBuffer(outBufIndex, true);
                        // The end-of-stream buffer is not waited for, so the id returned then
                        // still shows the last latched image.
                        if (!this.endOfOutput) {
                            awaitNewImage();
                        }
                        return this.renderer.getTextureId();
                    } else if (outBufIndex == -2) {
                        // output format changed: take the cropped size if present
                        MediaFormat decodeFmt = this.decoder.getOutputFormat();
                        this.width = decodeFmt.getInteger("width");
                        if (decodeFmt.containsKey("crop-left") && decodeFmt.containsKey("crop-right")) {
                            // Crop bounds are inclusive: crop-left 0 and crop-right 1919 give
                            // width 1920; height is computed the same way.
                            this.width = (decodeFmt.getInteger("crop-right") + 1) - decodeFmt.getInteger("crop-left");
                        }
                        this.height = decodeFmt.getInteger("height");
                        if (decodeFmt.containsKey("crop-top") && decodeFmt.containsKey("crop-bottom")) {
                            this.height = (decodeFmt.getInteger("crop-bottom") + 1) - decodeFmt.getInteger("crop-top");
                        }
                        Logger.info(TAG, "INFO_OUTPUT_FORMAT_CHANGED . width " + this.width + " height " + this.height);
                    } else if (outBufIndex == -3) {
                        Logger.info(TAG, "INFO_OUTPUT_BUFFERS_CHANGED .");
                    } else if (outBufIndex == -1) {
                        Logger.info(TAG, "INFO_TRY_AGAIN_LATER");
                    } else {
                        Logger.info(TAG, "outputIndex info:" + outBufIndex);
                    }
                } catch (Exception ex) {
                    Logger.warn(TAG, "Exception: " + ex + ", Message " + ex.getMessage());
                    return -1;
                }
            }
            return -1;
        }
        // Reached when startDecoder has not succeeded, when no video track set sampleBuffer, or
        // after end of output; all three log the same message.
        Logger.warn(TAG, "Not inited yet.");
        return -1;
    }

    @TargetApi(16)
    public boolean initVideoExtractor(String filePath) {
        this.extractor = new MediaExtractor();
        boolean videoFound = false;
        try {
            this.extractor.setDataSource(filePath);
        } catch (IOException e) {
            Logger.warn(TAG, "Exception: " + e.getMessage());
            this.extractor.release();
            return false;
        }
        try {
            int i = 0;
            while (true) {
                // i advances only past non-video tracks; the first video track ends the loop.
                if (i >= this.extractor.getTrackCount()) {
                    break;
                }
                MediaFormat format = this.extractor.getTrackFormat(i);
                String mime = format.getString("mime");
                if (mime == null || !mime.startsWith("video")) {
                    i++;
                } else {
                    this.extractor.selectTrack(i);
                    this.format = format;
                    this.width = this.format.getInteger("width");
                    this.height = this.format.getInteger("height");
                    if (format.containsKey("rotation-degrees")) {
                        this.rotation = format.getInteger("rotation-degrees");
                    }
                    this.mime = mime;
                    this.durationUs = this.format.getLong("durationUs");
                    this.endTime = (this.durationUs / 1000) + this.startTime;
                    // width * height * 4 bytes, e.g. 1920 x 1080 gives 8,294,400.
                    this.sampleBuffer = ByteBuffer.allocate(this.width * this.height * 4);
                    videoFound = true;
                    Logger.info(TAG, "initVideoExtractor videoWidth:" + this.width + ", videoHeight:" + this.height);
                    videoFound = true;
                    break;
                }
            }
        } catch (IllegalArgumentException ex) {
            Logger.info(TAG, "initVideoExtractor path:" + filePath + ", ex:" + ex.getMessage());
        }
        this.frameThread = new HandlerThread("FrameAvailableThread");
        this.frameThread.start();
        this.handler = new Handler(this.frameThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                switch (what) {
                    // create the decoder output surface on this thread
                    case 100:
                        // Reads renderer's texture id, so setupInputSurface must create renderer
                        // before posting 100. Setting the flag under inputLock wakes the waiting
                        // setupInputSurface.
                        DecodeVideoWrapper.this.surfaceTexture = new SurfaceTexture(DecodeVideoWrapper.this.renderer.getTextureId());
                        DecodeVideoWrapper.this.surface = new Surface(DecodeVideoWrapper.this.surfaceTexture);
                        DecodeVideoWrapper.this.surfaceTexture.setOnFrameAvailableListener(DecodeVideoWrapper.this);
                        synchronized (DecodeVideoWrapper.this.inputLock) {
                            DecodeVideoWrapper.this.inputSurfaceReady = true;
                            DecodeVideoWrapper.this.inputLock.notifyAll();
                        }
                        Logger.info(DecodeVideoWrapper.TAG, "FrameAvailableThread init surface");
                        return;
                    // release the decoder output surface
                    case 101:
                        // Null checks let message 101 arrive more than once; the ready flag is
                        // always cleared and waiters are woken.
                        if (DecodeVideoWrapper.this.surface != null) {
                            DecodeVideoWrapper.this.surface.release();
                            DecodeVideoWrapper.this.surface = null;
                        }
                        if (DecodeVideoWrapper.this.surfaceTexture != null) {
                            DecodeVideoWrapper.this.surfaceTexture.release();
                            DecodeVideoWrapper.this.surfaceTexture = null;
                        }
                        synchronized (DecodeVideoWrapper.this.inputLock) {
                            DecodeVideoWrapper.this.inputSurfaceReady = false;
                            DecodeVideoWrapper.this.inputLock.notifyAll();
                        }
                        return;
                    default:
                        return;
                }
            }
        };
        return videoFound;
    }

    @TargetApi(16)
    public boolean startDecoder() {
        setupInputSurface();
        if (this.decoder == null) {
            try {
                this.decoder = new MediaCodecWrapper(this.mime);
                Logger.info(TAG, "Create MIME " + this.mime + ", Decoder : " + this.decoder.getName());
                this.decoder.configure(this.format, this.surface, null, 0);
                this.decoder.start();
                this.bufferInfo = new MediaCodec.BufferInfo();
                this.codecBuffers = new CodecBufferCompatWrapper(this.decoder);
                this.initialized.set(true);
                return true;
            } catch (Exception ex) {
                Logger.warn(TAG, "Exception :" + ex.getMessage());
                return false;
            }
        }
        return false;
    }

    public final void setupInputSurface() {
        // Created on the calling thread before message 100 is posted, since the handler reads its
        // texture id.
        this.renderer = new GlTexture(true);
        if (this.handler != null) {
            Message msg = this.handler.obtainMessage();
            msg.what = 100;
            this.handler.sendMessage(msg);
        }
        // Each wait is capped at 2.5 s; a timeout forces the flag true and carries on, so surface
        // can still be null when configure runs. With no handler nothing is posted and the method
        // sits out one full timeout.
        synchronized (this.inputLock) {
            while (!this.inputSurfaceReady) {
                try {
                    this.inputLock.wait(2500L);
                    if (!this.inputSurfaceReady) {
                        this.inputSurfaceReady = true;
                        Logger.warn(TAG, "frame wait timed out");
                    }
                } catch (InterruptedException ex) {
                    this.inputSurfaceReady = true;
                    Logger.warn(TAG, "inputSurfaceSetup failed");
                    return;
                }
            }
        }
    }

    /**
     * Waits up to 2 s per round for onFrameAvailable, and a timeout or interrupt forces progress.
     * The flag is then cleared so the next frame needs a new callback. updateTexImage must run on
     * a thread whose current GL context owns renderer's texture, the same thread that calls
     * decodeFrame.
     */
    public void awaitNewImage() {
        if (!this.skipFrameWait) {
            synchronized (this.frameLock) {
                while (!this.frameAvailable) {
                    try {
                        this.frameLock.wait(2000L);
                        if (!this.frameAvailable) {
                            this.frameAvailable = true;
                            Logger.warn(TAG, "awaitNewImage frame wait timed out");
                        }
                    } catch (InterruptedException ex) {
                        this.frameAvailable = true;
                        Logger.warn(TAG, "awaitNewImage failed");
                    }
                }
                this.frameAvailable = false;
            }
        }
        this.surfaceTexture.updateTexImage();
        this.surfaceTexture.getTransformMatrix(this.transformMatrix);
    }

    /**
     * True turns off both the callback flag and the wait in awaitNewImage.
     */
    public void setSkipFrameWait(boolean wait) {
        this.skipFrameWait = wait;
    }

    /**
     * Microseconds of the extractor's current sample, -1 once none remain; after decodeFrame this
     * is past the samples already queued, not the frame on screen.
     */
    public long getSampleTime() {
        return this.extractor.getSampleTime();
    }
}
