package com.dorvarex.girgir.im.data.entity.info

import java.io.Serializable

/**
 * toast 为标题，tipsText 为副标题
 */
data class RichTextInfo(
    var toast: String = "",
    var tipsText: String = "",
    var richTextId: Long = 0L
) : Serializable
