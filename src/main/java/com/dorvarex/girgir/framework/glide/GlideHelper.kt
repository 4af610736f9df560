/*
 * Every with overload ends in the usable context check, except for an added fragment, which goes
 * straight to Glide. get passes through to Glide.get unchanged.
 */
package com.dorvarex.girgir.framework.glide

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.dorvarex.girgir.framework.util.AppContextHolder

/**
 * Glide request managers that never throw for a finished activity: requests for a destroyed
 * activity go to the application's manager instead.
 */
object GlideHelper {

    /**
     * Unwraps ContextWrappers down to an Activity. A destroyed or finishing activity is swapped
     * for its application context; otherwise the original context is kept, or the app context when
     * none is given.
     */
    private fun usable(context: Context?): Context {
        var c = context
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        if (c is Activity && (c.isDestroyed || c.isFinishing)) return c.applicationContext
        return context ?: AppContextHolder.getAppContext()
    }

    @JvmStatic
    fun with(context: Context?): RequestManager = Glide.with(usable(context))

    @JvmStatic
    fun with(view: View): RequestManager = with(view.context)

    @JvmStatic
    fun with(fragment: Fragment): RequestManager =
        if (fragment.isAdded) Glide.with(fragment) else with(fragment.context)

    @JvmStatic
    fun requestManagerFor(view: View): RequestManager = with(view.context)

    @JvmStatic
    fun get(context: Context): Glide = Glide.get(context)
}

typealias ImageLoader = GlideHelper
