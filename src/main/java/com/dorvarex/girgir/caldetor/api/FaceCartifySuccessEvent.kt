package com.dorvarex.girgir.caldetor.api

/**
 * Posted on Sly when the face check page closes: true when the check passed.
 */
class FaceCartifySuccessEvent(private val success: Boolean) : tv.athena.core.sly.SlyMessage {
    fun isSucess(): Boolean = success
}
