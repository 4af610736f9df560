package tv.athena.core.interceptor

import android.content.Intent

/** Handed each activity result; returns true when it handled it. */
interface ActivityResultCallback {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean

    /** Called when the activity it is registered on is destroyed. */
    fun onDestroy() {}
}
