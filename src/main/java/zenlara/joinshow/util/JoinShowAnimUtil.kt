/*
 * Helpers for family entry-show animations: they pick and attach a playback fragment for each show
 * type, link a fragment to its show through a key in its arguments, and handle SVGA duration,
 * size, color and sound. createFragment stores buildModeKey under "modeKey", and
 * findShowFromBundle reads that entry back and looks the show up in the queues. Both sides must
 * use the same entry name.
 */
package zenlara.joinshow.util

import android.graphics.Color
import android.media.SoundPool
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import app.log.LogFacade
import com.duowan.voice.family.protocol.FamilyCommonEnums
import com.duowan.voice.family.protocol.svc.FamilySvcPush
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.gift.ext.addChildFragment
import com.norvino.zenlara.joinshow.anim.FullMp4AnimPlayFragment
import com.norvino.zenlara.joinshow.anim.FullSVGAAnimPlayFragment
import com.norvino.zenlara.joinshow.anim.MixedAnimPlayFragment
import com.norvino.zenlara.joinshow.anim.NormalAnimPlayFragment
import com.norvino.zenlara.joinshow.anim.TopStripSVGAAnimPlayFragment
import com.norvino.zenlara.joinshow.anim.base.JoinShowAnimPlayFragment
import com.norvino.zenlara.joinshow.queue.JoinShowNormalAnimPlayQueue
import com.norvino.zenlara.joinshow.queue.JoinShowSpecialAnimPlayQueue
import com.lorranex.meta.privacy.fix.ReflectionFix
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import kotlin.math.max

/**
 * 根据入场动效类型创建播放 Fragment
 */
fun <A : JoinShowAnimPlayFragment>
        /**
         * Types not listed return null before any fragment is created, so the caller gets no
         * fragment for them.
         */
        FamilySvcPush.FamilyUserEntryShow.createFragment(): A? {
    val fragment = when (type) {
        FamilyCommonEnums.EntryShowType.EST_MP4 -> FullMp4AnimPlayFragment()
        FamilyCommonEnums.EntryShowType.EST_SVGA_MP4 -> MixedAnimPlayFragment()
        FamilyCommonEnums.EntryShowType.EST_SVGA -> FullSVGAAnimPlayFragment()
        FamilyCommonEnums.EntryShowType.EST_STRIP_SVGA -> TopStripSVGAAnimPlayFragment()
        FamilyCommonEnums.EntryShowType.EST_DEFAULT -> NormalAnimPlayFragment()

        else -> return null
    }
    fragment.arguments = Bundle().apply {
        putString("modeKey", buildModeKey())
    }
    return fragment as A
}

/**
 * Color.parseColor throws on null or bad input, and runCatching turns that into null, so the
 * result falls back to defaultColor and then to white.
 */
fun String?.parseColorOrDefault(defaultColor: Int? = null): Int {
    return runCatching {
        Color.parseColor(this)
    }.getOrNull() ?: defaultColor ?: Color.WHITE
}

/**
 * 从 bundle 中找到入场效果
 */
fun Bundle?.findShowFromBundle(): FamilySvcPush.FamilyUserEntryShow? {
    // The special queue is searched before the normal one, so a key found in both gives the
    // special entry.
    val showKey = this?.getString("modeKey") ?: return null
    return JoinShowSpecialAnimPlayQueue.getShowByKey(showKey)
        ?: JoinShowNormalAnimPlayQueue.getShowByKey(showKey)
}

fun SVGAVideoEntity?.getAnimDuration(): Long {
    // A null entity has no frames, so its duration is 0.
    if (this == null) return 0L
    // The first factor is at least 1, and 1000 / 弖() is integer division, e.g. frames=48 and 弖()=24
    // give 48*41=1968.
    val duration = (max(0, frames - 1) - 0 + 1) * (1000 / 弖()) / 1.0
    return duration.toLong()
}

fun SVGAVideoEntity.isStandardSize(): Boolean {
    // The sizes are cut to Int before comparing, so a width of 750.9 still matches 750.
    return videoSize.width.toInt() == 750 && videoSize.height.toInt() == 1624
}

fun <A : JoinShowAnimPlayFragment, B : FamilySvcPush.FamilyUserEntryShow>
        Fragment.attachAnimFragment(view: View, @IdRes viewStubId: Int, model: B): A? {
    // The stub's inflated view becomes the container that holds the new child fragment.
    val stub: ViewStub = view.findViewById(viewStubId)
    val stubInflate = stub.inflate()
    val fragment = this
        .addChildFragment(stubInflate.id, model.createFragment<JoinShowAnimPlayFragment>())
    return fragment as? A
}

fun stopVideoSound(video: SVGAVideoEntity?) {
    try {
        // The entity's soundPool field is read by reflection, and any exception is logged instead
        // of thrown.
        val valField = video?.let { SVGAVideoEntity::class.java.getDeclaredField("soundPool") }
        valField ?: return
        valField.isAccessible = true
        val fieldObj = ReflectionFix.fieldGet(valField, video)
        if (fieldObj is SoundPool) {
            // autoPause pauses every active stream in that pool.
            fieldObj.autoPause()
        }
    } catch (e: Exception) {
        LogFacade.errorWithCause("JoinShow.stopVideoInZenlaRa", "err:", e)
    }
}

fun Long.isCurrentUser(): Boolean {
    // The SDK uid is widened to Long before the comparison.
    val uid = ZenlaRaSdk.instance.uid
    return this == uid.toLong()
}

fun stopViewAnim(view: SVGAImageView?) {
    val animing = view?.drawable
    // Only an SVGADrawable carries a video entity, so other drawables leave sound untouched.
    if (animing is SVGADrawable) {
        val drawable = animing as? SVGADrawable
        val video = drawable?.架()
        stopVideoSound(video)
    }
}

fun Int.sizeOrDefault(): Float {
    // Zero becomes 14f, and every other value, negatives included, converts unchanged.
    return if (this == 0) 14f else this.toFloat()
}

fun FamilySvcPush.FamilyUserEntryShow.buildModeKey(): String {
    // A null basePush puts the text null in the key, for example 5_7_null.
    return "${entryShowId}_${userId}_${basePush?.timestamp}"
}
