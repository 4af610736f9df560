/*
 * Binds gift entries into the cells of a paged gift bar and gives the one selected cell a
 * highlight: either a tilt-then-pulse property animation or a one-shot SVGA preview that falls
 * back to the static icon. The base adapter supplies currentPage and creates the view holders.
 * updateRange records which page and position are selected and cancels the running animation, and
 * the next bind of the matching cell starts a new highlight. The adapter holds one animatorSet and
 * one svgaPreview field, so starting either kind of highlight stops the other. SVGA decoding
 * finishes asynchronously in SvgaLoadCallback, which plays the animation only if its view is still
 * the adapter's svgaPreview.
 */
package com.dorvarex.girgir.revenue.gift.giftbar.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.crash.TryCatchUtils
import app.log.LogFacade
import com.dorvarex.girgir.framework.glide.loadImage
import com.dorvarex.girgir.framework.svga.SVGAConfigStore
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.gift.giftbar.FreeGiftUtil
import com.dorvarex.girgir.revenue.giftbar.adapter.BaseItemAdapter
import com.lorranex.turnover.gift.bean.GiftInfo
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.lang.ref.WeakReference
import java.net.URL
import tv.athena.util.AppContextHolder

/**
 * type 0 shows a diamond price, a free-gift countdown or "免费", and type 1 shows a green "x count".
 * A theme of 0 makes value text use text_8_ffffff, any other value uses text_1_666666, and theme 1
 * also recolours the name.
 */
class GiftItemAdapter(private val context: Context, giftInfos: List<GiftInfo>, currentPage: Int, private val type: Int, private val theme:Int? = 0) :
    BaseItemAdapter<GiftInfo>(giftInfos, currentPage) {
    /**
     * Holds the animation for the currently highlighted icon. It is replaced by each
     * startIconAnimation call and cancelled by updateRange and showSVGAPreview.
     */
    private var animatorSet: AnimatorSet? = null

    /**
     * Stops any SVGA preview and cancels the previous set first, so at most one cell animates
     * through this adapter at a time.
     */
    private fun startIconAnimation(iconGift: ImageView) {
        //停止svga动画
        svgaPreview?.stopAnimation()
        animatorSet?.let { it.cancel() }
        animatorSet = AnimatorSet()
        animatorSet?.let { set ->
            val rotation = ObjectAnimator.ofFloat(iconGift, "rotation", 10f, -8f, 0f).apply {
                duration = 500
            }
            val scaleX = ObjectAnimator.ofFloat(iconGift,"scaleX",1f,1.15f,1f).apply {
                duration = 1000
                repeatCount = ObjectAnimator.INFINITE
            }
            val scaleY = ObjectAnimator.ofFloat(iconGift,"scaleY",1f,1.15f,1f).apply {
                duration = 1000
                repeatCount = ObjectAnimator.INFINITE
            }
            // The 500 ms rotation runs once, then scaleX and scaleY pulse together from 1 to 1.15
            // and back every 1000 ms with INFINITE repeats. The set therefore never ends on its
            // own, and only cancel() stops it.
            set.play(scaleX).with(scaleY).after(rotation)
            set.interpolator = LinearInterpolator()
            // Resetting scale and rotation on cancel stops a recycled or deselected cell from
            // staying enlarged or tilted at whatever frame the cancel hit.
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    iconGift.scaleX = 1f
                    iconGift.scaleY = 1f
                    iconGift.rotation = 0f
                }
            })
            set.start()
        }
        // Clearing svgaPreview makes a still-pending SvgaLoadCallback for the previous view see a
        // mismatch, so it loads the static icon instead of playing.
        svgaPreview = null
    }

    /**
     * layoutParams is captured when the holder is created, so setLayoutParams only affects holders
     * created afterwards.
     */
    class GiftItemViewHolder(itemView: View, private val adapter:GiftItemAdapter, private val layoutParams:ViewGroup.LayoutParams?) :
        BaseItemAdapter.BaseItemViewHolder<GiftInfo>(itemView) {

        /**
         * A null giftInfo leaves the cell untouched. When isValidItem is false, only the selection
         * highlight is updated, and text, icons and marks are left as they are.
         */
        override fun bind(isValidItem: Boolean, giftInfo: GiftInfo?, position: Int) {
            val mAdapter = adapter
            giftInfo?.let { data ->
                //主题为1时,动态修改一些字体的颜色
                if(mAdapter.theme != null && mAdapter.theme == 1){
                    itemView.findViewById<TextView>(R.id.tv_gift_name)?.setTextColor(ContextCompat.getColor(AppContextHolder.appContext,R.color.text_19_333333))
                    if(mAdapter.type == 0){
                        itemView.findViewById<TextView>(R.id.tv_gift_value)?.setTextColor(ContextCompat.getColor(AppContextHolder.appContext,R.color.text_1_666666))
                    }
                }
                layoutParams?.let {
                    itemView.layoutParams = it
                }
                // Alpha is reset to 1 because the free-gift countdown dims the icon to 0.6 and the
                // value to 0.3, and a reused holder would otherwise keep those values.
                if (isValidItem) {
                    val giftIconId = R.id.iv_gift_icon
                    val giftValueId = R.id.tv_gift_value
                    // This stays 0 unless the gift is a paid type 0 gift, and 0 hides the type
                    // icon further down.
                    var typeIconId:Int = 0
                    itemView.findViewById<SVGAImageView>(giftIconId)?.let {
                        it.alpha = 1f
                    }
                    itemView.findViewById<TextView>(giftValueId)?.let {
                        it.alpha = 1f
                    }
                    itemView.findViewById<TextView>(R.id.tv_gift_name)?.let {
                        it.text = data.name
                    }
                    if (mAdapter.type == 0) {
                        if (!FreeGiftUtil.isFreeGift(data)) {
                            typeIconId = R.drawable.icon_diamond
                            itemView.findViewById<TextView>(giftValueId)?.let {
                                it.text = data.currencyAmount.toString()
                            }
                            itemView.findViewById<TextView>(giftValueId)?.let {
                                it.setTextColor(ContextCompat.getColor(AppContextHolder.appContext,if(mAdapter.theme != null && mAdapter.theme == 0) R.color.text_8_ffffff else R.color.text_1_666666))
                            }
                        } else if (FreeGiftUtil.isLeftFree()) {//免费礼物倒计时
                            itemView.findViewById<SVGAImageView>(giftIconId)?.alpha = 0.6f
                            itemView.findViewById<TextView>(giftValueId)?.alpha = 0.3f
                            itemView.findViewById<TextView>(giftValueId)?.text = FreeGiftUtil.remainingTimeText()
                            itemView.findViewById<TextView>(giftValueId)?.setTextColor(ContextCompat.getColor(AppContextHolder.appContext,if(mAdapter.theme != null && mAdapter.theme == 0) R.color.text_8_ffffff else R.color.text_1_666666))
                            FreeGiftUtil.registerCallback(object : FreeGiftUtil.TimeLeftCallback {
                                override fun onFinish() {
                                    itemView.findViewById<SVGAImageView>(giftIconId)?.alpha = 1f
                                    itemView.findViewById<TextView>(giftValueId)?.alpha = 1f
                                    itemView.findViewById<TextView>(giftValueId)?.text = "免费"
                                    itemView.findViewById<TextView>(giftValueId)?.setTextColor(ContextCompat.getColor(AppContextHolder.appContext,if(adapter.theme != null && adapter.theme == 0) R.color.text_8_ffffff else R.color.text_1_666666))
                                }

                                override fun onTick(timeLeft: String) {
                                    itemView.findViewById<TextView>(giftValueId)?.text = timeLeft
                                    itemView.findViewById<TextView>(giftValueId)?.setTextColor(ContextCompat.getColor(AppContextHolder.appContext,if(adapter.theme != null && adapter.theme == 0) R.color.text_8_ffffff else R.color.text_1_666666))
                                }
                            })
                        } else {
                            itemView.findViewById<TextView>(giftValueId)?.text = "免费"
                            itemView.findViewById<TextView>(giftValueId)?.setTextColor(ContextCompat.getColor(AppContextHolder.appContext,if(mAdapter.theme != null && mAdapter.theme == 0) R.color.text_8_ffffff else R.color.text_1_666666))
                        }
                    } else if (mAdapter.type == 1){
                        itemView.findViewById<TextView>(giftValueId)?.text = "x ${data.count}"
                        itemView.findViewById<TextView>(giftValueId)?.setTextColor(ContextCompat.getColor(AppContextHolder.appContext,R.color.text_38_3ac990))
                    }

                    if (typeIconId == 0) {
                        itemView.findViewById<ImageView>(R.id.iv_gift_type_icon)?.visibility =
                            View.GONE
                    } else {
                        itemView.findViewById<ImageView>(R.id.iv_gift_type_icon)?.visibility =
                            View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.iv_gift_type_icon)
                            ?.setImageDrawable(mAdapter.context?.resources?.getDrawable(typeIconId))
                    }
                    // A missing desc or a missing key both produce "", which the TextUtils.isEmpty
                    // checks below treat as absent.
                    val giftStaticUrl = data.desc?.optString("staticIcon", "") ?: ""
                    val svgaUrl = data.desc?.optString("svga", "") ?: ""
                    val giftMarkUrl = data.desc?.optString("leftCornerMark", "") ?: ""
                    // Corner marks follow a priority order: an explicit leftCornerMark URL, then
                    // the SVGA badge, then the blind-box badge for type 15, otherwise none. A gift
                    // that has both leftCornerMark and svga shows the leftCornerMark image.
                    if (!TextUtils.isEmpty(giftMarkUrl)) {
                        LogFacade.info(KEY, "gift giftName = ${data.name}, leftCornerMark = $giftMarkUrl.")
                        itemView.findViewById<ImageView>(R.id.iv_mark)?.visibility = View.VISIBLE
                        loadImage(itemView.findViewById<ImageView>(R.id.iv_mark), giftMarkUrl)
                    } else if (!TextUtils.isEmpty(svgaUrl)) {//如果是动画礼物,显示动画角标
                        itemView.findViewById<ImageView>(R.id.iv_mark)?.visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.iv_mark)?.setImageResource(R.drawable.type_svga)
                    } else if (data.type == 15) {//如果是盲盒礼物,显示盲盒角标
                        itemView.findViewById<ImageView>(R.id.iv_mark)?.visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.iv_mark)
                            ?.setImageResource(R.drawable.ico_surprise_gift)
                    } else {
                        itemView.findViewById<ImageView>(R.id.iv_mark)?.visibility = View.GONE
                    }
                    // The static icon is always loaded at 56dp with a placeholder, even for the
                    // selected cell, so the icon animation or the SVGA decode starts from the
                    // static image.
                    itemView.findViewById<SVGAImageView>(giftIconId)?.let {
                        loadImage(
                            it,
                            giftStaticUrl,
                            BooleanUtils.dpToPx(56),
                            BooleanUtils.dpToPx(56),
                            R.drawable.img_gift_empty
                        )
                    }

                    // Both the page and the position must match because positions repeat on every
                    // page. With selectedPage 1 and selectedPosition 3, only cell 3 of page 1 is
                    // highlighted, not cell 3 of page 0.
                    if (mAdapter.selectedPosition == position && mAdapter.currentPage == mAdapter.selectedPage) {
                        itemView.findViewById<View>(R.id.view_foreground)?.visibility = View.VISIBLE
                        if (TextUtils.isEmpty(svgaUrl)) {
                            mAdapter.startIconAnimation(itemView.findViewById<SVGAImageView>(giftIconId))
                        } else {
                            mAdapter.showSVGAPreview(
                                itemView.findViewById<SVGAImageView>(giftIconId),
                                svgaUrl,
                                giftStaticUrl
                            )
                        }
                    } else {
                        itemView.findViewById<View>(R.id.view_foreground)?.visibility =
                            View.INVISIBLE
                    }
                }else{//如果是空礼物位,则判断要不要显示前景图
                    // An invalid slot that is selected still gets the highlight, and its URLs are
                    // read from desc here because the branch above is skipped.
                    if(mAdapter.selectedPosition == position && mAdapter.currentPage == mAdapter.selectedPage){
                        itemView.findViewById<View>(R.id.view_foreground)?.visibility = View.VISIBLE
                        val giftStaticUrl = data.desc?.optString("staticIcon", "") ?: ""
                        val svgaUrl = data.desc?.optString("svga", "") ?: ""
                        if (TextUtils.isEmpty(svgaUrl)) {
                            mAdapter.startIconAnimation(itemView.findViewById<SVGAImageView>(R.id.iv_gift_icon))
                        } else {
                            mAdapter.showSVGAPreview(
                                itemView.findViewById<SVGAImageView>(R.id.iv_gift_icon),
                                svgaUrl,
                                giftStaticUrl
                            )
                        }
                    }else{
                        itemView.findViewById<View>(R.id.view_foreground)?.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }


    /**
     * The view that currently owns the SVGA preview. It is null after startIconAnimation, and
     * SvgaLoadCallback compares it with its own view.
     */
    private var svgaPreview: SVGAImageView? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftItemViewHolder {
        // Inflating with a null parent drops any root layout params, so the cell's size comes only
        // from the layoutParams applied in bind, when they are set.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_gift_item, null, false)
        return GiftItemViewHolder(view, this,layoutParams)
    }

    private var selectedPage: Int = 0
    private var selectedPosition: Int = 0
    /**
     * This only records the selection and cancels the icon animation. The old highlight clears and
     * the new one starts when the affected cells are bound again. An SVGA preview in progress is
     * not stopped here.
     */
    override fun updateRange(selectedPage: Int, selectedPosition: Int) {
        LogFacade.info(KEY,"updateSelectPosition $selectedPage $selectedPosition")
        animatorSet?.let { it.cancel() }
        this.selectedPage = selectedPage
        this.selectedPosition = selectedPosition

    }

    private var layoutParams: ViewGroup.LayoutParams? = null

    fun setLayoutParams(layoutParams: ViewGroup.LayoutParams) {
        this.layoutParams = layoutParams
    }

    /**
     * Stops the previous preview and cancels the icon animation, starts an asynchronous decode
     * when previewEnabled is set, then configures the view for a single play. svgaPreview is
     * assigned last, and the decode callback checks it when it completes.
     */
    private fun showSVGAPreview(view: SVGAImageView?, svgaUrl: String, giftStaticUrl: String) {
        LogFacade.info(KEY,"showSVGAPreview")
        svgaPreview?.stopAnimation()
        animatorSet?.cancel()
        // An exception thrown here, such as from a malformed svgaUrl in URL(), is logged and
        // swallowed. The view still gets its callback and becomes svgaPreview.
        TryCatchUtils.tryCatch({
            if (SVGAConfigStore.previewEnabled.get()) {
                val parser = SVGAParser(context)
                parser.decodeFromURL(URL(svgaUrl), SvgaLoadCallback(this@GiftItemAdapter, view!!, giftStaticUrl))
            } else {
                // With preview disabled, no decode starts and the cell keeps the static icon
                // loaded in bind.
                LogFacade.info(KEY,"低端设备不支持预览")
            }

        }, {
            LogFacade.errorWithCause(KEY,"error", it)
        })
        view?.let {
            // With loops set to 1, the preview plays once and onFinished reloads the static 56dp
            // icon in its place.
            it.loops = 1
            it.callback = object : SVGACallback {
                override fun onFinished() {
                    LogFacade.info(KEY,"onFinished")
                    loadImage(it, giftStaticUrl,BooleanUtils.dpToPx(56),BooleanUtils.dpToPx(56), R.drawable.img_gift_empty)
                }

                override fun onPause() {
                    LogFacade.info(KEY,"onPause")
                }

                override fun onRepeat() {
                    LogFacade.info(KEY,"onRepeat")
                }

                override fun onStep(frame: Int, percentage: Double) {
                }
            }
        }
        // This is set even when decoding was skipped or failed, so a later startIconAnimation or
        // showSVGAPreview call will call stopAnimation on it.
        svgaPreview = view
    }

    companion object {
        private const val KEY = "GiftItemAdapter"

        // 弱引用持有 adapter 和 view,解析完成后仅当 view 仍是当前预览视图时才播放,否则显示静态图
        class SvgaLoadCallback(adapter: GiftItemAdapter, svgaImageView: SVGAImageView, giftStaticUrl: String) :
            SVGAParser.ParseCompletion {
            private val adapterRef = WeakReference<GiftItemAdapter>(adapter)
            private val svgaViewRef = WeakReference<SVGAImageView>(svgaImageView)
            val giftStaticUrl = giftStaticUrl
            /**
             * If the view has been collected, nothing happens. If the adapter has been collected,
             * adapter?.svgaPreview is null, which never equals the view, so the static icon is
             * shown.
             */
            override fun onComplete(videoItem: SVGAVideoEntity) {
                svgaViewRef.get()?.let { svgaImageView ->
                    val adapter = adapterRef.get()
                    if (adapter?.svgaPreview != svgaImageView) {
                        loadImage(
                            svgaImageView,
                            giftStaticUrl,
                            BooleanUtils.dpToPx(56),
                            BooleanUtils.dpToPx(56),
                            R.drawable.img_gift_empty
                        )
                    } else {
                        // The isAnimating check keeps a second decode for the same view from
                        // restarting playback that is already running.
                        if (!svgaImageView.isAnimating) {
                            LogFacade.info(KEY,"start show svga")
                            svgaImageView.videoItem = videoItem
                            svgaImageView.startAnimation()
                            LogFacade.info(KEY,"show svga")
                        }
                    }
                }
            }

            /**
             * On a parse failure, the static icon is reloaded into the view if it still exists.
             */
            override fun onError() {
                LogFacade.info(KEY,"parse svga error")
                svgaViewRef.get()?.let { svgaImageView ->
                    loadImage(svgaImageView, giftStaticUrl,BooleanUtils.dpToPx(56),BooleanUtils.dpToPx(56), R.drawable.img_gift_empty)
                }
            }

        }
    }
}
