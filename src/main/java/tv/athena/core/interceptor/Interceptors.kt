/*
 * Keeps the activity-result interceptor, which hands one result to its registered callbacks in
 * turn and stops at the first one that handles it.
 */
package tv.athena.core.interceptor

import android.content.Intent
import java.util.concurrent.CopyOnWriteArrayList

internal object Interceptors {
    /** Hands an activity result to the registered callbacks in order until one handles it. */
    class ActivityResultInterceptorImpl : ActivityResultInterceptor {
        private val callbacks = CopyOnWriteArrayList<ActivityResultCallback>()

        override fun registerActivityResultInterceptor(callback: ActivityResultCallback) {
            // Registering the same callback twice keeps a single entry, so that callback is asked
            // only once per result.
            if (!callbacks.contains(callback)) callbacks.add(callback)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            // A null result intent is replaced with an empty Intent, because the callbacks take a
            // non-null one.
            val intent = data ?: Intent()
            return callbacks.any { it.onActivityResult(requestCode, resultCode, intent) }
        }

        override fun onDestroy() {
            callbacks.forEach { it.onDestroy() }
            callbacks.clear()
        }
    }
}
