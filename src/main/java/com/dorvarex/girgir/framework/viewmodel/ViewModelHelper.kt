package com.dorvarex.girgir.framework.viewmodel

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner

/** The [ViewModel] of a fragment, an activity, or the activity behind a context. */
object ViewModelHelper {

    @JvmStatic
    fun <T : ViewModel> getViewModel(owner: ViewModelStoreOwner, clazz: Class<T>): T =
        androidx.lifecycle.ViewModelProvider(owner).get(clazz)

    @JvmStatic
    fun <T : ViewModel> get(owner: ViewModelStoreOwner, clazz: Class<T>): T = getViewModel(owner, clazz)

    @JvmStatic
    fun <T : ViewModel> get(fragment: Fragment, clazz: Class<T>): T = getViewModel(fragment, clazz)

    /** The view model of the activity of [context]; null when it has none. */
    @JvmStatic
    fun <T : ViewModel> get(context: Context?, clazz: Class<T>): T? {
        var c = context
        while (c is ContextWrapper) {
            if (c is FragmentActivity) return getViewModel(c, clazz)
            c = c.baseContext
        }
        return null
    }
}

typealias ViewModelProvider = ViewModelHelper
