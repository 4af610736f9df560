package com.dorvarex.girgir.home.quick.view

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity

/** The quick video match page (URI VIDEO_MATCH_NEW): hosts QuickMatchSubFragment. */
class QuickMatchActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = View_ID }
        setContentView(container)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(View_ID, QuickMatchSubFragment())
                .commitNow()
        }
    }

    companion object {
        private const val View_ID = 0x7f0a7001
    }
}
