// Stand-in for SVGAPlayer (com.opensource.svgaplayer), which no registry serves: a decoded
// animation. The stand-in decodes nothing, so it has no frames.
package com.opensource.svgaplayer;

import com.opensource.svgaplayer.utils.SVGARect;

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

    /** The size of the animation's frame (0 by 0 here: nothing is decoded). */
    public SVGARect getVideoSize() {
        return new SVGARect(0, 0, 0, 0);
    }

    /** The bounds of the image slot [key] in the first frame; null, nothing being decoded. */
    public android.graphics.Rect getImageBounds(String key) {
        return null;
    }

    @Override
    public String toString() {
        return "SVGAVideoEntity(" + source + ")";
    }
}
