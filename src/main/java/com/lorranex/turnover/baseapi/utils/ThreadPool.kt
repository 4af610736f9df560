package com.lorranex.turnover.baseapi.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The turnover SDK's threads: the main thread and one pool for blocking work (pay channels). */
class ThreadPool private constructor() {
    private val main = Handler(Looper.getMainLooper())
    private val io: Executor = Executors.newCachedThreadPool()

    fun mainExecutor(): Executor = Executor { main.post(it) }
    fun ioExecutor(): Executor = io

    companion object {
        private val pool by lazy { ThreadPool() }

        @JvmStatic
        fun getInstance(): ThreadPool = pool
    }
}
