/*
 * Pairs two Class references, key and value, both null until assigned.
 */
package com.zalsaza.gpuimagefilter.utils;

public class ClassPair {
    public Class keyClass = null;
    public Class valueClass = null;
}
