package com.dorvarex.girgir.im.util.span

import android.text.Spannable
import android.text.SpannableString
import android.text.util.Linkify

/** Plain texts of the chat as spannable texts, their web addresses made links. */
object SpanHelper {

    @JvmStatic
    fun toSpannable(content: String?): Spannable {
        val text = SpannableString(content ?: "")
        Linkify.addLinks(text, Linkify.WEB_URLS)
        return text
    }
}
