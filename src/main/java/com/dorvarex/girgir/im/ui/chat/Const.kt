package com.dorvarex.girgir.im.ui.chat

/** Image URL helpers of the chat. */
object Const {
    /** url resized to width x height by the image server; 0 x 0 keeps the original. */
    @JvmStatic
    fun getImgUrl(url: String?, width: Int, height: Int): String {
        if (url.isNullOrEmpty() || width <= 0 || height <= 0) return url ?: ""
        val sep = if (url.contains('?')) '&' else '?'
        return "$url${sep}w=$width&h=$height"
    }
}
