/*
 * Declares an empty class with no fields or methods.
 */
package com.zalsaza.gpuimagefilter.utils;

public class FilterHolder {
}
