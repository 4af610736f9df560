/*
 * A Gson TypeToken that captures HashMap<String, String> so that generic type can be deserialized.
 */
package com.zalsaza.gpuimagefilter.utils;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

final class StringMapTypeToken extends TypeToken<HashMap<String, String>> {
    public StringMapTypeToken() {
    }
}
