/*
 * Provides view helpers that enlarge a view's touch area through its parent's TouchDelegate and
 * check whether a Context or Activity is still usable.
 */
package com.norvino.zenlara.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View

object ViewUtils2 {

    @JvmStatic
    fun postExpandTouchArea(view: View, top: Int, bottom: Int, left: Int, right: Int) {
        (view.parent as View).post {
            // 扩大点击区域
            val rect = Rect()
            view.isEnabled = true
            view.getHitRect(rect)
            // Each margin pushes one edge outward: top 20 moves rect.top up by 20 px.
            rect.top -= top
            rect.bottom += bottom
            rect.left -= left
            rect.right += right

            val delegate = TouchDelegate(rect, view)
            // A parent holds a single TouchDelegate, so calling this for a second child of the
            // same parent replaces the first child's enlarged area.
            if (View::class.java.isInstance(view.parent)) {
                (view.parent as View).touchDelegate = delegate
            }
        }
    }

    @JvmStatic
    fun isContextAlive(context: Context?): Boolean {
        context ?: return false
        return if (context is Activity) {
            isActivityAlive(context)
        } else {
            // Non-Activity contexts, such as the application context, are treated as alive.
            true
        }
    }

    @JvmStatic
    fun isActivityAlive(activity: Activity?): Boolean {
        if (null == activity) {
            return false
        }
        return if (activity.isDestroyed || activity.isFinishing) {
            false
        } else {
            true
        }
    }

}
