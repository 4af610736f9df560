package tv.athena.util

import com.google.gson.Gson
import java.lang.reflect.Type

/** JSON reading for HTTP answers. */
object GsonUtils {
    private val gson = Gson()

    fun <T> fromJson(json: String, type: Type): T? = gson.fromJson<T>(json, type)

    fun toJson(value: Any?): String = gson.toJson(value)
}
