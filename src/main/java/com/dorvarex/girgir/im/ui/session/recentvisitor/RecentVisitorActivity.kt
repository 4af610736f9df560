/*
 * Sets the content layout, adds RecentVisitorFragment into its frame on a fresh start, and lets
 * the back text finish the activity.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

import android.os.Bundle
import android.widget.TextView
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.im.R

/** The recent visitors page (URI VISTOR): the title bar over [RecentVisitorFragment]. */
class RecentVisitorActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.im_activity_recent_visitor)
        // After recreation the manager restores the fragment, so it is added only when there is no
        // saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fl_recent_visitor, RecentVisitorFragment()).commitNow()
        }
        findViewById<TextView>(R.id.tv_recent_visitor_back).setOnClickListener { finish() }
    }
}
