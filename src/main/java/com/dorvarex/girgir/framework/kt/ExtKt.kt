/*
 * Gathers Android helper extensions and two shared coroutine scopes. Context helpers climb
 * ContextWrapper.baseContext chains to an Activity, FragmentActivity or LifecycleOwner, and
 * findViewScope tries the view's fragment before its activity. switchMap pairs each source value
 * with a target LiveData, which switchSource swaps through a shared Ref. playSvgaAndResume
 * suspends on parseSvgaAsset, plays on the main thread and then resumes the caller's continuation.
 */
package com.dorvarex.girgir.framework.kt

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.lifecycleScope
import app.crash.TryCatchUtils
import log.LogUtil
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ContextValidator
import com.dorvarex.girgir.framework.util.orFalse
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONArray
import tv.athena.service.api.ConnectStatus

/**
 * Created on first use, so AppManager.getAppContext() must already return a context when the first
 * SVGA asset is parsed.
 */
private val svgaParser by lazy { SVGAParser(AppManager.getAppContext()) }

/**
 * SupervisorJob stops one failed child from cancelling its siblings; nothing here ever cancels
 * this scope.
 */
val scope by lazy {
    CoroutineScope(Dispatchers.IO + SupervisorJob())
}
val mainScope by lazy {
    CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
}

/**
 * Returns null instead of letting FragmentManager.findFragment throw when the view belongs to no
 * fragment.
 */
fun View.findSupportFragment(): Fragment? {
    try {
        return FragmentManager.findFragment<Fragment>(this)
    } catch (t: Exception) {
        return null
    }
}

fun Context?.findActivity(): Activity? {
    if (this == null) {
        return null
    }
    // Recurses through baseContext until it reaches an Activity; a context that is not a
    // ContextWrapper ends the search with null.
    if (this is ContextWrapper) {
        return if (this is Activity) {
            this
        } else this.baseContext.findActivity()
    }
    return null
}

/**
 * 检测此页面是否存在打电话等电话相关的动作
 */
fun isPhoneInUse(context: Context): Boolean {
    var inUse = false
    TryCatchUtils.tryCatch({
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Ringing and off-hook both count as in use.
        inUse = telephony.callState != TelephonyManager.CALL_STATE_IDLE
    })
    LogUtil.info("isPhoneInUse", "isPhoneInUse() inUse: $inUse")
    return inUse
}

/**
 * Returns the first element that matches, or null when the array is null, nothing matches or any
 * step throws; for example, [1,5,8] with it > 4 yields 5.
 */
fun JSONArray?.firstMatch(predicate: (Any) -> Boolean): Any? {
    val index = kotlin.runCatching {
        val size = this?.length() ?: 0
        var tempIndex = -1
        for (i in 0 until size) {
            if (predicate(this!![i]).apply { if (this) tempIndex = i }) {
                break
            }
        }
        tempIndex
    }.getOrElse { -1 }
    return if (index >= 0) this?.get(index) else null
}

fun Context.findLifecycleOwner(): LifecycleOwner? {
    var context: Context = this
    // Caps the walk at 20 unwraps; reaching a context that is not a wrapper before finding an
    // owner returns null.
    var deep = 20
    while (deep-- > 0 && context !is LifecycleOwner) {
        context = (context as? ContextWrapper)?.baseContext ?: return null
    }
    return if (context is LifecycleOwner) context else null
}

fun Activity?.isActivityValid(): Boolean {
    return ContextValidator.isActivityAlive(this)
}

/**
 * Emits a fresh pair made of the dynamic value that chose the target and the target's latest
 * value.
 */
private inline fun <Dynamic, Target> MediatorLiveData<Pair<Dynamic, Target>>.setCombinedValue(
    dynamic: Dynamic,
    target: Target
) {
    "22222:$target".logD()
    value = Pair(dynamic, target)
}

private inline fun <Dynamic, Target> MediatorLiveData<Pair<Dynamic, Target>>.switchSource(
    lastSource: Ref.ObjectRef<LiveData<Target>?>,
    targetSource: (dynamic: Dynamic) -> LiveData<Target>,
    dynamic: Dynamic
) {
    // Removing the previous target first keeps its later emissions from pairing with the new
    // dynamic value, and it lets the same LiveData be added again.
    lastSource.element?.let {
        "remove last:${it}".logD()
        this@switchSource.removeSource(it)
    }
    val newSource = dynamic?.let(targetSource)
    // Only a null dynamic gives no target; the result is then set to null until the source emits
    // again.
    if (newSource == null) {
        value = null
        lastSource.element = null
    } else {
        addSource(newSource) {
            setCombinedValue(dynamic, it)
        }
        lastSource.element = newSource
    }
}

/**
 * MediatorLiveData,当source发生变化时，依据新的[Dynamic]去[targetSource]注册监听，
 * [targetSource]的派发结果通过[Pair]返回。
 *
 * @param targetSource 依据[Dynamic]返回另一个liveData
 * @return [MediatorLiveData] 当[Dynamic]和[Target]任一发生变化时，都会分发一个[Pair<Dynamic,Target>]
 */
fun <Dynamic, Target> LiveData<Dynamic>.switchMap(
    targetSource: (dynamic: Dynamic) -> LiveData<Target>
): LiveData<Pair<Dynamic, Target>> {
    val result = MediatorLiveData<Pair<Dynamic, Target>>()
    val lastSource = Ref.ObjectRef<LiveData<Target>?>()
    // A source change alone emits nothing; pairs appear only once the new target delivers a value.
    result.addSource(this) { dynamic ->
        result.switchSource(lastSource, targetSource, dynamic)
    }
    return result
}

fun String?.concatWith(target: String): String {
    // Puts target before the receiver, so "b".concatWith("a") gives "ab".
    return target + this
}

val ConnectStatus.isBinded: Boolean
    get() = this == ConnectStatus.BINDED

/**
 * Null or "" gives target; any other string, even one of spaces, is kept.
 */
fun String?.defaultIfEmpty(target: String) = if (TextUtils.isEmpty(this)) target else this!!

fun View?.findActivityOrNull(): Activity? = this?.context.findActivity().takeIf { ContextValidator.isActivityAlive(it) }

/**
 * For example, sid 100 with shortId 7 gives 7, and shortId 0 falls back to 100.
 */
inline fun firstNonZeroId(sid: Long, shortId: Long): Long = if (shortId != 0L) shortId else sid

/**
 * Null, "", "12a" and values outside the Int range all give -1.
 */
inline fun String?.parseIntOrMinusOne(): Int = kotlin.runCatching { this!!.toInt() }.getOrElse { -1 }

/**
 * [SVGAParser.decodeFromAssets]是callback回调式的，这里按照挂起函数的调用方式再封装一个suspendCoroutine的格式。
 * */
private suspend fun parseSvgaAsset(assetsName: String): SVGAVideoEntity? = suspendCancellableCoroutine {
    svgaParser.decodeFromAssets(assetsName, object : SVGAParser.ParseCompletion {
        override fun onComplete(videoItem: SVGAVideoEntity) {
            // Success resumes with the entity and onError resumes with null, so a decode failure
            // never throws to the caller.
            it.resume(videoItem, null)
        }

        override fun onError() {
            it.resume(null, null)
        }
    })
}

/**
 * 解析assets中的svga，并在[view]仍附着在窗口上时播放。
 * 无论成功与否都会恢复当前的[CancellableContinuation]，失败时打印日志。
 * */
suspend fun CancellableContinuation<Unit>.playSvgaAndResume(
    assetsName: String,
    view: SVGAImageView?
) {
    // resume runs whether parsing or playback failed, so the receiver must not have been resumed
    // already, or resume throws.
    runCatching {
        parseSvgaAsset(assetsName).also {
            withContext(Dispatchers.Main.immediate) {
                // The view may have left the window while parsing was suspended; playback is
                // skipped in that case.
                if (view?.isAttachedToWindow.orFalse()) {
                    view?.setVideoItem(it)
                    view?.startAnimation()
                }
            }
        }
    }.also {
        resume(Unit, null)
    }.onFailure {
        LogUtil.errorMessage("Ext", "playSvga failed:$it")
    }
}

fun View.findFragmentActivity(): FragmentActivity? {
    var context = this.context
    while (context is ContextWrapper) {
        if (context is FragmentActivity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

fun View.findViewScope(): LifecycleCoroutineScope? {
    // The fragment's scope takes precedence, so launched work ends with the fragment's lifecycle
    // rather than only the activity's.
    val findFragment = findSupportFragment()?.lifecycleScope
    return findFragment ?: findFragmentActivity()?.lifecycleScope
}
