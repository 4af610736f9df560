package tv.athena.live.component.videoeffect.render;

import java.util.HashMap;

/**
 * One set of beauty effect values for the camera video. A path of "invalid" or a param of -1 means
 * "leave this effect as it is"; a null face-lift map likewise.
 */
public class EffectRender {
    public String stickerDirPath = "invalid";
    public String beauty5EffectPath = "invalid";
    public float beauty5EffectParam = -1;
    public float beauty6EffectParam = -1;
    public String lookupTablePath = "invalid";
    public float lookupTableParam = -1;
    public String witnessEffectPath = "invalid";
    public float witnessEffectParam = -1;
    public float beautyParam = -1;
    public HashMap<Integer, Float> faceLiftValueOpt = null;
}
