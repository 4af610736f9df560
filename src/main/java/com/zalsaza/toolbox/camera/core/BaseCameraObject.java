/*
 * Post-processes a captured JPEG on disk and holds the shared state of one camera, leaving
 * hardware control to subclasses through abstract methods. processPictureFile decodes the file and
 * hands it to correctExifOrientation. That method reads the EXIF orientation, writes an optional
 * rotated thumbnail, and returns the bitmap rotated, mirrored for the front camera, and cropped by
 * rotateAndCrop and computeCropRect to the requested aspect ratio. The result may then go through
 * face detection before it overwrites the original file. pictureParam must be set before
 * processing, and results reach pictureListener through notifyPictureResult, with a separate
 * callback for thumbnails.
 */
package com.zalsaza.toolbox.camera.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.ExifInterface;

import com.zalsaza.api.config.AspectRatioType;
import com.zalsaza.api.config.TakePictureConfig;
import com.zalsaza.api.config.TakePictureParam;
import com.zalsaza.api.videorecord.CameraDataUtils;
import com.zalsaza.api.videorecord.ITakePictureListener;
import com.zalsaza.facedetection.FaceDetectionData;
import com.zalsaza.facedetection.STMobileDetector;
import com.zalsaza.toolbox.log.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

abstract public class BaseCameraObject {
    public static AtomicLong idCounter = new AtomicLong(0);

    public String path;
    public TakePictureParam pictureParam;
    public TakePictureConfig config;
    public Context context = null;
    public CameraInfo previewParameter = null;
    /**
     * Monitor that setConfig holds while writing config.
     */
    public Object lock = new Object();
    public int quality = 0;
    public int pendingCount = 0;
    public int focusMode = 0;
    public CameraDataUtils.CameraResolutionMode mResolutionMode = CameraDataUtils.CameraResolutionMode.CAMERA_RESOLUTION_PRECISE_MODE;
    /**
     * These three callbacks are held weakly, so callers must keep their own references.
     * pictureListener below is held strongly.
     */
    public WeakReference<ICameraEventCallback> eventCallback = new WeakReference<>(null);
    public WeakReference<com.zalsaza.toolbox.camera.core.ICameraDataCallback> dataCallback = new WeakReference<>(null);
    public WeakReference<com.zalsaza.toolbox.camera.core.ICameraAutoFocusCallback> autoFocusCallback = new WeakReference<>(null);
    public int delayMs = 150;
    public CameraDataUtils.FlashMode flashMode = CameraDataUtils.FlashMode.FlashOff;
    public ExecutorService executor = null;
    public boolean mirrorFront = false;
    public ITakePictureListener pictureListener = null;

    public BaseCameraObject(Context context, CameraDataUtils.CameraFacing cameraFacing, ICameraEventCallback callback) {
        this.context = context;
        // CameraInfo carries the facing, which correctExifOrientation later reads to decide
        // whether to mirror.
        this.previewParameter = new CameraInfo(cameraFacing);
        this.eventCallback = new WeakReference<>(callback);
        // Read only once, here, so later changes to the mirror setting do not reach an object that
        // already exists.
        mirrorFront = CameraConfigHolder.MirrorSettings.isMirrorFront();
    }

    public void processPictureFile(String filePath) {
        try {
            long time = System.currentTimeMillis();
            // A missing or undecodable file yields null and is reported as -1 without touching the
            // file.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap == null) {
                notifyPictureResult(-1, filePath, false);
                return;
            }
            // Face detection runs on the corrected bitmap, the same one that is then saved.
            bitmap = correctExifOrientation(filePath, bitmap, pictureParam.aspectRatio, pictureParam.flipHorizontal);
            if (pictureParam.detectFaces) {
                detectFacePoints(bitmap);
            }

            // Overwrites the original file with the corrected image re-encoded as JPEG at
            // jpegQuality.
            FileOutputStream fileStream = new FileOutputStream(filePath);
            boolean result;
            try {
                result = bitmap.compress(Bitmap.CompressFormat.JPEG, pictureParam.jpegQuality, fileStream);
                fileStream.flush();
            } finally {
                fileStream.close();
            }
            // Reported only after the stream is closed, so the listener sees a complete file. The
            // recycle follows, so the bitmap must not be used after this point.
            notifyPictureResult(result ? 0 : -1, filePath, false);
            bitmap.recycle();

            Logger.info("BaseCameraObject", "onPictureTaken cost : "
                    + (System.currentTimeMillis() - time));
        } catch (IOException ex) {
            Logger.error("BaseCameraObject", "Exception:" + ex.getMessage());
            notifyPictureResult(-1, filePath, false);
        }
    }

    public final void detectFacePoints(Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int tryTimes = 3;
        // Sized at four bytes per pixel. copyPixelsToBuffer fills it from position zero after the
        // clear.
        ByteBuffer byteBuffer = ByteBuffer.allocate(width * height * 4);
        byteBuffer.clear();
        bitmap.copyPixelsToBuffer(byteBuffer);

        FaceDetectionData.FaceResult faceResult = null;
        // Up to three detector passes. The loop stops early once a result reports at least one
        // face; otherwise the last result, which may be null or hold zero faces, is passed on.
        while (tryTimes > 0) {
            STMobileDetector.getCameraInstance(context).onVideoFrame(byteBuffer.array(), width, height, true, 0 ,false);
            faceResult = STMobileDetector.getCameraInstance(context.getApplicationContext()).getFrameResult();
            tryTimes--;
            if (faceResult != null && faceResult.faceCount != 0) {
                break;
            }
        }

        // The listener receives the result even when no face was found.
        if (pictureListener != null) {
            pictureListener.onTakenFacePoint(faceResult);
        }
    }

    public final Bitmap correctExifOrientation(String filePath, Bitmap bitmap, AspectRatioType aspectRatio, boolean flipHorizontal) {
        try {
            // Mirrors only front camera shots, and only when the caller has not already asked for
            // flipHorizontal.
            boolean flipVertical = previewParameter.isFrontFacing() && !flipHorizontal;
            ExifInterface exif = new ExifInterface(filePath);
            String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            Bitmap thumbnail = null;
            // A thumbnail is produced only when thumbnailPath is set. If the EXIF data carries no
            // thumbnail, a thumbnail failure is reported at once.
            if (pictureParam.thumbnailPath != null) {
                if (exif.hasThumbnail()) {
                    byte[] thumb = exif.getThumbnail();
                    thumbnail = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
                } else {
                    notifyPictureResult(-1, pictureParam.thumbnailPath, true);
                }
            }
            Logger.info("BaseCameraObject", " EXIF value TAG_ORIENTATION : " + orientation +  " bFlipX " +flipHorizontal );
            // A missing orientation counts as 0. For 0, 1 and 3 the mirror is passed as a
            // horizontal scale. For 6 and 8 it is a vertical scale on the source, which after the
            // 90 or 270 degree turn becomes a left-right mirror in the output. Any other value
            // leaves the bitmap unrotated and uncropped.
            switch (orientation == null ? 0 : Integer.parseInt(orientation)) {
                case 3: // rotated 180 degrees
                    bitmap = rotateAndCrop(bitmap, 180, flipVertical, false, aspectRatio);
                    if (thumbnail != null) {
                        thumbnail = rotateAndCrop(thumbnail, 180, flipVertical, false, aspectRatio);
                    }
                    break;
                case 0: // undefined
                case 1: // normal
                    bitmap = rotateAndCrop(bitmap, 0, flipVertical, false, aspectRatio);
                    if (thumbnail != null) {
                        thumbnail = rotateAndCrop(thumbnail, 0, flipVertical, false, aspectRatio);
                    }
                    break;
                case 6: // rotated 90 degrees
                    bitmap = rotateAndCrop(bitmap, 90, false, flipVertical, aspectRatio);
                    if (thumbnail != null) {
                        thumbnail = rotateAndCrop(thumbnail, 90, false, flipVertical, aspectRatio);
                    }
                    break;
                case 8: // rotated 270 degrees
                    bitmap = rotateAndCrop(bitmap, 270, false, flipVertical, aspectRatio);
                    if (thumbnail != null) {
                        thumbnail = rotateAndCrop(thumbnail, 270, false, flipVertical, aspectRatio);
                    }
                    break;
            }


            // Written only when a thumbnail was decoded. The format is PNG for the PNG coding type
            // and JPEG otherwise.
            if (exif.hasThumbnail() && thumbnail != null) {
                FileOutputStream fileStream = new FileOutputStream(pictureParam.thumbnailPath);
                try {
                    if (pictureParam.codingType == TakePictureParam.PictureCodingType.PICTURE_CODING_TYPE_PNG) {
                        thumbnail.compress(Bitmap.CompressFormat.PNG, pictureParam.thumbnailQuality, fileStream);
                    } else {
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, pictureParam.thumbnailQuality, fileStream);
                    }
                    fileStream.flush();
                } finally {
                    fileStream.close();
                }
                notifyPictureResult(0, pictureParam.thumbnailPath, true);
            }
        } catch (IOException ex) {
            // The bitmap is returned in whatever state it had reached. If the failure came before
            // the switch, this is the original, unrotated bitmap.
            Logger.error("BaseCameraObject", "Exception: " + ex.getMessage());
        }

        return bitmap;
    }

    /**
     * Returns a centred crop matching the ratio, with the ratio's long side along whichever axis
     * is already longer. For example, 4000x2250 asked for 4:3 gives diff (4000 - 3000) / 2 = 500,
     * so x spans 500..3500. Likewise 4000x3000 asked for 16:9 gives diff (3000 - 2250) / 2 = 375,
     * so y spans 375..2625. An exact ratio match or an unlisted ratio keeps the full rect.
     */
    public final Rect computeCropRect(int width, int height, AspectRatioType aspectRatio) {
        Rect rect = new Rect(0, 0, width, height);
        float bitmapRatio = (float) width / (float) height;
        if (width > height) {
            switch (aspectRatio) {
                case ASPECT_RATIO_4_3:
                    if (Float.compare(bitmapRatio, 4.0f / 3.0f) != 0) {
                        int diff = (width - (int) (height * (4.0f / 3.0f))) / 2;
                        rect.left += diff;
                        rect.right -= diff;
                    }
                    break;
                case ASPECT_RATIO_16_9:
                    if (Float.compare(bitmapRatio, 16.0f / 9.0f) != 0) {
                        int diff = (height - (int) (width / (16.0f / 9.0f))) / 2;
                        rect.top += diff;
                        rect.bottom -= diff;
                    }
                    break;
                case ASPECT_RATIO_1_1:
                    if (Float.compare(bitmapRatio, 1.0f) != 0) {
                        int diff = (width - height) / 2;
                        rect.left += diff;
                        rect.right -= diff;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Square and portrait bitmaps land here and are cut to 3:4, 9:16 or 1:1. For example,
            // 3000x4000 asked for 1:1 gives diff 500, so y spans 500..3500.
            switch (aspectRatio) {
                case ASPECT_RATIO_4_3:
                    if (Float.compare(bitmapRatio, 3.0f / 4.0f) != 0) {
                        int diff = (height - (int) (width / (3.0f / 4.0f))) / 2;
                        rect.top += diff;
                        rect.bottom -= diff;
                    }
                    break;
                case ASPECT_RATIO_16_9:
                    if (Float.compare(bitmapRatio, 9.0f / 16.0f) != 0) {
                        int diff = (width - (int) (height * (9.0f / 16.0f))) / 2;
                        rect.left += diff;
                        rect.right -= diff;
                    }
                    break;
                case ASPECT_RATIO_1_1:
                    if (Float.compare(bitmapRatio, 1.0f) != 0) {
                        int diff = (height - width) / 2;
                        rect.top += diff;
                        rect.bottom -= diff;
                    }
                    break;
                default:
                    break;
            }
        }
        return rect;
    }

    /**
     * The crop rect is taken in source coordinates, and createBitmap applies the matrix only to
     * that region. The ratio is therefore chosen before rotation, and a 90 or 270 degree turn
     * swaps the output width and height.
     */
    public final Bitmap rotateAndCrop(Bitmap bitmap, int rotation, boolean flipHorizontal, boolean flipVertical, AspectRatioType aspectRatio) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Any other angle, including 0, leaves the matrix without rotation.
        if (rotation == 90 || rotation == 180 || rotation == 270) {
            matrix.setRotate(rotation);
        }
        if (flipVertical) {
            // preScale applies the flip to the source before the rotation set above.
            matrix.preScale(1.0f, -1.0f);
        }
        if (flipHorizontal) {
            matrix.preScale(-1.0f, 1.0f);
        }
        Rect rect = computeCropRect(width, height, aspectRatio);
        int x = rect.left, y = rect.top;
        width = rect.right - x;
        height = rect.bottom - y;
        return Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
    }

    public abstract void setPictureParam(TakePictureParam param);

    public void setConfig(TakePictureConfig config) {
        // Readers that synchronize on lock see the config assigned here.
        synchronized (lock) {
            this.config = config;
        }
    }

    public abstract void setTorchEnabled(boolean enabled);


    public abstract void setPreviewTexture(SurfaceTexture texture);

    public void notifyPictureResult(int resultCode, String filePath, boolean isExif) {
        // isExif selects the thumbnail callback. Without a listener the result is dropped.
        if (!isExif) {
            if (pictureListener != null)
                pictureListener.onTakenPicture(resultCode, filePath);
        } else {
            if (pictureListener != null)
                pictureListener.onTakenThumbnailPicture(resultCode, filePath);
        }
    }

    public void setPictureListener(ITakePictureListener listener) {
        pictureListener = listener;
    }

    public void setDataCallback(com.zalsaza.toolbox.camera.core.ICameraDataCallback callback) {
        dataCallback = new WeakReference<>(callback);
    }

    public void setAutoFocusCallback(com.zalsaza.toolbox.camera.core.ICameraAutoFocusCallback callback) {
        autoFocusCallback = new WeakReference<>(callback);
    }

    public abstract boolean isOpen();

    public abstract void setMirror(boolean mirror);

    public abstract int getCameraCount();

    public abstract boolean setFlashMode(CameraDataUtils.FlashMode mode);

    public abstract void capturePhoto();

    public abstract void setZoom(int step);

    public abstract int getZoom();

    public abstract int getMaxZoom();

    public abstract void setExposure(int exposure);

    public abstract void release();

    public abstract long focusOnArea(CameraDataUtils.FocusArea focusArea);

    public abstract void focusAt(float x, float y, int width, int height, boolean autoExpose);
}
