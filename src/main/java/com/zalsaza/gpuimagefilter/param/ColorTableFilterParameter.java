/*
 * Holds a color table name and a ratio for a filter; copyFrom copies both fields from another
 * instance of this class, while marshall and unmarshall only pass the JSON to the base class.
 */
package com.zalsaza.gpuimagefilter.param;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorTableFilterParameter extends FilterParam {
    
    public String  colorTableParam = null;
    public float   ratio = 0.0f;


    @Override
    public void copyFrom(FilterParam param) {
        super.copyFrom(param);
        ColorTableFilterParameter other = (ColorTableFilterParameter) param;
        colorTableParam = other.colorTableParam;
        ratio = other.ratio;
    }


    @Override
    public void marshall(JSONObject paramjson) {
        super.marshall(paramjson);
    }


    @Override
    public void unmarshall(JSONObject paramjson) throws JSONException {
        super.unmarshall(paramjson);
    }
}
