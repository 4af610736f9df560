/*
 * Holds a voice message's URL, duration and whether it was played.
 */
package com.dorvarex.girgir.im.data.entity

import java.io.Serializable

data class AudioInfo(
    var url: String = "",
    var duration: Int = 0,
    var hasPlayed: Boolean = false
) : Serializable
