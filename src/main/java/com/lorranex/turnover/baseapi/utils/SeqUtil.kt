package com.lorranex.turnover.baseapi.utils

import java.util.concurrent.atomic.AtomicLong

/** Context ids for turnover requests: one rising sequence per process. */
object SeqUtil {
    private val seq = AtomicLong(System.currentTimeMillis())

    @JvmStatic
    fun increaseSeqId(): String = seq.incrementAndGet().toString()
}
