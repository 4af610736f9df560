/*
 * An event that carries whether real-name certification succeeded, read through isSucess.
 */
package com.dorvarex.girgir.login.been

import tv.athena.core.sly.SlyMessage

/** Real-name certification finished. */
class RealNameCertifySuccessEvent(private val success: Boolean) : SlyMessage {
    fun isSucess(): Boolean = success
}
