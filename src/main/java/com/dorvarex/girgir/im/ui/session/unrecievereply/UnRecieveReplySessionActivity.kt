package com.dorvarex.girgir.im.ui.session.unrecievereply

import android.os.Bundle
import android.widget.ImageView
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.jxinsurance.tcqianshou.R

/**
 *
 * 说明：未回复会话页面
 */
class UnRecieveReplySessionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acitivity_unrecieve_reply_session)
        // commitNow attaches the fragment into fl_session before onCreate returns, and replace
        // swaps out any fragment already there, such as one restored after recreation.
        supportFragmentManager.beginTransaction().replace(R.id.fl_session, UnRecieveReplySessionFragment()).commitNow()

        // The back arrow just finishes this activity.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }
}
