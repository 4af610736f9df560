package com.dorvarex.girgir.commonresource.util

/**
 * The user's free video-call voucher: how long a free call lasts and when the voucher expires.
 * Without a voucher (the start state) nothing is free.
 */
object FreeVideoVoucherManager {
    @Volatile
    private var durationMs = 0L

    @Volatile
    private var expireAtMs = 0L

    @JvmStatic
    fun update(durationMs: Long, expireAtMs: Long) {
        this.durationMs = durationMs
        this.expireAtMs = expireAtMs
    }

    @JvmStatic
    fun getDuration(): Long = durationMs

    @JvmStatic
    fun getRemainingMillis(): Long = (expireAtMs - System.currentTimeMillis()).coerceAtLeast(0L)

    @JvmStatic
    fun isEnabled(): Boolean = durationMs > 0 && getRemainingMillis() > 0

    @JvmStatic
    fun isFreeExperience(): Boolean = isEnabled()
}

typealias FreeExperienceUtils = FreeVideoVoucherManager
