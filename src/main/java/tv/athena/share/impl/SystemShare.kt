/*
 * Shares through the platform chooser dialog: content is turned into an intent by ShareIntents,
 * wrapped with Intent.createChooser and started for a result, and a failure to build either intent
 * is reported to the listener instead.
 */
package tv.athena.share.impl

import android.app.Activity
import android.content.Intent
import share.ShareLog
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareFailResult
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareMediaContent

internal class SystemShare(override val product: ShareProduct) : BaseShare(product) {

    private val name = "SystemShare"
    private val requestCode = 0xC000

    /**
     * Success is reported right after the chooser is launched, before the user picks a target, so
     * it only means the chooser was started.
     */
    override fun share(activity: Activity, listener: IShareListener, content: ShareMediaContent) {
        val intent = ShareIntents.buildIntent(content, "")
        if (intent == null) {
            listener.onShareFail(
                product, ShareFailResult(
                    ShareFailResult.FailType.SHARE_ARCH,
                    300004, "unsupported share type"
                )
            )
            return
        }

        val shareIntent = Intent.createChooser(intent, content.title ?: "")
        if (shareIntent == null) {
            listener.onShareFail(
                product, ShareFailResult(
                    ShareFailResult.FailType.SHARE_ARCH,
                    300005, "not app to deal with share"
                )
            )
            return
        }
        activity.startActivityForResult(shareIntent, requestCode)
        listener.onShareSuccess(product)
    }

    /**
     * Only results carrying this class's requestCode are claimed and logged; any other code
     * returns false.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        if (this.requestCode == requestCode) {
            ShareLog.info(name, "handleActivityResult resultCode $resultCode, data: $data")
            return true
        }
        return false
    }

    override fun destroy() {
        //nothing to do
    }
}
