/*
 * Abstract base that plays guard vehicle SVGA animations from an SVGAManager queue. attachView
 * places a single-loop SVGAImageView in the container and registers a callback that sends each
 * popped GuardInfo to showGuardAnimator. showGuardAnimator decodes the SVGA from its URL, and
 * startSvga lets the subclass adjust layout and dynamic content, then starts playback. The manager
 * is marked busy before decoding and set idle again on an exception, on a decode error or when
 * playback finishes; finishing also asks the manager for the next item. Subclasses give the SVGA
 * type and URL handling, and may override three optional hooks.
 */
package com.dorvarex.girgir.revenue.svgagift.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.log.LogUtil
import com.dorvarex.girgir.revenue.api.gift.SVGAType
import com.dorvarex.girgir.revenue.svgagift.SVGAManager
import com.dorvarex.girgir.revenue.svgagift.bean.GuardInfo
import com.dorvarex.girgir.revenue.svgagift.bean.SVGABean
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.lang.ref.WeakReference
import java.net.URL

/**
 * @desc: 房间内守护座驾view
 */
abstract class SVGAGuardView(val manager: SVGAManager?) {

    private fun showGuardAnimator(context: Context, info: GuardInfo) {
        LogUtil.info("SVGAGuardView", "$this,showGuardAnimator,info:$info")
        // A null svga does nothing and leaves the manager's idle state unchanged.
        info.svga?.run {
            try {
                this@SVGAGuardView.manager?.setIdle(false)

                // The URL constructor throws on a malformed string; the catch below then sets the
                // manager idle again.
                SVGAParser(context).decodeFromURL(URL(this),
                    GuardParseCallback(
                        this@SVGAGuardView,
                        info
                    )
                )
            } catch (e: Exception) {
                LogUtil.errorWithCause("SVGAGuardView", "${this@SVGAGuardView},error", e)
                this@SVGAGuardView.manager?.setIdle(true)
            }
        }
    }

    abstract fun openUrl(url: String)

    open fun configureDynamicItem(info: GuardInfo, dynamicItem: SVGADynamicEntity) {

    }

    open fun adjustLayoutParams(
        videoItem: SVGAVideoEntity,
        info: GuardInfo,
        params: FrameLayout.LayoutParams
    ) {
    }

    open fun onAttached(context: Context, group: ViewGroup?) {
    }

    companion object {

        /**
         * Holds the view weakly, so a pending decode does not keep it alive. If the view is
         * collected first, both results are dropped and nothing sets the manager idle.
         */
        class GuardParseCallback(
            svgaGiftView: SVGAGuardView,
            val info: GuardInfo
        ) : SVGAParser.ParseCompletion {

            private val viewRef = WeakReference(svgaGiftView)

            override fun onComplete(videoItem: SVGAVideoEntity) {
                viewRef.get()?.run {
                    startSvga(videoItem, info)
                    LogUtil.info("SVGAGuardView", "$this,show svga")
                }
            }

            override fun onError() {
                viewRef.get()?.run {
                    LogUtil.info("SVGAGuardView", "$this,parse svga error")

                    manager?.setIdle(true)
                }
            }
        }
    }

    private var svgaView: SVGAImageView? = null

    abstract fun getGiftType(): SVGAType

    /**
     * Clears the touch listener and the view reference after stopping, so a released instance
     * stops reacting to taps.
     */
    open fun release() {
        stopAnimation()
        svgaView?.setOnTouchListener(null)
        svgaView = null
    }

    fun stopAnimation() {
        svgaView?.stopAnimation(true)
    }

    open fun attachView(context: Context, viewId: Int) {
        svgaView = SVGAImageView(context).apply {
            loops = 1
            callback = object : SVGACallback {
                override fun onPause() {
                    LogUtil.info("SVGAGuardView", "${this@SVGAGuardView},onPause")
                }

                // Removes the tap handler so a finished animation cannot open the link. It then
                // frees the manager and pops the next queued item, in that order.
                override fun onFinished() {
                    LogUtil.info("SVGAGuardView", "${this@SVGAGuardView},onFinished")
                    svgaView?.setOnTouchListener(null)

                    manager?.setIdle(true)
                    manager?.popQueue()
                }

                override fun onRepeat() {
                    LogUtil.info("SVGAGuardView", "${this@SVGAGuardView},onRepeat")
                }

                override fun onStep(frame: Int, percentage: Double) {

                }

            }
        }

        val group = findViewGroup(context, viewId)
        // Clearing the group leaves the SVGA view as the container's only child.
        group?.removeAllViews()
        svgaView?.scaleType = ImageView.ScaleType.FIT_XY
        group?.addView(svgaView)


        manager?.registerCallback(object : SVGAManager.Callback {
            override fun onDestroy() {
                release()
            }

            override fun onPopQueue(bean: SVGABean) {
                showGuardAnimator(context, bean.data as GuardInfo)
            }

            override fun getDataType(): SVGAType = getGiftType()

        })

        onAttached(context, group)
    }

    private fun findViewGroup(context: Context, viewId: Int): ViewGroup? {
        var group: ViewGroup? = null

        if (context is Activity) {
            group = context.findViewById<View>(viewId) as? ViewGroup
        } else if (context is Fragment) {
            context.view?.run {
                group = findViewById(viewId) as? ViewGroup
            }
        }
        return group
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun startSvga(videoItem: SVGAVideoEntity, info: GuardInfo) {
        // Layout is adjusted before the isAnimating check, so size changes apply even when the new
        // item is not shown because an animation is still running.
        val params = svgaView?.layoutParams as FrameLayout.LayoutParams?
        params?.run {
            adjustLayoutParams(videoItem, info, params)
            svgaView?.layoutParams = params
        }
        if (svgaView?.isAnimating == true) {
            return
        }
        val dynamicItem = SVGADynamicEntity()
        configureDynamicItem(info, dynamicItem)
        val drawable = SVGADrawable(videoItem, dynamicItem)
        svgaView?.setImageDrawable(drawable)

        if (info.skipUrl.isNullOrEmpty()) {
            LogUtil.info("SVGAGuardView", "$this,url is null")
            svgaView?.setOnTouchListener(null)
        } else {
            // The listener returns true for every event, so all touches are consumed, but only
            // ACTION_DOWN opens the link.
            svgaView?.setOnTouchListener { v, event ->
                if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    openUrl(info.skipUrl!!)
                }
                true
            }
        }
        svgaView?.startAnimation()
    }
}
