package tv.athena.util

import com.google.gson.Gson
import java.lang.reflect.Type

object GsonUtils {
    private val gson = Gson()

    /** The JSON text read as [type]. */
    @JvmStatic
    fun <T> fromJson(json: String, type: Type?): T? = gson.fromJson<T>(json, type)
}
