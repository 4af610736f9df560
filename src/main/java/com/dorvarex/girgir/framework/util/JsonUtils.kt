package com.dorvarex.girgir.framework.util

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/** JSON through Gson. Parsing answers null (or an empty list) for text it cannot read. */
object JsonUtils {
    private const val TAG = "JsonUtils"

    @JvmStatic
    val gson: Gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            Log.e(TAG, "fromJson ${clazz.simpleName} failed: $e")
            null
        }
    }

    /**
     * Parses [json] as [type]; a JSON array is read as a list of [type] (the element class that
     * callers pass for lists).
     */
    @JvmStatic
    fun <T> fromJson(json: String?, type: Type): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            val isArray = JsonParser.parseString(json).isJsonArray
            val target = if (isArray && type is Class<*> && !type.isArray && !List::class.java.isAssignableFrom(type)) {
                TypeToken.getParameterized(List::class.java, type).type
            } else {
                type
            }
            gson.fromJson<T>(json, target)
        } catch (e: Exception) {
            Log.e(TAG, "fromJson $type failed: $e")
            null
        }
    }

    @JvmStatic
    fun <T> parse(json: String?, clazz: Class<T>): T? = fromJson(json, clazz)

    @JvmStatic
    fun <T> parseObject(json: String?, clazz: Class<T>): T? = fromJson(json, clazz)

    @JvmStatic
    fun <T> parseJsonObject(json: String?, clazz: Class<T>): T = fromJson(json, clazz)!!

    @JvmStatic
    fun <T> fromJsonList(json: String?, clazz: Class<T>): List<T>? {
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson<List<T>>(json, TypeToken.getParameterized(List::class.java, clazz).type)
        } catch (e: Exception) {
            Log.e(TAG, "fromJsonList ${clazz.simpleName} failed: $e")
            null
        }
    }

    @JvmStatic
    fun <T> parseArray(json: String?, clazz: Class<T>): List<T>? = fromJsonList(json, clazz)

    @JvmStatic
    fun <T> parseJsonList(json: String?, clazz: Class<T>): List<T> = fromJsonList(json, clazz) ?: emptyList()

    /** A JSON object of uid to prop id. */
    @JvmStatic
    fun parseUidPropMap(json: String?): Map<String, Long> =
        fromJson<Map<String, Long>>(json, object : TypeToken<Map<String, Long>>() {}.type) ?: emptyMap()

    /** The text of asset [name], or null when it cannot be read. */
    @JvmStatic
    fun readAssetText(name: String, context: Context?): String? {
        return try {
            context?.assets?.open(name)?.bufferedReader()?.use { it.readText() }
        } catch (e: Exception) {
            Log.e(TAG, "readAssetText $name failed: $e")
            null
        }
    }
}

typealias JsonUtil = JsonUtils
