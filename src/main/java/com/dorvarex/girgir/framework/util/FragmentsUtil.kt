package com.dorvarex.girgir.framework.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Fragment transactions that also go through after the host saved its state. */
object FragmentsUtil {
    @JvmStatic
    fun addFragment(fm: FragmentManager, fragment: Fragment, containerId: Int, tag: String?) {
        fm.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss()
    }

    @JvmStatic
    fun replaceFragment(fm: FragmentManager, fragment: Fragment, containerId: Int, tag: String?) {
        fm.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss()
    }
}
