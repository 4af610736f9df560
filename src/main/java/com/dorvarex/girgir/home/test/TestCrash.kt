/*
 * Raises deliberate failures for crash testing. Each tickTask run bumps count and reposts itself
 * one second later on the main looper, then divides by zero on every fifth run. triggerCrash calls
 * RescueStore.prepare before throwing SQLiteDiskIOException on a fresh thread.
 */
package com.dorvarex.girgir.home.test

import android.content.Intent
import android.database.sqlite.SQLiteDiskIOException
import android.os.Handler
import android.os.Looper
import com.dorvarex.girgir.framework.protect.RescueStore
import java.util.LinkedList

object TestCrash {
    private var count = 0
    private val handler by lazy {
        Handler(Looper.getMainLooper())
    }
    val tickTask = object : Runnable {
        override fun run() {
            count++
            "count:$count"
            handler.postDelayed(this, 1000)
            if(count% 5 == 0) {
                1/0
            }
        }

    }

    fun triggerCrash(intent: Intent) {
        RescueStore.prepare()
        Thread {
            throw SQLiteDiskIOException("xxxx")
        }.start()
    }

    val memoryBlocks = LinkedList<ByteArray>()
}
