/*
 * Declares a public class in the filter package that has no members.
 */
package com.zalsaza.gpuimagefilter.filter;

public class FilterTransitionTypes {
}
