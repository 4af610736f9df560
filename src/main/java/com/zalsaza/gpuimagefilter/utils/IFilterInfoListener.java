/*
 * Callback interface that reports a filter info together with an int type.
 */
package com.zalsaza.gpuimagefilter.utils;

/**滤镜信息回调*/
public interface IFilterInfoListener {
    void onFilterInfo(int type, FilterInfo filterInfo);
}
