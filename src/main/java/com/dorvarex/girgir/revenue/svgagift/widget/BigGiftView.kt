/*
 * Shows full-screen big-gift animations queued by an SVGAManager for the BIG_GIFT type, with an
 * optional banner for surprise gifts. initView must run first. It creates the SVGAImageView and
 * the hidden banner inside the container and installs a finish callback that hides the banner,
 * marks the manager idle and pops the queue. It also registers with the manager, so popped beans
 * reach showBigGiftAnimator and destroy reaches release. showBigGiftAnimator sends types 26 and 27
 * to the base showConfessionGift and otherwise decodes the gift's SVGA URL with SVGAParser.
 * GiftParseCallback passes the decoded result to showSvga, which resizes the view, plays it and
 * shows the banner when sendGiftType is 15.
 */
package com.dorvarex.girgir.revenue.svgagift.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.log.LogFacade
import com.dorvarex.girgir.framework.util.setVisible
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.api.gift.SVGAType
import com.dorvarex.girgir.revenue.svgagift.SVGAManager
import com.dorvarex.girgir.revenue.svgagift.bean.BigGiftInfo
import com.dorvarex.girgir.revenue.svgagift.bean.SVGABean
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftBroInfo
import java.lang.ref.WeakReference
import java.net.URL
import org.json.JSONObject
import tv.athena.util.common.ScreenUtils
import tv.athena.util.common.SizeUtils

class BigGiftView(mManager: SVGAManager?): BaseSVGAGiftView(mManager) {

    /**
     * Inflated hidden in initView; showSvga makes it visible for surprise gifts and the finish
     * callback hides it.
     */
    private var surpriseView: View? = null
    private var surpriseDescView: TextView? = null

    /**
     * 播放送礼
     */
    fun showBigGiftAnimator(context: Context, bigGiftInfo: BigGiftInfo) {
        val giftBroInfo = bigGiftInfo.giftBroInfo
        // A missing gift info counts as type 0, which takes the normal decode path.
        val type: Int = giftBroInfo?.giftInfo?.type ?: 0
        if (isBigGiftType(type)){
            giftBroInfo?.giftInfo?.let { showConfessionGift(it, giftBroInfo.senderuid, giftBroInfo.recveruid) }
            return
        }

        //播放礼物svga
        val svga = giftBroInfo?.giftInfo?.desc?.optString("svga")
        LogFacade.info(tag, "showBigGiftAnimator,svga:$svga")
        if (svga != null) {
            try {
                // Busy is set before the asynchronous decode starts; loops makes the animation
                // repeat count times before onFinished fires.
                mManager?.setIdle(false)
                svgaImageView?.loops = giftBroInfo.count
                // The parse callback holds only a weak reference, so a released view can be
                // collected before decoding ends.
                SVGAParser(context).decodeFromURL(URL(svga), GiftParseCallback(this@BigGiftView, giftBroInfo))
            } catch (e: Exception) {
                LogFacade.errorWithCause(tag, "error", e)
                mManager?.setIdle(true)
            }
        }
    }

    /**
     * Returns null when nothing with the id is found or it is not a ViewGroup; initView then
     * creates its views without attaching them.
     */
    private fun findViewGroup(context: Context, viewId: Int) : ViewGroup?{
        return if (context is Activity){
            context.findViewById<View>(viewId) as? ViewGroup
        }else{
            (context as? Fragment)?.view?.findViewById(viewId)
        }
    }

    fun initView(context: Context, viewId: Int) {
        // The view starts with a single loop; showBigGiftAnimator overrides it with the gift
        // count.
        svgaImageView = SVGAImageView(context)
        svgaImageView?.setLoops(1)
        // This callback ends a normal big gift; showConfessionGift replaces it with the base
        // svgaCallback when it starts its own animation.
        svgaImageView?.callback =
                object: SVGACallback{
                    override fun onPause() {
                        LogFacade.info(tag, "onPause")
                    }

                    override fun onFinished() {
                        LogFacade.info(tag, "onFinished")
                        surpriseView?.visibility = View.GONE
                        mManager?.setIdle(true)
                        mManager?.popQueue()
                    }

                    override fun onRepeat() {
                        LogFacade.info(tag, "onRepeat")
                    }

                    override fun onStep(frame: Int, percentage: Double) {

                    }

                }

        val viewGroup = findViewGroup(context, viewId)
        // Clearing the container lets a repeated initView replace the previous views instead of
        // stacking them.
        viewGroup?.removeAllViews()
        // Sized to the full screen; showSvga later enlarges the height for animations taller than
        // the screen ratio.
        viewGroup?.addView(svgaImageView,ScreenUtils.getScreenWidth(),ScreenUtils.getScreenHeight())
        surpriseView = LayoutInflater.from(context).inflate(R.layout.layout_svga_surprise_gift, null)
        surpriseDescView = surpriseView?.findViewById(R.id.tv_surprise_desc)
        surpriseView?.visibility = View.GONE
        val surpriseParam = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // The banner sits 140dp from the top, over the animation, and wraps its own height.
        surpriseParam.topMargin = SizeUtils.dp2px(140f)
        viewGroup?.addView(surpriseView,surpriseParam)
        mManager?.registerCallback(object : SVGAManager.Callback {
            override fun onDestroy() {
                release()
            }

            override fun getDataType(): SVGAType {
                return SVGAType.BIG_GIFT
            }

            override fun onPopQueue(bean: SVGABean) {
                // The bean's data is cast to BigGiftInfo, matching the BIG_GIFT type this callback
                // reports to the manager.
                this@BigGiftView.showBigGiftAnimator(context, bean.data as BigGiftInfo)
            }
        })
    }

    fun showSvga(videoItem: SVGAVideoEntity, giftBroInfo: GiftBroInfo) {
        if (svgaImageView == null) return
        svgaImageView?.layoutParams?.let {
            adjustLayoutParams(videoItem, it)
            svgaImageView?.layoutParams = it
        }
        svgaImageView?.setVideoItem(videoItem)
        svgaImageView?.startAnimation()
        //惊喜礼物
        val expendJsonObject = giftBroInfo.expend
        // An unparsable or null expend string gives null, so giftMode falls back to 0 and no
        // banner is shown.
        val expend = try { JSONObject(expendJsonObject) } catch (e: Exception) { null }
        val giftMode: Int = expend?.optInt("sendGiftType", 0) ?: 0
        if(giftMode == 15) {
            val nickString = String.format("%s 为 %s", giftBroInfo.sendernickname,giftBroInfo.recvernickname)
            val descString = String.format("  送出了%s惊喜礼物", giftBroInfo.giftInfo?.name)
            val spannableString = SpannableString(nickString + descString)
            // Only the description part is tinted: with nicknames "A" and "B", nickString "A 为 B"
            // has length 5, so the span runs from index 5 to the end.
            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFEBBC")),nickString.length,spannableString.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            surpriseDescView?.text = spannableString
            surpriseDescView?.setVisible()
            surpriseView?.visibility = View.VISIBLE
        }
        LogFacade.info(tag, "show svga")
    }

    /**
     * Compares height-to-width ratios: a 750x1624 video (2.165) on a 1080x2160 screen (2.0) makes
     * the view 1080 wide and 2338 high, while videos no taller than the screen ratio keep the
     * existing params.
     */
    private fun adjustLayoutParams(videoItem: SVGAVideoEntity, layoutParams: ViewGroup.LayoutParams) {
        val dy: Double = (videoItem.videoSize.height / (videoItem.videoSize.width * 1f)).toDouble()
        val ui: Float = ScreenUtils.getScreenHeight() / (ScreenUtils.getScreenWidth() * 1f)
        if (dy > ui) {
            layoutParams.width = ScreenUtils.getScreenWidth()
            layoutParams.height = (layoutParams.width * dy).toInt()
        }
    }


    companion object {
        /**
         * Delivers parser results to the view without keeping it alive.
         */
        class GiftParseCallback(svgaGiftView: BigGiftView, info: GiftBroInfo) :
                SVGAParser.ParseCompletion {
            private val viewRef: WeakReference<BigGiftView> = WeakReference(svgaGiftView)
            val giftBroInfo = info
            override fun onComplete(videoItem: SVGAVideoEntity) {
                LogFacade.info("SVGAGiftView", "parse complete,view:${viewRef.get()},animate:${viewRef.get()?.svgaImageView?.isAnimating}")
                // A result that arrives while an animation is already running is dropped rather
                // than interrupting it, and a cleared reference drops it too.
                if (viewRef.get()?.svgaImageView?.isAnimating != true) {
                    viewRef.get()?.showSvga(videoItem,giftBroInfo)
                }
            }

            override fun onError() {
                LogFacade.info("SVGAGiftView", "parse error,view:${viewRef.get()}")
                viewRef.get()?.let {
                    LogFacade.info("SVGAGiftView", "parse svga error")
                    // A parse failure only marks the manager idle; the next entry is not popped
                    // here.
                    it.mManager?.setIdle(true)
                }
            }
        }

    }

}
