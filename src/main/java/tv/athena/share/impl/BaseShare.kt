package tv.athena.share.impl

import android.app.Activity
import android.content.Intent
import java.io.IOException
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareMediaContent

/**
 * ShareEntry keeps one instance at a time and reuses it while the same product is shared.
 */
internal abstract class BaseShare(open val product: ShareProduct) {

    /**
     * share content
     * @param activity Activity that shows message
     * @param content content to share
     * @param listener Listener that receives the share result
     */
    @Throws(IOException::class)
    abstract fun share(activity: Activity, listener: IShareListener, content: ShareMediaContent)

    /**
     * Return true only for a requestCode this share started. ShareEntry passes the value back to
     * the activity interceptor.
     */
    abstract fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean

    /**
     * Called when the hosting activity is destroyed.
     */
    abstract fun destroy()
}
