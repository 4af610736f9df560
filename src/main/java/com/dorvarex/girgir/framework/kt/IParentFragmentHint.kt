package com.dorvarex.girgir.framework.kt

/** A child page whose parent tells it when it becomes visible, so it loads its data late. */
interface IParentFragmentHint {
    fun setUserVisibleHint(isVisibleToUser: Boolean, tag: String)

    /** Whether the page counts as visible to the user. */
    fun fragmentLazyLoaded(): Boolean
}
