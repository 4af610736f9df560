/*
 * Holds an image's original URL, its optional thumbnail URL, its width and height, and its MIME
 * type.
 */
package com.dorvarex.girgir.im.data.entity

import java.io.Serializable

data class ImageInfo(
    var originUrl: String = "",
    var thumbUrl: String? = null,
    var width: Int = 0,
    var height: Int = 0,
    var mimeType: String = ""
) : Serializable
