// Stand-in for the device camera that the Thunder media engine (com.thunder.livesdk) captures
// from: it films a test subject drawn into each frame, who looks at the camera, shakes the head
// and opens the mouth in turn, and hands each NV21 frame to the engine's capture frame observer.
// A run may have the subject step out of the picture (subjectInView): the frames then show the
// empty scene.
package com.thunder.livesdk.video;

import android.os.Handler;
import java.util.Arrays;

/** Captures a frame every FRAME_INTERVAL_MS while the preview runs, capture is on and an observer is set. */
public class StandInCamera {
    public static final int WIDTH = 160;
    public static final int HEIGHT = 120;
    public static final int FRAME_INTERVAL_MS = 100;
    /** android.graphics.ImageFormat.NV21 */
    public static final int NV21 = 17;
    /** The subject's routine, in frames: still, shaking the head, still, mouth open, still. */
    private static final int ROUTINE = 80;

    private static final byte BACKGROUND = 40;
    private static final byte SKIN = (byte) 210;
    private static final byte FEATURE = 20;

    /** Whether the subject is in front of the camera; false films the scene without them. */
    public static volatile boolean subjectInView = true;

    private final Handler handler;
    private final Runnable tick = this::capture;
    private IVideoCaptureObserver observer;
    private boolean previewing;
    private boolean capturing;
    private int frameIndex;

    public StandInCamera(Handler handler) {
        this.handler = handler;
    }

    public void setObserver(IVideoCaptureObserver observer) {
        this.observer = observer;
        schedule();
    }

    public void setPreviewing(boolean previewing) {
        this.previewing = previewing;
        schedule();
    }

    public void setCapturing(boolean capturing) {
        this.capturing = capturing;
        schedule();
    }

    public boolean isPreviewing() { return previewing; }

    public boolean isCapturing() { return capturing; }

    private boolean running() {
        return observer != null && previewing && capturing;
    }

    private void schedule() {
        handler.removeCallbacks(tick);
        if (running()) handler.postDelayed(tick, FRAME_INTERVAL_MS);
    }

    private void capture() {
        IVideoCaptureObserver current = observer;
        if (!running()) return;
        byte[] frame = draw(frameIndex++);
        handler.postDelayed(tick, FRAME_INTERVAL_MS);
        current.onCaptureVideoFrame(WIDTH, HEIGHT, frame, frame.length, NV21);
    }

    /** The subject's head turn in frame i, in degrees (negative: to the left). */
    static float yaw(int i) {
        int t = i % ROUTINE;
        return t >= 20 && t < 40 ? (float) (40 * Math.sin(2 * Math.PI * (t - 20) / 10.0)) : 0f;
    }

    static boolean mouthOpen(int i) {
        int t = i % ROUTINE;
        return t >= 50 && t < 70;
    }

    /** Frame i: a bright face on a dark background, with dark eyes and mouth that follow the head's turn. */
    static byte[] draw(int i) {
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(nv21, 0, WIDTH * HEIGHT, BACKGROUND);
        Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
        if (!subjectInView) return nv21;
        int cx = WIDTH / 2;
        int cy = HEIGHT / 2;
        int rx = 32;
        int ry = 42;
        for (int y = cy - ry; y <= cy + ry; y++) {
            for (int x = cx - rx; x <= cx + rx; x++) {
                float dx = (x - cx) / (float) rx;
                float dy = (y - cy) / (float) ry;
                if (dx * dx + dy * dy <= 1f) nv21[y * WIDTH + x] = SKIN;
            }
        }
        int shift = Math.round(yaw(i) / 90f * rx);
        fill(nv21, cx - 12 + shift - 3, cy - 14, 6, 4);
        fill(nv21, cx + 12 + shift - 3, cy - 14, 6, 4);
        fill(nv21, cx + shift - 8, cy + 16, 16, mouthOpen(i) ? 12 : 3);
        return nv21;
    }

    private static void fill(byte[] luma, int left, int top, int width, int height) {
        for (int y = top; y < top + height; y++) {
            Arrays.fill(luma, y * WIDTH + left, y * WIDTH + left + width, FEATURE);
        }
    }
}
