package com.dorvarex.girgir.richtext.api

import android.content.Context
import android.widget.TextView

/** Rich text (text with links) in system messages; a click on a link hands its URL on. */
interface IRichTextService {
    fun init()

    fun showRichText(context: Context?, tv: TextView, content: String?, onClick: (String) -> Unit)
}
