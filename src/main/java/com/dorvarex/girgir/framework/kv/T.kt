package com.dorvarex.girgir.framework.kv

/** A named key-value store of strings kept across runs. */
interface T {
    fun getString(key: String, defaultValue: String?): String?

    fun putString(key: String, value: String?)
}
