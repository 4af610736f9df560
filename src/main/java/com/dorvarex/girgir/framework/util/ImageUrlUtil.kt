package com.dorvarex.girgir.framework.util

/** Image URLs asking the image host for a picture of a given size (see [DateUtils.resizeImageUrl]). */
object ImageUrlUtil {
    @JvmStatic
    fun resize(url: String?, width: Int, height: Int): String? = DateUtils.resizeImageUrl(url, width, height)

    @JvmStatic
    fun buildUrl(url: String?, width: Int, height: Int): String? = resize(url, width, height)
}
