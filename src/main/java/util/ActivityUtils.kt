package util

import android.app.Activity
import android.content.Context

/** Whether [context] is an activity that still shows (not finishing, not destroyed). */
object ActivityUtils {
    @JvmStatic
    fun isAlive(context: Context?): Boolean {
        val activity = context as? Activity ?: return false
        return !activity.isFinishing && !activity.isDestroyed
    }
}
