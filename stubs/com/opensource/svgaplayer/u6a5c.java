// Stand-in for SVGAPlayer (com.opensource.svgaplayer), which no registry serves: one sprite of an
// animation, handed to a text slot's provider (masked name as its caller uses it).
package com.opensource.svgaplayer;

public class u6a5c {
    private final String key;

    public u6a5c(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
