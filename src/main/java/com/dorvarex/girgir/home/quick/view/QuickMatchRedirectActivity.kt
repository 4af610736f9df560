package com.dorvarex.girgir.home.quick.view

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * Picking up a quick-match invite ("called", "inviteId"): opens the quick match page with the
 * invite and closes itself.
 */
class QuickMatchRedirectActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, QuickMatchActivity::class.java).apply { intent.extras?.let { putExtras(it) } })
        finish()
    }
}
