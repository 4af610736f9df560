package com.dorvarex.girgir.bean

/**
 * Config VOICE_CARD_CONTENT: the texts the voice card page shows for a recording that passes and
 * one that fails the review.
 */
class VoiceCardContent(
    private val passContent: String = "",
    private val failContent: String = ""
) {
    fun getPassContent(): String = passContent

    fun getFailContent(): String = failContent
}
