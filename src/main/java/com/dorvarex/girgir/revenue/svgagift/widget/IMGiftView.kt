/*
 * Plays IM and confession gift animations that an SVGAManager hands out one bean at a time.
 * initView puts a full-screen single-loop SVGAImageView and an inflated gift overlay into the
 * container, then registers a callback that sends each popped bean to showBigGift. Big gift types
 * go to showConfessionGift. Other gifts either play their SVGA URL at once or load the static icon
 * first. Once the icon is ready, the overlay is moved and then scaled, and when the scale ends the
 * overlay is hidden and the SVGA from the gift's desc is played.
 */
package com.dorvarex.girgir.revenue.svgagift.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.log.LogUtil
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.api.gift.IMGiftSvgaInfo
import com.dorvarex.girgir.revenue.api.gift.SVGAType
import com.dorvarex.girgir.revenue.svgagift.SVGAManager
import com.dorvarex.girgir.revenue.svgagift.bean.SVGABean
import com.opensource.svgaplayer.SVGAImageView
import tv.athena.util.common.CoroutineLauncher

/**
 * @Description IM礼物及告白礼物动画
 */
class IMGiftView(manager: SVGAManager?) : BaseSVGAGiftView(manager) {

    /**
     * The overlay views are set by initView and stay null until then, so every use below is
     * null-safe.
     */
    private var countText: TextView? = null
    private var countLayout: LinearLayout? = null
    private var giftLayout: LinearLayout? = null
    private var giftIcon: ImageView? = null

    override val tag: String
        get() = "IMGiftView"

    /**
     * Returns null when the view with viewId is not a ViewGroup or the context is neither type;
     * callers then add nothing.
     */
    private fun findContainer(context: Context, viewId: Int): ViewGroup? = when (context) {
        is Activity -> {
            context.findViewById<View>(viewId) as? ViewGroup
        }
        is Fragment -> {
            val view = context.view
            view?.findViewById(viewId) as? ViewGroup
        }
        else -> {
            null
        }
    }

    /**
     * Must run before anything can play, because it is where the manager callback is registered.
     * Each call clears the container first, so a repeated call replaces the old views instead of
     * stacking them.
     */
    fun initView(context: Context, viewId: Int) {
        svgaImageView = SVGAImageView(context).apply {
            loops = 1
        }

        val container = findContainer(context, viewId)
        container?.removeAllViews()
        container?.addView(
            svgaImageView,
            CoroutineLauncher.getScreenWidth(),
            CoroutineLauncher.getScreenHeight()
        )

        // The layout is inflated with no parent, so its root's layout attributes are dropped and
        // addView gives it default layout params.
        val giftView = LayoutInflater.from(context).inflate(R.layout.layout_im_gift, null).apply {
            giftIcon = findViewById(R.id.iv_gift)
            giftLayout = findViewById(R.id.ll_gift)
            countLayout = findViewById(R.id.ll_gift_num)
            countText = findViewById(R.id.tv_gift_num)
        }

        container?.addView(giftView)

        mManager?.registerCallback(object : SVGAManager.Callback {
            override fun onDestroy() = release()

            override fun onPopQueue(bean: SVGABean) {
                // The cast assumes every bean for IM_GIFT carries IMGiftSvgaInfo; any other data
                // class throws ClassCastException here.
                showBigGift(bean.data as IMGiftSvgaInfo)
            }

            override fun getDataType(): SVGAType = SVGAType.IM_GIFT
        })
    }

    /**
     * SVGA或者礼物图片动画 如果多个礼物则显示礼物数量动画 然后播放svga
     */
    private fun showBigGift(info: IMGiftSvgaInfo) {
        when {
            // A missing gift type is passed as 0, and missing sender or receiver uids are passed
            // as 0.
            isBigGiftType(info.giftInfo?.type ?: 0) -> {
                showConfessionGift(info.giftInfo!!, info.senderUid ?: 0,
                    info.receiverUid ?: 0
                    )
            }
            else -> {
                // Only an explicit true skips the count badge and icon animation; null or false
                // falls through to the icon path.
                info.isOnlySvga?.let {
                    if (it) {
                        playSvga(info.svgaUrl ?: "")
                        return
                    }
                }
                // The badge shows only for counts above 1. For example, a count of 3 shows "3",
                // while 1 or null hides the badge even though the text is still set.
                countLayout?.visibility = if ((info.giftCount ?: 0) > 1) View.VISIBLE else View.GONE
                countText?.text = "${info.giftCount}"
                // A null giftInfo or desc leaves svga null, which later becomes an empty string
                // when passed to playSvga.
                val svga = info.giftInfo?.desc?.optString("svga")

                LogUtil.info(tag, "showBigGiftAnimator svga:$svga")

                // Busy is set before the asynchronous icon load, so it covers the load, both
                // animations and the SVGA that follows.
                mManager?.setIdle(false)

                LogUtil.info(tag, "showBigGiftAnimator staticIcon:${info.giftInfo?.staticIcon}")
                GlideUtilsKt.loadImage(giftIcon, info.giftInfo?.staticIcon ?: "", BooleanUtils.dp2px(108), BooleanUtils.dp2px(108),
                        listener = object : RequestListener<Drawable> {
                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Keyframes run from 0 to 41%, then 31%, then 41% of the decor
                                // height in 1000 ms. With a 2000 px height that is 0, 820, 620 and
                                // 820 px, a short bounce.
                                giftLayout?.visibility = View.VISIBLE
                                //位移效果
                                val animatorSetTransform = ObjectAnimator.ofFloat(
                                    giftLayout,
                                    "translationY",
                                    0f,
                                    percentOfScreenHeight(0.41f),
                                    percentOfScreenHeight(0.31f),
                                    percentOfScreenHeight(0.41f)
                                ).also {
                                    it.duration = 1000
                                }

                                //缩放飞出效果
                                val scaleX = ObjectAnimator.ofFloat(
                                    giftLayout,
                                    "scaleX",
                                    0.9f,
                                    1.2f,
                                    1.0f,
                                    1.0f
                                )

                                // Both axes use the same keyframes, 0.9 to 1.2 to 1.0, so the icon
                                // grows and settles uniformly.
                                val scaleY = ObjectAnimator.ofFloat(
                                    giftLayout,
                                    "scaleY",
                                    0.9f,
                                    1.2f,
                                    1.0f,
                                    1.0f
                                )

                                // The scale starts only after the 1000 ms move, waits 700 ms and
                                // lasts 1300 ms, so the SVGA begins about 3000 ms after the icon
                                // is ready.
                                val animatorSetScale = AnimatorSet().apply {
                                    scaleX.duration = 1300
                                    scaleX.startDelay = 700
                                    scaleY.duration = 1300
                                    scaleY.startDelay = 700

                                    play(scaleX)
                                        .with(scaleY)
                                        .after(animatorSetTransform)
                                    addListener(object : Animator.AnimatorListener {
                                        override fun onAnimationRepeat(animation: Animator?) {

                                        }

                                        // This fires when the whole set ends, so the overlay is
                                        // hidden before the full-screen SVGA starts.
                                        override fun onAnimationEnd(animation: Animator?) {
                                            LogUtil.info(tag, "onAnimationEnd svga$svga")
                                            giftLayout?.visibility = View.GONE
                                            playSvga(svga ?: "")
                                        }

                                        override fun onAnimationCancel(animation: Animator?) {

                                        }

                                        override fun onAnimationStart(animation: Animator?) {

                                        }

                                    })
                                }

                                animatorSetScale.start()
                                // Returning false lets Glide still put the drawable into giftIcon.
                                return false
                            }

                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Returning false leaves failure handling to Glide. The icon
                                // animation is skipped and the SVGA is played directly.
                                playSvga(svga ?: "")
                                return false
                            }

                        })
            }
        }
    }

    private val screenHeight: Int
        get() {
            // Reads the measured height of the decor view; before the first measure this is 0, so
            // every translation keyframe is 0 and the icon does not move.
            return svgaImageView?.context.let {
                (it as Activity).window.decorView.measuredHeight
            }
        }

    // 屏幕高度 * percent
    fun percentOfScreenHeight(percent: Float): Float {
        // For example, 0.41 with a height of 2000 gives 820f.
        return percent * screenHeight
    }
}
