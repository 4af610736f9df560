/*
 * Forwards share requests to whatever IShare is assigned to shareService; while that field is
 * null, share does nothing and the listener is never called.
 */
package share

import android.app.Activity
import java.io.IOException
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.hide.IShare
import tv.athena.share.api.model.ShareMediaContent

object ShareHelper {
    var shareService: IShare? = null

    @JvmStatic
    @Throws(IOException::class)
    fun share(activity: Activity, shareProduct: ShareProduct, shareMedia: ShareMediaContent, shareListener: IShareListener) {
        shareService?.share(activity, shareProduct, shareMedia, shareListener)
    }
}
