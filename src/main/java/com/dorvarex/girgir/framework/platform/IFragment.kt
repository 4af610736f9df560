package com.dorvarex.girgir.framework.platform

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** A page fragment that its host shows and hides in a container by itself. */
interface IFragment {
    /** The tag the fragment is added and logged under. */
    fun getTags(): String = javaClass.simpleName

    fun show(containerId: Int, fm: FragmentManager)

    fun hide(fm: FragmentManager)

    fun getFragment(): Fragment
}
