package tv.athena.live.component.videoeffect.render;

import java.util.List;

/**
 * One face-detection frame: how many faces were seen, each face's yaw and gesture, and the
 * frame's bytes (for capture).
 */
public class FaceDetectionResult {

    public enum FaceType {
        NONE,
        SINGLE,
        MULTI
    }

    public enum FaceDetection {
        NONE,
        SHAKE_HEAD,
        OPEN_MOUTH
    }

    public static class FaceData {
        public float faceYaw;
        public FaceDetection faceDetection = FaceDetection.NONE;
    }

    public FaceType faceType = FaceType.NONE;
    public List<FaceData> faceDatas;
    public byte[] videoFrameByteArray;
}
