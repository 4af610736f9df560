/*
 * An activity base that offers each back press to the last fragment in supportFragmentManager
 * first. The press is consumed only when that fragment implements IBackPressHandle and its
 * handleBackPress returns true. With no fragments, lastOrNull gives null, and the default back
 * handling runs.
 */
package com.dorvarex.girgir.framework.platform

import tv.athena.platform.components.AeFragmentActivity

/**
 * <p>实现IBackPressHandle接口对onBackPressed接管.
 */
open class AbsBackPressHandle: AeFragmentActivity() {
    override fun onDestroy() {
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (supportFragmentManager.fragments.lastOrNull() !is IBackPressHandle || !(supportFragmentManager.fragments.lastOrNull() as IBackPressHandle).handleBackPress())
            super.onBackPressed()
    }
}
