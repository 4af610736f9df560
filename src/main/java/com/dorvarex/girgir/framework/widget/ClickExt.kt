@file:JvmName("ClickExt")

package com.dorvarex.girgir.framework.widget

import android.view.View

/* Extension forms of ClickUtils.setOnClick: repeated taps within its interval are dropped. */

fun View?.onClick(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun View?.setOnClick(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun View?.click(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun View?.clicks(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun View?.onSingleClick(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun View?.singleClick(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun View?.safeClick(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun View?.onClickSafe(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun View?.throttleClick(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun View?.setThrottleClickListener(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun View?.setOnClickAction(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun View?.setClickListener(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun View?.clickListener(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun View?.bindClickListener(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun View?.clickWithTrigger(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun View?.clickWithOpt(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun View?.clickWithLimit(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun View?.clickWithEffect(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun View?.bind(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

fun View?.bindClick(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

infix fun View?.bindClickInMillis(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)

@Suppress("FunctionName")
fun View?.VClick(action: (View) -> Unit) = ClickUtils.setOnClick(this, ClickUtils.INTERVAL_MS, action)
