/*
 * Each activity creates its own result interceptor. Registered callbacks get every activity result
 * after the superclass has dispatched it. The interceptor's onDestroy runs before the superclass's
 * onDestroy.
 */
package tv.athena.platform.components

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import tv.athena.core.interceptor.ActivityResultCallback
import tv.athena.core.interceptor.ActivityResultInterceptor

/** The activity base of the athena components: others may register for its activity results. */
open class AeFragmentActivity : AppCompatActivity() {
    private val resultInterceptor = ActivityResultInterceptor.create()

    fun registerActivityResultCallback(callback: ActivityResultCallback) {
        resultInterceptor.registerActivityResultInterceptor(callback)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultInterceptor.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        resultInterceptor.onDestroy()
        super.onDestroy()
    }
}
