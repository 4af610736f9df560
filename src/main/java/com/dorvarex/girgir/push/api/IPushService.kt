package com.dorvarex.girgir.push.api

/**
 * Handles what the push SDK hands the app.
 */
interface IPushService {
    /**
     * A tapped notification's payload (JSON): its link is opened. Returns false when the payload
     * has no link the app can open.
     */
    fun handlePushMessage(payload: String): Boolean
}
