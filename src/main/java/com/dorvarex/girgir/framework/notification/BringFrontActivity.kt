package com.dorvarex.girgir.framework.notification

import android.app.Activity
import android.os.Bundle

/**
 * Opened from the foreground notification: brings the app's task back to the front as it was,
 * or starts the app when its task is gone.
 */
class BringFrontActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isTaskRoot) {
            packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
        }
        finish()
    }
}
