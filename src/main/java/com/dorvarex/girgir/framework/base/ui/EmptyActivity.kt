/*
 * Hosts one fragment named by the "fragmentClass" intent extra and adds it to the content view,
 * with the "bundle" extra as its arguments or an empty Bundle when that extra is missing.
 */
package com.dorvarex.girgir.framework.base.ui

import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.dorvarex.girgir.framework.platform.BaseActivity

class EmptyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragmentClassName = intent.getStringExtra("fragmentClass")
        // The savedInstanceState check keeps a recreated activity from adding a second copy,
        // because the fragment manager restores the first.
        if (savedInstanceState == null && !TextUtils.isEmpty(fragmentClassName)) {
            // Failures, such as an unknown class name or a class that cannot be instantiated, are
            // swallowed and leave the screen empty.
            runCatching {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(fragmentClassName) as Class<out Fragment>
                // The commit runs synchronously and is allowed to go through even after state has
                // been saved.
                supportFragmentManager.beginTransaction().add(
                    android.R.id.content,
                    cls,
                    intent.getBundleExtra("bundle") ?: Bundle()
                ).commitNowAllowingStateLoss()
            }
        }
    }
}
