/*
 * Plays a one-loop SVGA entrance animation for each VIP_ENTRANCE item that SVGAManager hands out.
 * attachView builds the SVGAImageView, puts it into the target ViewGroup and registers a manager
 * callback. Each popped bean goes to showAnimator, which decodes the effect URL with SVGAParser
 * and, through SvgaParseCallback, plays it with the user's name, entrance text and avatar drawn
 * in. showAnimator calls setQueuePaused(false) before decoding. A finished animation, a decode
 * error or a thrown exception calls setQueuePaused(true), and onFinished then pops the next item.
 * Subclasses supply bindContent, which runs last in attachView.
 */
package com.dorvarex.girgir.revenue.svgagift.widget

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.dorvarex.girgir.framework.util.LayoutUtil
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.api.gift.SVGAType
import com.dorvarex.girgir.revenue.api.gift.VipEntranceInfo
import com.dorvarex.girgir.revenue.svgagift.SVGAManager
import com.dorvarex.girgir.revenue.svgagift.bean.SVGABean
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import klog.KLog
import java.lang.ref.WeakReference
import java.net.URL
import tv.athena.util.FP
import tv.athena.util.AppContextHolder

/**
 * mManager may be null, and every call on it is a safe call, so without a manager the view is
 * still built but never receives queue items.
 */
abstract class SVGAVipView(val mManager: SVGAManager?) {

    /**
     * Set by attachView and cleared by release; the parse callback treats null as released and
     * skips playback.
     */
    private var svgaImageView: SVGAImageView? = null

    /**
     * Called at the end of attachView, after the view is in place and the manager callback is
     * registered.
     */
    protected abstract fun bindContent()

    fun attachView(context: Context, @IdRes viewId: Int) {
        svgaImageView = SVGAImageView(context)
        // A single loop means onFinished fires after one play, and onFinished is what advances the
        // queue.
        svgaImageView?.loops = 1
        svgaImageView?.callback = object : SVGACallback {
            override fun onFinished() {
                KLog.info(TAG, "onFinished")
                // Pauses the queue first and then pops. The popped item reaches onPopQueue, whose
                // showAnimator unpauses the queue again if the item has an effect URL.
                mManager?.setQueuePaused(true)
                mManager?.popQueue()
            }

            override fun onPause() {
                KLog.info(TAG, "onPause")
            }

            override fun onStep(frame: Int, percentage: Double) {
            }

            override fun onRepeat() {
                KLog.info(TAG, "onRepeat")
            }
        }
        val rootViewGroup = findViewGroup(context, viewId)
        // Existing children are removed so the container holds only this animation view. If no
        // ViewGroup is found, both calls are skipped and the view stays detached.
        rootViewGroup?.removeAllViews()
        rootViewGroup?.addView(svgaImageView)
        mManager?.registerCallback(object : SVGAManager.Callback {
            override fun getDataType(): SVGAType {
                return SVGAType.VIP_ENTRANCE
            }

            override fun onPopQueue(bean: SVGABean) {
                // The cast assumes data is a VipEntranceInfo; any other type throws
                // ClassCastException.
                showAnimator(context, bean.data as VipEntranceInfo)
            }

            override fun onDestroy() {
                release()
            }

        })
        bindContent()
    }

    /**
     * 遍历View树，直到符合要求id的ViewGroup，
     * 如果不存在则返回null
     */
    private fun findViewGroup(context: Context, @IdRes viewId: Int): ViewGroup? =
            when (context) {
                is Activity -> {
                    // as? yields null when findViewById finds nothing or the match is not a
                    // ViewGroup.
                    context.findViewById<View>(viewId) as? ViewGroup
                }
                is Fragment -> {
                    (context.view?.findViewById<View>(viewId)) as? ViewGroup
                }
                else -> {
                    null
                }
            }

    private fun showAnimator(context: Context, entranceInfo: VipEntranceInfo) {
        val url = entranceInfo.entranceEffectsUrl
        KLog.info(TAG, "showAnimator,svga:$url")
        // A null URL skips everything, leaving the queue's paused state as it was.
        url?.let {
            try {
                // Unpaused before decoding; SvgaParseCallback.onError or the catch below pause it
                // again on failure.
                mManager?.setQueuePaused(false)
                val parser = SVGAParser(context)
                // URL(url) throws MalformedURLException for a malformed string, which lands in the
                // catch. The callback holds this view only weakly.
                parser.decodeFromURL(URL(url), SvgaParseCallback(this, entranceInfo))
            } catch (e: Exception) {
                KLog.errorWithCause(TAG, "error", e)
                mManager?.setQueuePaused(true)
            }
        }
    }

    /**
     * 创建绘制文字
     */
    private fun createDynamicEntity(entranceInfo: VipEntranceInfo): SVGADynamicEntity {
        val lsAnimatedDynamicItem = SVGADynamicEntity()
        val textPaintName = TextPaint()
        textPaintName.textSize = 18F
        textPaintName.textAlign = Paint.Align.LEFT
        textPaintName.typeface = Typeface.DEFAULT_BOLD// 设置字体为粗体
        textPaintName.color = Color.parseColor("#FFFFFF")

        val textPaintValue = TextPaint()
        textPaintValue.textSize = 16F
        textPaintValue.textAlign = Paint.Align.LEFT
        textPaintValue.typeface = Typeface.DEFAULT_BOLD// 设置字体为粗体
        try {
            // Color.parseColor throws IllegalArgumentException for a color string it cannot read,
            // and the fixed fallback color is used instead.
            textPaintValue.color = Color.parseColor(entranceInfo.entranceEffectTextColor)
        } catch (ex: Exception) {
            textPaintValue.color = Color.parseColor("#FEC4B2")
        }

        // Names over 8 characters are cut, so the 10-character "abcdefghij" becomes "abcdefgh..."
        // with 11 characters. A name of exactly 8 characters stays unchanged.
        val name = if (entranceInfo.userName.length > 8) {
            entranceInfo.userName.substring(0, 8) + "..."
        } else {
            entranceInfo.userName
        }
        // The keys "username", "Entertext" and "toux" must match image keys in the SVGA file for
        // the text or image to replace that layer.
        lsAnimatedDynamicItem.setDynamicText(StaticLayout(name, 0, name.length, textPaintName, 0,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false), "username")
        val entranceText = entranceInfo.entranceText
        // In RTL layouts the entrance text uses ALIGN_OPPOSITE, while the name always uses
        // ALIGN_NORMAL.
        lsAnimatedDynamicItem.setDynamicText(StaticLayout(entranceText, 0, entranceText.length, textPaintValue, 0,
                if (LayoutUtil.isRtlLayout()) Layout.Alignment.ALIGN_OPPOSITE else Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false), "Entertext")

        // Decoded before the avatar check, so this happens on every call.
        val defaultBitmap = BitmapFactory.decodeResource(AppContextHolder.appContext.resources, R.drawable.icon_default_avatar)
        // When FP.isEmpty reports true for the avatar, the bundled default image is used instead.
        if (FP.isEmpty(entranceInfo.avatar)) {
            lsAnimatedDynamicItem.setDynamicImage(defaultBitmap, "toux")
        } else {
            // The String overload of setDynamicImage has the player load the avatar from that URL.
            if (!entranceInfo.avatar.isNullOrEmpty()) {
                lsAnimatedDynamicItem.setDynamicImage(entranceInfo.avatar, "toux")
            }
        }

        return lsAnimatedDynamicItem
    }

    fun release() {
        // stopAnimation(true) also clears the drawn content. Nulling the view afterwards makes any
        // later parse result return early.
        stopAnimation()
        svgaImageView = null
    }

    private fun stopAnimation() {
        svgaImageView?.stopAnimation(true)
    }

    class SvgaParseCallback(svgaGiftView: SVGAVipView,
                            val entranceInfo: VipEntranceInfo) : SVGAParser.ParseCompletion {
        /**
         * The weak reference lets a pending network decode finish without keeping this view alive.
         * If the view is collected, both callbacks do nothing.
         */
        private val viewRef: WeakReference<SVGAVipView> = WeakReference(svgaGiftView)
        override fun onComplete(videoItem: SVGAVideoEntity) {
            val view = viewRef.get() ?: return
            // While an animation is still running, the newly decoded item is dropped rather than
            // queued.
            if (view.svgaImageView?.isAnimating == true) {
                return
            }
            // Returns when release has already nulled the view.
            view.svgaImageView ?: return
            val dynamicEntity = view.createDynamicEntity(entranceInfo)
            dynamicEntity ?: return
            KLog.info(TAG, "play svga " + videoItem.frames)
            val drawable = SVGADrawable(videoItem, dynamicEntity)
            view.svgaImageView?.setImageDrawable(drawable)
            view.svgaImageView?.startAnimation()
        }

        override fun onError() {
            val view = viewRef.get() ?: return
            KLog.info(TAG, "parse svga error")
            // Only pauses the queue; nothing pops the next item here.
            view.mManager?.setQueuePaused(true)
        }

    }

    companion object {
        private const val TAG = "SVGAVipView"
    }
}
