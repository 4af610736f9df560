package com.dorvarex.girgir.framework.viewmodel

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner

/** The [ViewModel] of a fragment, an activity, or the activity behind a context. */
object ViewModelHelper {

    @JvmStatic
    fun <T : ViewModel> getViewModel(owner: ViewModelStoreOwner, clazz: Class<T>): T {
        val factory = (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: androidx.lifecycle.ViewModelProvider.NewInstanceFactory()
        // A BaseViewModel made here is subscribed to Sly (its onCleared unsubscribes it) and told onInit.
        return androidx.lifecycle.ViewModelProvider(owner, object : androidx.lifecycle.ViewModelProvider.Factory {
            override fun <V : ViewModel> create(modelClass: Class<V>): V =
                factory.create(modelClass).also { (it as? BaseViewModel)?.attach() }
        }).get(clazz)
    }

    @JvmStatic
    fun <T : ViewModel> get(owner: ViewModelStoreOwner, clazz: Class<T>): T = getViewModel(owner, clazz)

    @JvmStatic
    fun <T : ViewModel> get(fragment: Fragment, clazz: Class<T>): T = getViewModel(fragment, clazz)

    @JvmStatic
    fun <T : ViewModel> get(activity: FragmentActivity, clazz: Class<T>): T = getViewModel(activity, clazz)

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
