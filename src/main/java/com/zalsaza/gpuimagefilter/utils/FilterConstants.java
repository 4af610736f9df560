/*
 * Public static defaults: a mode number and two string names.
 */
package com.zalsaza.gpuimagefilter.utils;

public class FilterConstants {
    public static int defaultMode = 1;

    public static String soundFileName = "soundFile";

    public static String idName = "id";
}
