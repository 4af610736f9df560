// Stand-in for SVGAPlayer (com.opensource.svgaplayer), which no registry serves: one sprite of an
// animation, handed to a text slot's provider.
package com.opensource.svgaplayer;

public class SVGASprite {
    private final String key;

    public SVGASprite(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
