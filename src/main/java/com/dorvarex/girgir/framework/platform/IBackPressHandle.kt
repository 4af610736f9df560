package com.dorvarex.girgir.framework.platform

/** A fragment that handles the back key itself (see AbsBackPressHandle). */
interface IBackPressHandle {
    /** True when the back press was handled and the activity must not handle it too. */
    fun handleBackPress(): Boolean
}
