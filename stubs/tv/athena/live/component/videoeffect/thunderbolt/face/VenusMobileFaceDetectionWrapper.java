// Stand-in for the Venus face detection SDK's wrapper (the face detector that FaceDetectionConsumer
// registers as the capture frame observer): it finds the faces of each captured frame from its
// luminance (a face is brighter than the scene, eyes and mouth darker than the face) and hands a
// FaceDetectionResult to its observers on the main thread.
package tv.athena.live.component.videoeffect.thunderbolt.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import androidx.lifecycle.Observer;
import com.thunder.livesdk.video.IVideoCaptureObserver;
import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import tv.athena.live.component.videoeffect.render.FaceDetectionResult;

/**
 * Reads data as one brightness byte per pixel, row by row, and ignores length and imageFormat. A
 * run of skin columns at least 16 wide becomes a face. Dark pixels above that face's middle row
 * set its yaw, and those below it set the mouth box.
 */
public class VenusMobileFaceDetectionWrapper implements IVideoCaptureObserver {
    private static final int SKIN = 128;
    private static final int DARK = 80;
    private static final int MIN_FACE_WIDTH = 16;
    /** A head shake: turned past SHAKE_YAW both ways within SHAKE_FRAMES frames. */
    private static final float SHAKE_YAW = 20f;
    private static final int SHAKE_FRAMES = 20;

    private final List<Observer<FaceDetectionResult>> observers = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ArrayDeque<Float> yaws = new ArrayDeque<>();
    /** The mouth counts as open from this height-to-width ratio (VideoEffectConfig's default). */
    private final float openMouthValue = 0.5f;

    public VenusMobileFaceDetectionWrapper(Context context) {
    }

    public void observeFaceFrameData(Observer<FaceDetectionResult> observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void removeObserveFaceFrameData(Observer<FaceDetectionResult> observer) {
        observers.remove(observer);
    }

    @Override
    public void onCaptureVideoFrame(int width, int height, byte[] data, int length, int imageFormat) {
        if (observers.isEmpty()) return;
        FaceDetectionResult result = detect(width, height, data);
        main.post(() -> {
            for (Observer<FaceDetectionResult> observer : observers) observer.onChanged(result);
        });
    }

    private FaceDetectionResult detect(int width, int height, byte[] luma) {
        // Each run of columns that hold skin is one face.
        List<int[]> faces = new ArrayList<>();
        int start = -1;
        for (int x = 0; x <= width; x++) {
            boolean skin = x < width && columnHasSkin(luma, width, height, x);
            if (skin && start < 0) start = x;
            if (!skin && start >= 0) {
                if (x - start >= MIN_FACE_WIDTH) faces.add(new int[]{start, x});
                start = -1;
            }
        }
        FaceDetectionResult result = new FaceDetectionResult();
        result.faceDatas = new ArrayList<>();
        result.faceType = faces.isEmpty() ? FaceDetectionResult.FaceType.NONE
                : faces.size() == 1 ? FaceDetectionResult.FaceType.SINGLE : FaceDetectionResult.FaceType.MULTI;
        // Yaw history is kept only while exactly one face is seen and its mouth is closed. For
        // example, yaws of -25 and then +22 within 20 frames report SHAKE_HEAD once and clear the
        // history.
        if (faces.size() != 1) yaws.clear();
        for (int[] face : faces) {
            result.faceDatas.add(face(luma, width, height, face[0], face[1], faces.size() == 1));
        }
        if (faces.size() == 1) result.videoFrameByteArray = jpeg(width, height, luma);
        return result;
    }

    private static boolean columnHasSkin(byte[] luma, int width, int height, int x) {
        for (int y = 0; y < height; y++) {
            if ((luma[y * width + x] & 0xff) >= SKIN) return true;
        }
        return false;
    }

    private FaceDetectionResult.FaceData face(byte[] luma, int width, int height, int left, int right, boolean tracked) {
        int top = height;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = left; x < right; x++) {
                if ((luma[y * width + x] & 0xff) >= SKIN) {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        int middle = (top + bottom) / 2;
        float eyesX = 0f;
        int eyes = 0;
        int mouthLeft = right, mouthRight = -1, mouthTop = height, mouthBottom = -1;
        for (int y = top; y <= bottom; y++) {
            // Dark pixels between the row's first and last skin pixel are the face's features.
            int first = -1, last = -1;
            for (int x = left; x < right; x++) {
                if ((luma[y * width + x] & 0xff) >= SKIN) {
                    if (first < 0) first = x;
                    last = x;
                }
            }
            for (int x = first + 1; first >= 0 && x < last; x++) {
                if ((luma[y * width + x] & 0xff) >= DARK) continue;
                if (y < middle) {
                    eyesX += x;
                    eyes++;
                } else {
                    mouthLeft = Math.min(mouthLeft, x);
                    mouthRight = Math.max(mouthRight, x);
                    mouthTop = Math.min(mouthTop, y);
                    mouthBottom = Math.max(mouthBottom, y);
                }
            }
        }
        FaceDetectionResult.FaceData data = new FaceDetectionResult.FaceData();
        float centre = (left + right - 1) / 2f;
        float half = (right - left) / 2f;
        // The eyes move off the face's centre as the head turns.
        data.faceYaw = eyes > 0 ? (eyesX / eyes - centre) / half * 90f : 0f;
        boolean mouthOpen = mouthBottom >= 0
                && (mouthBottom - mouthTop + 1) / (float) (mouthRight - mouthLeft + 1) >= openMouthValue;
        if (mouthOpen) {
            data.faceDetection = FaceDetectionResult.FaceDetection.OPEN_MOUTH;
        } else if (tracked && shook(data.faceYaw)) {
            data.faceDetection = FaceDetectionResult.FaceDetection.SHAKE_HEAD;
        }
        return data;
    }

    private boolean shook(float yaw) {
        yaws.addLast(yaw);
        if (yaws.size() > SHAKE_FRAMES) yaws.removeFirst();
        float min = 0f, max = 0f;
        for (float each : yaws) {
            min = Math.min(min, each);
            max = Math.max(max, each);
        }
        if (min < -SHAKE_YAW && max > SHAKE_YAW) {
            yaws.clear();
            return true;
        }
        return false;
    }

    /** The frame as a grey JPEG, the picture a captured face is kept as. */
    private static byte[] jpeg(int width, int height, byte[] luma) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int l = luma[i] & 0xff;
            pixels[i] = 0xff000000 | (l << 16) | (l << 8) | l;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
