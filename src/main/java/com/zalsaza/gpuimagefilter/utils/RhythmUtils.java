/*
 * parseRhythm returns null for any URL; RhythmData declares no members.
 */
package com.zalsaza.gpuimagefilter.utils;

public class RhythmUtils {

    public static class RhythmData {
    }

    public static RhythmInfo parseRhythm(String musicURL) {
        return null;
    }
}
