/*
 * Null-safe liveness checks. A Context counts as alive unless it is null, or it is an Activity
 * that is finishing or destroyed; any non-Activity context, such as an application context, is
 * always reported alive.
 */
package com.dorvarex.girgir.framework.util

import android.app.Activity
import android.content.Context

/**
 * Context和Activity的校验工具类，提供一个描述Activity和Context状态的全局接口
 *
 */
object ContextValidator {

    /**
     * Activity是否存活
     *
     * @return true: Activity未销毁，页面还存活。false: Activity是null或者已销毁
     */
    fun isActivityAlive(activity: Activity?): Boolean {
        return when {
            activity == null -> false
            activity.isFinishing || activity.isDestroyed -> false
            else -> true
        }
    }

    /**
     * Context是否存活
     *
     * @return true: Context未销毁，页面还存活。false: Context是null或者已销毁，无论是Activity还是Context
     */
    fun isContextAlive(context: Context?): Boolean {
        return when {
            context == null -> false
            context is Activity -> {
                isActivityAlive(context)
            }
            else -> true
        }
    }
}
