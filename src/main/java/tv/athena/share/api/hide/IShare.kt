package tv.athena.share.api.hide

import android.app.Activity
import android.content.Intent
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareMediaContent

/** The share module's entry: shares content to a product and takes the activity results back. */
interface IShare {
    fun share(activity: AeFragmentActivity, product: ShareProduct, content: ShareMediaContent, listener: IShareListener)
    fun share(activity: Activity, product: ShareProduct, content: ShareMediaContent, listener: IShareListener)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean
}
