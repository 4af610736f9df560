/*
 * Declares the contract for intercepting activity results: callers register a callback, forward
 * onActivityResult, which returns a Boolean, and call onDestroy. create returns the Interceptors
 * implementation.
 */
package tv.athena.core.interceptor

import android.content.Intent
import kotlin.jvm.JvmStatic

interface ActivityResultInterceptor {

    fun registerActivityResultInterceptor(callback: ActivityResultCallback)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    fun onDestroy()

    companion object {
        @JvmStatic
        fun create(): ActivityResultInterceptor {
            return Interceptors.ActivityResultInterceptorImpl()
        }
    }
}
