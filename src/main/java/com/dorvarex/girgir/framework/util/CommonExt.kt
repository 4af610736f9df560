/*
 * Top-level Kotlin helpers, compiled into one class named CommonExt for Java callers. They cover
 * defaults for nullable numbers and flags, dp to pixel conversion, view visibility and margins,
 * network checks, opening links and coroutine flows that tick on a timer. Many functions are
 * aliases that each call one core function. The @JvmName annotations give Java distinct names
 * where Kotlin overloads or extension properties would otherwise clash.
 */
@file:JvmName("CommonExt")

package com.dorvarex.girgir.framework.util

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.time.DurationUnit
import kotlin.time.toDuration

// ---- null-safe values ----

@get:JvmName("isTrueValue")
val Boolean?.isTrue: Boolean
    get() = this == true

fun Boolean?.isTrue(): Boolean = this == true

@JvmName("isTrueOf")
fun isTrue(value: Boolean?): Boolean = value == true

fun Boolean?.orFalse(): Boolean = this ?: false

fun Int?.orZero(): Int = this ?: 0

fun Int?.nonNullInt(): Int = this ?: 0

fun Long?.nonNullLong(): Long = this ?: 0L

/** A missing value reads as -1. */
fun Long?.valueOrDefault(): Long = this ?: -1L

/** A missing value reads as -1. */
fun Int?.valueOrDefault(): Int = this ?: -1

fun String?.equalsOptionalCase(other: String?, ignoreCase: Boolean): Boolean =
    StringUtil2.equalsOptionalCase(this, other, ignoreCase)


// ---- sizes ----

private val density: Float
    get() = Resources.getSystem().displayMetrics.density

/**
 * Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.75, 10 dp is 27.5 +
 * 0.5 = 28 px. The density comes from the system resources, not the app context.
 */
fun dp(value: Int): Int = (value * density + 0.5f).toInt()

fun dpToPx(value: Int): Int = dp(value)

fun dp2px(value: Int): Int = dp(value)

val Int.dp: Int
    get() = dp(this)

@get:JvmName("floatDp")
val Float.dp: Int
    get() = (this * density + 0.5f).toInt()

@JvmName("dpOf")
fun Int.dp(): Int = dp(this)

@JvmName("dpToPxOf")
fun Int.dpToPx(): Int = dp(this)

@JvmName("dp2pxOf")
fun Int.dp2px(): Int = dp(this)

fun Int.dip2px(): Int = dp(this)

fun Int.toPx(): Int = dp(this)

val Int.dpSize: Int
    get() = dp(this)

/** The size of dimension resource [resId] in pixels. */
fun dimenToPx(resId: Int): Int = getResources().getDimensionPixelSize(resId)

fun getResources(): Resources = AppContextHolder.getAppContext().resources

// ---- views ----

@JvmName("showView")
fun View?.show() {
    this?.visibility = View.VISIBLE
}

@JvmName("hideView")
fun View?.hide() {
    this?.visibility = View.GONE
}

fun show(view: View?) = view.show()

fun hide(view: View?) = view.hide()

fun View?.visible() = show()

fun View?.gone() = hide()

fun View?.setVisible() = show()

fun View?.setGone() = hide()

@JvmName("showViewAlias")
fun View?.showView() = show()

@JvmName("hideViewAlias")
fun View?.hideView() = hide()

fun View?.invisibleView() {
    this?.visibility = View.INVISIBLE
}

/** Hides this view and, when it is the only child, its parent too. */
fun View?.goneWithParent() {
    if (this == null) return
    visibility = View.GONE
    val parent = parent as? ViewGroup ?: return
    // Hides the parent only when this view is its single child, so siblings stay visible; a parent
    // that is not a ViewGroup is left alone.
    if (parent.childCount == 1) parent.visibility = View.GONE
}

fun View?.setTopMarginPx(topMargin: Int) = ViewLayoutUtils.setTopMarginPx(this, topMargin.toFloat())

fun View?.setBottomMargin(bottomMargin: Float) = ViewLayoutUtils.setBottomMargin(this, bottomMargin)

fun View?.setMarginStart(marginStart: Int) = ViewLayoutUtils.setMarginStart(this, marginStart.toFloat())

fun View?.setMarginEnd(marginEnd: Int) = ViewLayoutUtils.setMarginEnd(this, marginEnd.toFloat())

fun View?.setMargins(left: Int, top: Int, right: Int, bottom: Int) =
    ViewLayoutUtils.setMargins(this, left, top, right, bottom)

fun View?.setSize(width: Int, height: Int) = ViewLayoutUtils.setSize(this, width, height)

fun View?.setLayoutSize(width: Int, height: Int) = ViewLayoutUtils.setSize(this, width, height)

fun TextView.setBold() {
    typeface = Typeface.defaultFromStyle(Typeface.BOLD)
}

/** Lets the links and clickable spans of this text be tapped. */
fun TextView?.enableLinkClick() {
    this?.movementMethod = LinkMovementMethod.getInstance()
}

// ---- network ----

fun isNetworkAvailable(): Boolean {
    // Without a context or a connectivity service, the network counts as down.
    val cm = AppContextHolder.getContext()
        ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    // activeNetworkInfo is deprecated from API 29 but still reports whether the default network is
    // connected.
    @Suppress("DEPRECATION")
    return cm.activeNetworkInfo?.isConnected == true
}

fun isNetworkConnected(): Boolean = isNetworkAvailable()

fun isNetAvailable(): Boolean = isNetworkAvailable()

fun hasNet(): Boolean = isNetworkAvailable()

// ---- toasts and links ----

fun showToastRes(resId: Int) = ToastUtil2.show(resId)

/** Opens [uri] with the app that handles it. */
fun openUri(context: Context, uri: Uri?) {
    if (uri == null) return
    try {
        // NEW_TASK lets a non-activity context, such as the application, start the activity; when
        // no app handles the uri, the exception is logged instead of thrown.
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Exception) {
        Log.e("CommonExt", "openUri $uri failed: $e")
    }
}

fun launchUri(context: Context, uri: String?) {
    // Null or empty strings are ignored; others are URL-decoded before parsing, so an encoded
    // "%3A" becomes ":" first.
    if (!uri.isNullOrEmpty()) openUri(context, Uri.parse(Uri.decode(uri)))
}

// ---- timers ----

/** Emits 0, 1, 2, … once per [period], the first after one period. */
fun intervalFlow(period: Long, unit: DurationUnit): Flow<Long> = flow {
    var tick = 0L
    while (true) {
        // Waits before each emit, so the first value 0 comes one period after collection starts;
        // the loop ends only when the collector is cancelled.
        delay(period.toDuration(unit))
        emit(tick++)
    }
}

/** Emits 0, 1, 2, … once per [period], the first at once. */
fun tickerFlow(period: Long, unit: DurationUnit): Flow<Long> = flow {
    var tick = 0L
    while (true) {
        // Emits before waiting, so 0 arrives immediately and 1 after one period.
        emit(tick++)
        delay(period.toDuration(unit))
    }
}

/** Emits once, after [time]. */
fun timerFlow(time: Long, unit: DurationUnit): Flow<Unit> = flow {
    // delay suspends rather than blocks, and cancelling the collector before the time passes means
    // nothing is emitted.
    delay(time.toDuration(unit))
    emit(Unit)
}
/**
 * Long counterpart of Int?.orZero.
 */
fun Long?.orZero(): Long = this ?: 0L
