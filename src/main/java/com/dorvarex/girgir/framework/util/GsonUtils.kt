package com.dorvarex.girgir.framework.util

import com.google.gson.reflect.TypeToken

/** Gson helpers for maps and lists; see [JsonUtils]. */
object GsonUtils {

    @JvmStatic
    fun toJson(value: Any?): String = JsonUtils.toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? = JsonUtils.fromJson(json, clazz)

    /** A JSON object of strings; empty when the text cannot be read. */
    @JvmStatic
    fun parseMap(json: String?): Map<String, String> =
        JsonUtils.fromJson<Map<String, String>>(json, object : TypeToken<Map<String, String>>() {}.type) ?: emptyMap()

    @JvmStatic
    fun parse(json: String?): Map<String, String> = parseMap(json)

    @JvmStatic
    fun <T> parseList(json: String?, clazz: Class<T>): List<T> = JsonUtils.parseJsonList(json, clazz)
}
