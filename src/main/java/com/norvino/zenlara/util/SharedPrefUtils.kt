/*
 * Wraps the SDK's private groupChat SharedPreferences with typed getters and setters, and stores
 * search history as a Gson-serialised list of strings under the search key. Every write goes
 * through apply, so it is committed asynchronously.
 */
package com.norvino.zenlara.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.reflect.TypeToken
import com.norvino.zenlara.ZenlaRaSdk
import java.util.LinkedList

object SharedPrefUtils {

    val prefs: SharedPreferences
        get() = ZenlaRaSdk.getContext().getSharedPreferences("groupChat", Context.MODE_PRIVATE)

    fun getSearchHistory(): LinkedList<String> {
        val result: LinkedList<String>? = try {
            val json = prefs.getString("search", "")
            val type = object : TypeToken<LinkedList<String>>() {}.type
            GsonUtil.gson.fromJson<LinkedList<String>>(json, type)
        } catch (e: Exception) {
            Log.debug("SpUtil", e.toString())
            null
        }
        // A failed parse is logged and handled like a missing value, so callers always receive a
        // non-null list, possibly empty.
        return result ?: LinkedList()
    }

    fun saveSearchHistory(historys: LinkedList<String>) {
        prefs.edit().putString("search", GsonUtil.gson.toJson(historys)).apply()
    }

    fun getBoolean(key: String): Boolean {
        return prefs.getBoolean(key, false)
    }

    fun getString(key: String): String {
        return prefs.getString(key, "") ?: ""
    }

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun getLong(key: String): Long {
        // -1 marks an absent key, so a stored 0 stays distinguishable from nothing stored.
        return prefs.getLong(key, -1)
    }

    fun putLong(key: String, l: Long) {
        prefs.edit().putLong(key, l).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }


}
