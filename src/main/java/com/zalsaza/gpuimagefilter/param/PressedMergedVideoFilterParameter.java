/*
 * Holds an effect path and a list of decoded video items for a filter. It keeps both the raw JSON
 * text of that list and its parsed form, so marshall can store the text and unmarshall can parse
 * it again. applyParam and unmarshall both run Gson on the text to refresh the list, and copyFrom
 * copies all three fields.
 */
package com.zalsaza.gpuimagefilter.param;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.zalsaza.toolbox.log.Logger;

public class PressedMergedVideoFilterParameter extends FilterParam {

    /**
     * Gson fills each item by matching the JSON names timestamp and name to these fields.
     */
    public static class DecodedVideoItem {
        public long timestamp;
        public String name;
    }
    public String mergedVideoEffectPath = null;
    public String decodedVideoInfo;
    public List<DecodedVideoItem> decodedVideos;

    @Override
    public void applyParam(Map.Entry<Integer, Object> param) {
        super.applyParam(param);

        switch (param.getKey()) {
            case 1:
                mergedVideoEffectPath = (String) param.getValue();
                break;
            // Key 64 replaces both the raw text and the parsed list, and the text must be a JSON
            // array of such objects. Other keys leave these fields as they are.
            case 64:
                decodedVideoInfo = (String)param.getValue();
                Gson gson = new Gson();
                Type listType = new TypeToken<List<DecodedVideoItem>>(){}.getType();
                decodedVideos = gson.fromJson(decodedVideoInfo, listType);
                break;

        }
    }
 


    @Override
    public void copyFrom(FilterParam param){
        super.copyFrom(param);
        PressedMergedVideoFilterParameter pmvParam = (PressedMergedVideoFilterParameter)param;
        this.mergedVideoEffectPath = pmvParam.mergedVideoEffectPath;
        this.decodedVideoInfo = pmvParam.decodedVideoInfo;
        // The list reference is shared with the source rather than copied, so changes to its items
        // show in both objects.
        this.decodedVideos = pmvParam.decodedVideos;
    }

    @Override
    public void marshall(JSONObject paramjson) {
        try {
            super.marshall(paramjson);
            paramjson.put("key_mergedvideo_effectpath" , mergedVideoEffectPath);
            // The parsed list itself is not written. Only its text is written, and only when that
            // text is set.
            if (decodedVideoInfo != null) {
                paramjson.put("key_decodedvideo_info" , decodedVideoInfo);
            }
        } catch (Exception e) {
            Logger.e(this, "[exception] PressedMergedVideoFilterParameter.marshall: " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void unmarshall(JSONObject paramjson) throws JSONException {
        super.unmarshall(paramjson);

        // The effect path may be absent when it was null at marshall time; it is then restored as null.
        mergedVideoEffectPath = paramjson.isNull("key_mergedvideo_effectpath") ? null : paramjson.getString("key_mergedvideo_effectpath");
        // When the info key is absent, both the text and the parsed list keep their current
        // values.
        if (!paramjson.isNull("key_decodedvideo_info")) {
            decodedVideoInfo = paramjson.getString("key_decodedvideo_info");
            Gson gson = new Gson();
            Type listType = new TypeToken<List<DecodedVideoItem>>(){}.getType();
            decodedVideos = gson.fromJson(decodedVideoInfo, listType);
        }
    }
}
