/*
 * Holds two color table names, a ratio and a vertical flag for a filter. applyParam fills them
 * from keyed entries, copyFrom copies them from another instance, and marshall and unmarshall
 * write them to or read them from a JSONObject. Each override runs the base class step first.
 */
package com.zalsaza.gpuimagefilter.param;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.zalsaza.toolbox.log.Logger;

public class DoubleColorTableFilterParameter extends FilterParam {
    
    public String   colorTableParam1 = null;
    public String   colorTableParam2 = null;
    public float    ratio = 0.0f;
    public boolean  isVertical = true;


    @Override
    public void applyParam(Map.Entry<Integer, Object> param) {
        super.applyParam(param);
        switch (param.getKey()) {
            // Keys not matched here leave the fields unchanged. Key 1 must carry a String array of
            // at least two elements, and its first two elements become the two table names.
            case 32:
                ratio = ((Float) param.getValue()).floatValue();
                break;
            case 1:
                String[] tables = (String[]) param.getValue();
                colorTableParam1 = tables[0];
                colorTableParam2 = tables[1];
                break;
            case 64:
                isVertical = ((Boolean) param.getValue()).booleanValue();
                break;

        }
    }


    @Override
    public void copyFrom(FilterParam param) {
        super.copyFrom(param);
        DoubleColorTableFilterParameter other = (DoubleColorTableFilterParameter) param;
        colorTableParam1 = other.colorTableParam1;
        colorTableParam2 = other.colorTableParam2;
        ratio = other.ratio;
        isVertical = other.isVertical;
    }


    @Override
    public void marshall(JSONObject paramjson) {
        try {
            super.marshall(paramjson);
            // org.json drops a key whose value is null, so a null table name is absent from the
            // output. A JSONException is logged and swallowed, which can leave the object partly
            // filled.
            paramjson.put("key_color_table_param1", colorTableParam1);
            paramjson.put("key_color_table_param2", colorTableParam2);
            paramjson.put("key_ratio", ratio);
            paramjson.put("key_isvertical", isVertical);
        } catch (JSONException e) {
            Logger.e(this, "[exception] DoubleColorTableFilterParameter.marshall: " + e.toString());
            e.printStackTrace();
        }
    }


    @Override
    public void unmarshall(JSONObject paramjson) throws JSONException {
        super.unmarshall(paramjson);

        // Absent or null table names keep their current values. The ratio and vertical flag are
        // required: getDouble or getBoolean throws JSONException when either one is missing.
        if (!paramjson.isNull("key_color_table_param1")) {
            colorTableParam1 = paramjson.getString("key_color_table_param1");
        }
        if (!paramjson.isNull("key_color_table_param2")) {
            colorTableParam2 = paramjson.getString("key_color_table_param2");
        }
        ratio = (float) paramjson.getDouble("key_ratio");
        isVertical = paramjson.getBoolean("key_isvertical");
    }
}
