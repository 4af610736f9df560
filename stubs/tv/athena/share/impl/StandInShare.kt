// Stand-in for the platform share handlers (WeChat, Weibo, Facebook and the others) over their
// SDKs, which no registry serves: each takes the content at once, keeps it in [shared] and reports
// success.
package tv.athena.share.impl

import android.app.Activity
import android.content.Intent
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareMediaContent

internal open class StandInShare(product: ShareProduct) : BaseShare(product) {
    override fun share(activity: Activity, listener: IShareListener, content: ShareMediaContent) {
        shared.add(product to content)
        listener.onShareSuccess(product)
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean = false

    override fun destroy() {}

    companion object {
        /** What each stand-in was handed, in order. */
        @JvmField
        val shared: MutableList<Pair<ShareProduct, ShareMediaContent>> = java.util.Collections.synchronizedList(mutableListOf())
    }
}
