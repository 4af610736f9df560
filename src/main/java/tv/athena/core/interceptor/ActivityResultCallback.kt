package tv.athena.core.interceptor

import android.content.Intent

/** Handed each activity result; returns true when it handled it. */
interface ActivityResultCallback {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean

    /** The activity it was registered on is going away. */
    fun onDestroy() {}
}
