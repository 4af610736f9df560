/*
 * Shows the in-app dialog and reports success at once. It handles no activity results and holds
 * nothing to release.
 */
package tv.athena.share.impl

import android.app.Activity
import android.content.Intent
import com.dorvarex.girgir.share.ShareAppInnerDialog
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareMediaContent

/** Sharing inside the app (ShareProduct.APP): opens the in-app friends list to invite from. */
internal class ChannelServiceImpl(override val product: ShareProduct) : BaseShare(product) {
    override fun share(activity: Activity, listener: IShareListener, content: ShareMediaContent) {
        ShareAppInnerDialog.show(activity)
        // Success is reported right after the dialog opens, not after the user acts on it, and the
        // content is not used.
        listener.onShareSuccess(product)
    }

    /**
     * Returns false, so no activity result is claimed by this share.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean = false

    override fun destroy() {}
}
