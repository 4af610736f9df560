// Stand-in for SVGAPlayer (com.opensource.svgaplayer), which no registry serves: a decoded
// animation. The stand-in decodes nothing, so it has no frames.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private final String source;

    public SVGAVideoEntity(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public int getFrames() {
        return 0;
    }

    public int getFPS() {
        return 0;
    }

    /** The size of the animation's frame: 忹() width, 娬() height (0 here: nothing is decoded). */
    public static class FrameSize {
        public double 忹() {
            return 0;
        }

        public double 娬() {
            return 0;
        }
    }

    public FrameSize 圾() {
        return new FrameSize();
    }

    /** The bounds of the image slot [key] in the first frame; null, nothing being decoded. */
    public android.graphics.Rect 榸(String key) {
        return null;
    }

    public String 噦() {
        return toString();
    }

    @Override
    public String toString() {
        return "SVGAVideoEntity(" + source + ")";
    }
}
