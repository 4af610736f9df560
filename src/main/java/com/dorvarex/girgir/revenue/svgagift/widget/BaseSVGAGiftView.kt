/*
 * Plays SVGA gift animations for an SVGAManager queue and keeps the manager's idle flag and queue
 * moving. playSvga loads a remote animation through SvgaUtil and hands it svgaPlayCallback. On
 * result -1 or 2 that callback optionally clears the video item, marks the manager idle and pops
 * the next entry. Invalid input or a thrown exception takes the same idle-and-pop path, so the
 * queue does not wait on a failed item. showConfessionGift builds a dynamic entity with both
 * users' names and avatars, starts it itself and wires svgaCallback so its finish also reaches
 * svgaPlayCallback.
 */
package com.dorvarex.girgir.revenue.svgagift.widget

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils
import axis.ServiceHub
import app.log.LogFacade
import com.dorvarex.girgir.framework.svga.SVGAConfigStore
import com.dorvarex.girgir.framework.util.SvgaUtil
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.svgagift.SVGAManager
import com.lorranex.turnover.gift.bean.GiftInfo
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity

abstract class BaseSVGAGiftView(val mManager: SVGAManager?) {
    /**
     * Null until a subclass assigns it and again after release; playSvga refuses to play while it
     * is null.
     */
    var svgaImageView: SVGAImageView? = null
    open val tag = "BaseSVGAGiftView"

    /**
     * 播放结果回调
     */
    private var svgaPlayCallback: ((Int) -> Unit)? = { result ->
        LogFacade.info(tag, "svgaPlayCallback result = $result.")
        // 2 is also what svgaCallback reports once playback has finished
        if (result == -1 || result == 2) {
            // The config flag decides whether the finished video item is dropped from the view
            // before the next queued entry is requested.
            if (SVGAConfigStore.instance.clearVideoItem().get()) {
                svgaImageView?.setVideoItem(null)
            }
            mManager?.setIdle(true)
            mManager?.popQueue()
        }
    }

    /**
     * SVGA播放回调
     */
    private var svgaCallback: SVGACallback? = object : SVGACallback {
        override fun onPause() {
        }

        override fun onFinished() {
            LogFacade.info(tag, "svga play finished.")
            svgaPlayCallback?.invoke(2)
        }

        override fun onRepeat() {
        }

        override fun onStep(frame: Int, percentage: Double) {
        }

    }

    /**
     * Truncates to maxLength characters and appends an ellipsis, so "abcdefg" becomes "abcde..."
     * while a name of five or fewer characters is returned unchanged.
     */
    fun subNameString(text: String, maxLength: Int = 5): String {
        var name = text
        if (name.length > maxLength) {
            name = name.substring(0, maxLength) + "..."
        }
        return name
    }

    /**
     * 播放表白礼物
     */
    fun showConfessionGift(info: GiftInfo, senderUid: Long, recverUid: Long) {
        // The manager is marked busy before any lookup; if playSvga bails out it resets idle
        // itself.
        mManager?.setIdle(false)
        LogFacade.info(tag, "showConfessionGift with info = $info.")
        // A missing desc yields an empty URL, which playSvga treats as invalid and skips to the
        // next queued entry.
        val svgaUrl = info.desc?.optString("svga") ?: ""
        // Missing user info leaves names and avatars empty; empty names still render as blank
        // text, while empty avatars are not set at all.
        val senderInfo = ServiceHub.AxisServices.getService(IUserService::class.java)?.getUserInfo(senderUid)
        val senderNickName = senderInfo?.nickName ?: ""
        val senderAvatar = senderInfo?.avatarUrl ?: ""
        val recverInfo = ServiceHub.AxisServices.getService(IUserService::class.java)?.getUserInfo(recverUid)
        val receiverNickName = recverInfo?.nickName ?: ""
        val receiverAvatar = recverInfo?.avatarUrl ?: ""
        // autoPlay is passed as false and the decode callback starts the animation itself after
        // wrapping the entity with texts and images under the keys nick_1, nick_2, avator_1 and
        // avator_2.
        playSvga(svgaUrl,
                decodeCallback = { entity ->
                    val paint = TextPaint()
                    paint.textSize = 24f
                    paint.textAlign = Paint.Align.CENTER
                    paint.typeface = Typeface.DEFAULT_BOLD
                    val dyEntity = SVGADynamicEntity()
                    val drawable = SVGADrawable(entity, dyEntity)
                    dyEntity.setDynamicText(subNameString(senderNickName), paint, "nick_1")
                    dyEntity.setDynamicText(subNameString(receiverNickName), paint, "nick_2")
                    if (senderAvatar.isNotEmpty()) dyEntity.setDynamicImage(senderAvatar, "avator_1")
                    if (receiverAvatar.isNotEmpty()) dyEntity.setDynamicImage(receiverAvatar, "avator_2")
                    svgaImageView?.setImageDrawable(drawable)
                    svgaImageView?.setCallback(svgaCallback)
                    svgaImageView?.startAnimation()
                },
                autoPlay = false
        )

    }

    /**
     * Drops both callbacks and the view; afterwards playSvga always takes the invalid-data path
     * and the confession decode callback finds no view to draw on.
     */
    open fun release() {
        svgaPlayCallback = null
        svgaCallback = null
        svgaImageView = null
    }

    /**
     * useCache and autoPlay go straight to SvgaUtil; an empty url or a missing view abandons the
     * entry by marking idle and popping the queue.
     */
    fun playSvga(url: String, decodeCallback: ((SVGAVideoEntity) -> Unit)? = null, useCache: Boolean? = false, autoPlay: Boolean? = true) {
        if (TextUtils.isEmpty(url) || svgaImageView == null) {
            mManager?.setIdle(true)
            LogFacade.info(tag, "svga data invalid, pop queue.")
            mManager?.popQueue()
            return
        }
        try {
            if (SVGAConfigStore.instance.clearVideoItem().get()) {
                svgaImageView?.setVideoItem(null)
            }
            // svgaPlayCallback is handed over here, so its -1 or 2 result is what later releases
            // the manager.
            SvgaUtil.instance.playSvgaFromRemote(svgaImageView!!, url, svgaPlayCallback, decodeCallback, useCache, autoPlay)
        } catch (e: Exception) {
            LogFacade.errorWithCause(tag, "error", e)
            mManager?.setIdle(true)
            LogFacade.info(tag, "play svga failed, pop queue.")
            mManager?.popQueue()
        }
    }

    /**
     * Gift types 27 and 26 are the ones BigGiftView routes to showConfessionGift instead of its
     * own decode path.
     */
    fun isBigGiftType(giftType: Int): Boolean {
        return giftType == 27 || giftType == 26
    }

}
