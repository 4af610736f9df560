/*
 * Holds a text message's content as one serializable string.
 */
package com.dorvarex.girgir.im.data.entity

import java.io.Serializable

data class TextInfo(var content: String = "") : Serializable
