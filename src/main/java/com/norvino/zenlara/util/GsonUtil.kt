package com.norvino.zenlara.util

import com.google.gson.Gson

/** The group chat's one Gson. */
object GsonUtil {
    val gson = Gson()
}
