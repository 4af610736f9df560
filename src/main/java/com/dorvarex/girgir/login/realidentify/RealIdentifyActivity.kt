package com.dorvarex.girgir.login.realidentify

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorvarex.girgir.login.jumpfirstactivity.JumpFirstActivityUtil
import log.LogUtil

/**
 * Opened once the identity steps a registration asks for are settled: it leaves for the app's
 * first screen.
 */
class RealIdentifyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val from = intent.getIntExtra(EXTRA_FROM, 0)
        LogUtil.info("RealIdentifyActivity", "identity steps settled, from:$from")
        RealIdentifyManager.finished = true
        JumpFirstActivityUtil.handle(fromRegister = true) { finish() }
    }

    companion object {
        /** 0: the registration info screen. */
        const val EXTRA_FROM = "extra_from"
    }
}
