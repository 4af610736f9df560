/*
 * Abstract callback whose single dispatch receives an int, an Integer, an Object and a
 * FilterParam.
 */
package com.zalsaza.gpuimagefilter.utils;

import com.zalsaza.gpuimagefilter.param.FilterParam;

public abstract class FilterCallback {
    public abstract void dispatch(int i, Integer num, Object obj, FilterParam filterParam);
}
