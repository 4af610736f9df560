/*
 * Static helpers for filter code, with no shared state. They wrap GL texture IDs as RGBA 2D
 * OF_Texture arrays and pack two ints into a long. They look up clip rects by start index in an
 * ordered map, and parse JSON strings with Gson into rect lists, sizes and file lists. They also
 * lay the time ranges of consecutive videos end to end and find which range holds a time, relying
 * on LinkedHashMap insertion order.
 */
package com.zalsaza.gpuimagefilter.utils;

import android.graphics.Point;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.orangefilter.OrangeFilter.OF_Texture;
import com.zalsaza.svplayer.TimeRange;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FilterUtils {

    /**
     * Returns a one-element array describing the sample's texture with its width and height, or
     * null for a null sample.
     */
    public static OF_Texture[] toTextures(YYMediaSample mediaSample) {
        if (mediaSample == null) {
            return null;
        }

        OF_Texture[] textures = new OF_Texture[1];
        textures[0] = new OF_Texture();
        textures[0].format = GLES20.GL_RGBA;
        textures[0].width = mediaSample.mWidth;
        textures[0].height = mediaSample.mHeight;
        textures[0].target = GLES20.GL_TEXTURE_2D;
        textures[0].textureID = mediaSample.mTextureId;
        return textures;
    }

    public static OF_Texture[] createTextures(int width,int height,int texture) {

        OF_Texture[] textures = new OF_Texture[1];
        textures[0] = new OF_Texture();
        textures[0].format = GLES20.GL_RGBA;
        textures[0].width = width;
        textures[0].height = height;
        textures[0].target = GLES20.GL_TEXTURE_2D;
        textures[0].textureID = texture;
        return textures;
    }
    /**
     * Each input ID gets the sample's width and height, and one extra slot at the end is reserved
     * for the sample's own texture; when mTextureId is -1, that last slot stays null. A null
     * sample gives null.
     */
    public static OF_Texture[] buildTextures(int[] inTextureIDs,  YYMediaSample mediaSample) {

        int totalChannels = inTextureIDs.length;
        if (mediaSample != null) {
            totalChannels++;
        }
        
        if (mediaSample == null) {
            return null;
        }
        
        OF_Texture[] textures = new OF_Texture[totalChannels];

        int i = 0;
        for (int texture : inTextureIDs) {
            textures[i] = new OF_Texture();
            textures[i].format = GLES20.GL_RGBA;
            textures[i].width = mediaSample.mWidth;
            textures[i].height = mediaSample.mHeight;
            textures[i].target = GLES20.GL_TEXTURE_2D;
            textures[i].textureID = texture;
            
            i++;
        }

        if (mediaSample.mTextureId != -1) {
            textures[i] = new OF_Texture();
            textures[i].format = GLES20.GL_RGBA;
            textures[i].width = mediaSample.mWidth;
            textures[i].height = mediaSample.mHeight;
            textures[i].target = GLES20.GL_TEXTURE_2D;
            textures[i].textureID = mediaSample.mTextureId;
        }
        return textures;
    }
    // low is masked to its 32 bits before being combined with the shifted high part
    public static long pack(int low, int high) {
        // Example: pack(-1, 2) masks -1 to 0xFFFFFFFF and ORs in 2 shifted up 32 bits, giving
        // 0x2FFFFFFFF. Without the mask, the sign-extended -1 would set all the high bits and lose
        // the high part.
        return (low & 0xFFFFFFFFL) | (long) high << 32;
    }

    public static int highInt(long value) {
        // The arithmetic shift keeps the sign, so highInt(pack(x, -3)) returns -3.
        return (int)(value >> 32);
    }

    public static int lowInt(long value) {
        // The cast keeps only the low 32 bits, so lowInt(0x2FFFFFFFFL) is -1.
        return (int) (value & 0xFFFFFFFFL);
    }


    /**
     * Treats keys as start indices in ascending insertion order and returns the rect of the last
     * entry whose key is at or below index. For keys 0, 10, 25 and index 12, it passes 0 and 10,
     * stops at 25 and returns the rect at 10. Returns null for a null or empty map, or for an
     * index below the first key.
     */
    public static RectF findRect(LinkedHashMap<Integer, RectF> cliprects, int index) {
        RectF rc = null;
        if(cliprects == null)
            return null;
        Iterator rectIterator = cliprects.entrySet().iterator();
        while (rectIterator.hasNext()) {
            Map.Entry pair = (Map.Entry) rectIterator.next();
            if (index < (int) pair.getKey()) {
                break;
            }
            rc = (RectF) pair.getValue();
        }
        return rc;
    }

    /**
     * Walks the same entries as findRect and returns the zero-based position of the rect findRect
     * would return: 1 for keys 0, 10, 25 and index 12, or -1 when no key is at or below index.
     */
    public static int indexOfRect(LinkedHashMap<Integer, RectF> cliprects, int index) {
        if(cliprects == null){
            return -1;
        }
        Iterator rectIterator = cliprects.entrySet().iterator();
        int fraction_index = -1;
        while (rectIterator.hasNext()) {
            Map.Entry pair = (Map.Entry) rectIterator.next();
            if (index < (int) pair.getKey()) {
                break;
            }
            fraction_index++;
        }
        return fraction_index;
    }
    /**
     * The string must be a JSON object. Returns null when it has no cliprects key; otherwise Gson
     * fills each RectF from its left, top, right and bottom fields.
     */
    public static ArrayList<RectF> parseClipRects(String strCLipRect) {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(strCLipRect).getAsJsonObject();
        JsonElement clipRectsElement = object.getAsJsonArray("cliprects");
        ArrayList<RectF> clipRects  = null;
        if(clipRectsElement != null) {
            Gson gson = new Gson();
            clipRects = gson.fromJson(clipRectsElement.toString(),
                    new TypeToken<List<RectF>>(){}.getType());
        }
        return clipRects;
    }

    /**
     * Returns null unless both outWidth and outHeight are present, and each must be readable as an
     * int.
     */
    public static Point parseOutSize(String outSizeString) {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(outSizeString).getAsJsonObject();

        if (object.get("outWidth")==null ||  object.get("outHeight")==null)
            return null;
        int outWidth =  object.get("outWidth").getAsInt();
        int outHeight =  object.get("outHeight").getAsInt();
        Point result = new Point(outWidth,outHeight);

        return result;
    }

    /**
     * Returns the videos array as a list of strings, or null when the object has no videos key.
     */
    public static ArrayList<String> parseVideos(String strJson) {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(strJson).getAsJsonObject();
        JsonElement videosElement = object.getAsJsonArray("videos");
        ArrayList<String> files = null;
        if(videosElement != null){
            Gson gson = new Gson();
            files = gson.fromJson(videosElement.toString(),
                    new TypeToken<List<String>>(){}.getType());
        }
        return files;
    }
    /**
     * Shifts each range by the sum of the end values of all ranges before it, keeping key order:
     * ranges 0 to 100 then 10 to 50 become 0 to 100 then 110 to 150. The input map is not changed,
     * and null input returns null.
     */
    public static LinkedHashMap<String, TimeRange> accumulateRanges(LinkedHashMap<String, TimeRange> videoRanges){
        if (videoRanges != null){
            LinkedHashMap<String, TimeRange> accumulatedRanges = new LinkedHashMap<String, TimeRange>();
            Iterator videoRangeItor = videoRanges.entrySet().iterator();
            long lastDts = 0;
            while (videoRangeItor.hasNext()) {
                Map.Entry item = (Map.Entry) videoRangeItor.next();
                TimeRange range = new TimeRange();
                range.mStartDts = ((TimeRange) item.getValue()).mStartDts + lastDts;
                range.mEndDts = ((TimeRange) item.getValue()).mEndDts + lastDts;
                accumulatedRanges.put((String) item.getKey(), range);
                lastDts += ((TimeRange) item.getValue()).mEndDts;
            }
            return accumulatedRanges;
        }
        return  null;
    }


    //return -1 if range not found
    public static int findRangeIndex(LinkedHashMap<String, TimeRange> ranges, long duration) {
        // Walks the ranges in order, subtracting each end value from the remaining time. With ends
        // 100 and 50, duration 120 gives index 1, duration 100 gives 0 because the bound is
        // inclusive, and duration 160 gives -1.
        int index = 0;
        if (ranges != null) {
            Iterator videoRangeItor = ranges.entrySet().iterator();
            long remain = duration;
            while (videoRangeItor.hasNext()) {
                Map.Entry item = (Map.Entry) videoRangeItor.next();
                if (remain <= ((TimeRange) item.getValue()).mEndDts) {
                    return index;
                }
                remain -= ((TimeRange) item.getValue()).mEndDts;
                index++;
            }
        }
        return -1;
    }
}
