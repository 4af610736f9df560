/*
 * Routes share requests from callers to one per-platform BaseShare and relays the outcome back. A
 * call to share adapts the activity to an IShareActivity, stores the caller's listener, reports a
 * click, registers activityResultCallback on that activity, then hands the work to the BaseShare
 * from getOrCreateShare with this object as its listener. The platform share's success or failure
 * thus arrives at onShareSuccess or onShareFail here, which report the outcome and forward it to
 * the stored listener. Activity results and destroy events reach the current BaseShare through
 * activityResultCallback.
 */
package tv.athena.share.impl

import android.app.Activity
import android.content.Intent
import java.io.IOException
import share.ShareHelper
import tv.athena.core.interceptor.ActivityResultCallback
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.IShareActivity
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareFailResult
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.hide.IShare
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.share.impl.copy.CopyShare
import tv.athena.share.impl.dingding.DingDingShareOfJava
import tv.athena.share.impl.facebook.FacebookShare
import tv.athena.share.impl.instagram.InstagramShare
import tv.athena.share.impl.line.LineShare
import tv.athena.share.impl.messenger.MessengerShare
import tv.athena.share.impl.reddit.RedditShare
import tv.athena.share.impl.snapchat.SnapchatShare
import tv.athena.share.impl.twitter.TwitterShare
import tv.athena.share.impl.vk.VKShare
import tv.athena.share.impl.wechat.WeChatFavoriteShare
import tv.athena.share.impl.wechat.WeChatMomentsShare
import tv.athena.share.impl.wechat.WeChatShare
import tv.athena.share.impl.weibo.WeiBoShare
import tv.athena.share.impl.whatsapp.WhatsAppShare
import app.qqshare.QQShareHandler
import qqshare.QZoneShare

/**
 * Only one listener and one current share are held at a time, so a new share call replaces the
 * listener of any earlier one.
 */
internal object ShareEntry : IShare, IShareListener {
    private var listener: IShareListener? = null
    private var currentShare: BaseShare? = null

    /**
     * Passed as the first argument of every ShareReporter.report call made here.
     */
    var moduleId = 50229

    /**
     * Results go only to the latest BaseShare, giving false when there is none; on destroy the
     * listener is dropped so no later callback reaches the old caller, while currentShare stays
     * set.
     */
    val activityResultCallback = object : ActivityResultCallback {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
            return currentShare?.handleActivityResult(requestCode, resultCode, data) ?: false
        }

        override fun onDestroy() {
            currentShare?.destroy()
            listener = null
        }
    }

    override fun onShareSuccess(product: ShareProduct) {
        ShareReporter.report(moduleId, "share${product.key}", "suc", 1L)
        listener?.onShareSuccess(product)
    }

    /**
     * Code 300005 is counted as a cancel in the report and any other code as a fail; the listener
     * receives the result either way.
     */
    override fun onShareFail(product: ShareProduct, result: ShareFailResult) {
        if (result.code == 300005) {
            ShareReporter.report(moduleId, "share${product.key}", "cancel", 1L)
        } else {
            ShareReporter.report(moduleId, "share${product.key}", "fail", 1L)
        }
        listener?.onShareFail(product, result)
    }

    /**
     * Sets this single object as the share service of both ShareHelper and ShareRegistry.
     */
    fun register() {
        ShareHelper.shareService = ShareEntry
        ShareRegistry.shareService = ShareEntry
    }

    /**
     * An AeFragmentActivity is wrapped in FragmentShareActivity even when it also implements
     * IShareActivity; any other activity must implement IShareActivity or an
     * IllegalArgumentException is thrown.
     */
    fun toShareActivity(activity: Activity): IShareActivity {
        val isAeActivity = (activity is AeFragmentActivity)
        if (isAeActivity.not() && activity !is IShareActivity) {
            throw IllegalArgumentException("activity must extends AeFragmentActivity or implements IShareActivity ")
        }
        return if (isAeActivity)
            FragmentShareActivity(activity as AeFragmentActivity)
        else
            activity as IShareActivity
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        return activityResultCallback.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The current instance is reused only when its product matches: FACEBOOK then FACEBOOK returns
     * the same FacebookShare, while FACEBOOK then TWITTER replaces it with a new TwitterShare;
     * unlisted products fall back to SystemShare.
     */
    fun getOrCreateShare(product: ShareProduct): BaseShare {
        currentShare?.apply {
            if (this.product == product) {
                return this
            }
        }
        currentShare = when (product) {
            ShareProduct.FACEBOOK -> FacebookShare(product)
            ShareProduct.MESSENGER -> MessengerShare(product)
            ShareProduct.SYSTEM -> SystemShare(product)
            ShareProduct.TWITTER -> TwitterShare(product)
            ShareProduct.INSTAGRAM -> InstagramShare(product)
            ShareProduct.LINE -> LineShare(product)
            ShareProduct.WHATSAPP -> WhatsAppShare(product)
            ShareProduct.VK -> VKShare(product)
            ShareProduct.COPY -> CopyShare(product)
            ShareProduct.WECHAT_FRIENDS -> WeChatShare(product)
            ShareProduct.WECHAT_MOMENTS -> WeChatMomentsShare(product)
            ShareProduct.WECHAT_FAVORITE -> WeChatFavoriteShare(product)
            ShareProduct.WEIBO -> WeiBoShare(product)
            ShareProduct.QQ -> QQShareHandler(product)
            ShareProduct.QZONE -> QZoneShare(product)
            ShareProduct.REDDIT -> RedditShare(product)
            ShareProduct.SNAPCHAT -> SnapchatShare(product)
            ShareProduct.DINGDING -> DingDingShareOfJava(product)
            ShareProduct.APP -> ChannelServiceImpl(product)
            else -> SystemShare(product)
        }
        return currentShare!!
    }


    @Throws(IOException::class)
    override fun share(
        activity: AeFragmentActivity, product: ShareProduct,
        content: ShareMediaContent, listener: IShareListener
    ) {
        share(activity as Activity, product, content, listener)
    }

    /**
     * share content
     * @param activity Activity that shows message;
     * @param product share product
     * @param listener share result listener
     */
    @Throws(IOException::class)
    override fun share(
        activity: Activity, product: ShareProduct,
        content: ShareMediaContent, listener: IShareListener
    ) {
        // Conversion comes first so an unsupported activity throws before the listener is replaced
        // or a click is reported; the interceptor is registered before the share starts so a
        // result from the launched screen reaches currentShare.
        val activityImpl = toShareActivity(activity)
        this.listener = listener
        ShareReporter.report(moduleId, "share${product.key}", "click", 1L)
        activityImpl.registerActivityResultInterceptor(activityResultCallback)
        getOrCreateShare(product)?.share(activity, this, content)
    }
}
