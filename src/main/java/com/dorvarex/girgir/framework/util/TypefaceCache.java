/*
 * Loads fonts from the app assets by path and keeps them in a static map keyed by that path, so
 * each font is created once. A failed load returns null and is not cached, so it is tried again on
 * the next call.
 */
package com.dorvarex.girgir.framework.util;

import android.graphics.Typeface;

import java.util.HashMap;

import tv.athena.util.AppContextHolder;

public class TypefaceCache {

    public static HashMap<String, Typeface> typefaceCache = new HashMap<>();

    public static Typeface loadTypeface(String name) {
        Typeface typeface = typefaceCache.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(AppContextHolder.appContext.getAssets(), name);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            typefaceCache.put(name, typeface);
        }
        return typeface;
    }
}
