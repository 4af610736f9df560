/*
 * Hosts the quick match page's fragment, which the fragment factory creates by class name inside a
 * container built in code.
 */
package com.dorvarex.girgir.home.quick.view

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity

/** The quick video match page (URI VIDEO_MATCH_NEW): hosts QuickMatchSubFragment, found by name. */
class QuickMatchActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fixed id lets the fragment manager put a restored fragment back into the same
        // container after re-creation.
        val container = FrameLayout(this).apply { id = View_ID }
        setContentView(container)
        // On re-creation the manager restores the fragment itself, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(View_ID, supportFragmentManager.fragmentFactory.instantiate(classLoader, PAGE))
                .commitNow()
        }
    }

    companion object {
        private const val View_ID = 0x7f0a7001
        /**
         * Named by string, so renaming the fragment class fails only at run time.
         */
        private const val PAGE = "com.dorvarex.girgir.home.quick.view.QuickMatchSubFragment"
    }
}
