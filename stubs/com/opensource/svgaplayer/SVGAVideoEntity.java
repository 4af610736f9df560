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

    @Override
    public String toString() {
        return "SVGAVideoEntity(" + source + ")";
    }
}
