/*
 * Shows a gift image flying onto a target view, then wobbling, shrinking and disappearing. Each
 * entry point adds a temporary ImageView to the given root ViewGroup and starts a Glide load. Once
 * the image is ready, it moves the view along a quadratic Bezier curve (BezierPointEvaluator) to
 * the target's centre and then calls playEndAnimation. playEndAnimation is the shared last step
 * and removes the view when it finishes; a failed load removes it straight away. showGift starts
 * from the screen centre and finds the receiver by tag, while flyGift starts from a given start
 * view.
 */
package com.dorvarex.girgir.framework.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import tv.athena.util.common.SizeUtils
import tv.athena.util.common.ScreenUtils

object GiftAnimationHelper {

    /**
     * The receiver is the view in rootView whose tag equals recieveUid (a boxed Long, so the tag
     * must be an equal Long); if none matches or giftUrl is null or empty, nothing is added.
     */
    fun showGift(rootView: ViewGroup, recieveUid: Long?, giftUrl: String?, withBazier: Boolean) {
        val view = rootView.findViewWithTag<View>(recieveUid)
        if (view != null && !TextUtils.isEmpty(giftUrl)) {
            val location = IntArray(2)
            val size = SizeUtils.dp2px(48f)
            view.getLocationInWindow(location)
            val position = Point()
            // position is the top-left corner of a 48dp square centred on the receiver, in window
            // coordinates; e.g. view x=100, width 200, size 144px gives 100 + (200 - 144) / 2 =
            // 128.
            position.x = location[0] + (view.width - size) / 2
            position.y = location[1] + (view.height - size) / 2
            val imageView = ImageView(view.context)
            imageView.scaleType = ImageView.ScaleType.MATRIX
            val params = ViewGroup.MarginLayoutParams(size, size)
            // The margins lay the image out at the screen centre, which is where the curved flight
            // begins.
            params.leftMargin = (ScreenUtils.getScreenWidth() - size) / 2
            params.topMargin = (ScreenUtils.getScreenHeight() - size) / 2
            rootView.addView(imageView, params)
            GlideUtilsKt.loadImage(
                imageView,
                giftUrl!!,
                DensityUtils.dp2px(48),
                DensityUtils.dp2px(48),
                listener = object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // If the activity is gone, no animation starts and the added view stays
                        // where it was laid out.
                        if (!GlideUtilsKt.isActivityDestroyed(imageView)) {
                            if (withBazier) {
                                // Fly from the screen centre to the receiver along a curve raised by the gift size
                                val controlPoint = Point()
                                // The control point sits horizontally halfway between the screen
                                // centre and the target, one image size above the centre, so the
                                // path bows upward; e.g. screen 1080x1920, position.x 128, size
                                // 144 gives (334, 816).
                                controlPoint.x =
                                    (ScreenUtils.getScreenWidth() / 2 + position.x) / 2
                                controlPoint.y =
                                    ScreenUtils.getScreenHeight() / 2 - size
                                val va = ValueAnimator.ofObject(
                                    BezierPointEvaluator(
                                        controlPoint
                                    ),
                                    Point(ScreenUtils.getScreenWidth() / 2, ScreenUtils.getScreenHeight() / 2),
                                    position
                                )
                                va.duration = 500
                                va.start()
                                va.addUpdateListener { valueAnimator ->
                                    val target = valueAnimator.animatedValue as Point
                                    // Each frame gets a new Point from the evaluator, and setting
                                    // x and y places the view absolutely inside its parent.
                                    imageView.x = target.x.toFloat()
                                    imageView.y = target.y.toFloat()
                                }
                                va.addListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        super.onAnimationEnd(animation)
                                        // The flight ends on position, so the end animation
                                        // continues from where the view already is.
                                        GiftAnimationHelper.playEndAnimation(
                                            rootView,
                                            imageView,
                                            position
                                        )
                                    }
                                })
                            } else {
                                // Without the curve, the view jumps from the screen centre to
                                // position when the end animation starts.
                                GiftAnimationHelper.playEndAnimation(
                                    rootView,
                                    imageView,
                                    position
                                )
                            }
                        }
                        // Returning false lets Glide still put the drawable into imageView itself.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // A failed load removes the empty view at once, since no animation will
                        // ever remove it.
                        rootView.removeView(imageView)
                        return false
                    }
                }
            )
        }
    }

    /**
     * Flies a 66dp gift from the centre of startView to the centre of endView; nothing happens for
     * a null or empty giftUrl.
     */
    fun flyGift(
        rootView: ViewGroup,
        startView: View,
        endView: View,
        giftUrl: String?
    ) {
        if (!TextUtils.isEmpty(giftUrl)) {
            val location = IntArray(2)
            val size = SizeUtils.dp2px(66f)
            endView.getLocationInWindow(location)
            val position = Point()
            position.x = location[0] + (endView.width - size) / 2
            position.y = location[1] + (endView.height - size) / 2
            val imageView = ImageView(endView.context)
            imageView.scaleType = ImageView.ScaleType.MATRIX
            val params = ViewGroup.MarginLayoutParams(size, size)
            // Unlike showGift, the image is laid out at the destination until the flight moves it.
            params.leftMargin = position.x
            params.topMargin = position.y
            rootView.addView(imageView, params)
            GlideUtilsKt.loadImage(
                imageView,
                giftUrl!!,
                size,
                size,
                listener = object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        if (!GlideUtilsKt.isActivityDestroyed(imageView)) {
                            // The start point is measured only when the image arrives, so it uses
                            // startView's position at that moment; these locals shadow the outer
                            // location and size.
                            val location = IntArray(2)
                            val size = SizeUtils.dp2px(66f)
                            startView.getLocationInWindow(location)
                            val firstPosition = Point()
                            firstPosition.x =
                                location[0] + (startView.width - size) / 2
                            firstPosition.y =
                                location[1] + (startView.height - size) / 2
                            val controlPoint = Point()
                            controlPoint.x = (firstPosition.x + position.x) / 2
                            // Control point: halfway across between start and end, one image size
                            // above the start.
                            controlPoint.y = firstPosition.y - size
                            val va = ValueAnimator.ofObject(
                                BezierPointEvaluator(controlPoint),
                                firstPosition,
                                position
                            )
                            va.duration = 500
                            va.start()
                            va.addUpdateListener { valueAnimator ->
                                val target = valueAnimator.animatedValue as Point
                                imageView.x = target.x.toFloat()
                                imageView.y = target.y.toFloat()
                            }
                            va.addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    GiftAnimationHelper.playEndAnimation(
                                        rootView,
                                        imageView,
                                        position
                                    )
                                }
                            })
                        } else {
                            // When the activity is destroyed the flight is skipped, but the end
                            // animation still runs and removes the view.
                            GiftAnimationHelper.playEndAnimation(
                                rootView,
                                imageView,
                                position
                            )
                        }

                        return false

                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // As in showGift, a failed load removes the view immediately.
                        rootView.removeView(imageView)
                        return false
                    }
                }
            )
        }
    }

    /**
     * The wobble rotates 12 to -12 to 0 degrees over 400 ms, and with repeatCount 1 it plays twice
     * (800 ms). Then scaleX and scaleY shrink together from 1 to 0.2 in 300 ms, about 1100 ms in
     * all. The set's LinearInterpolator is applied to every child animator.
     */
    fun playEndAnimation(rootView: ViewGroup, animView: View, endPosition: Point) {
        val set = AnimatorSet()
        val first = ObjectAnimator.ofFloat(animView, "rotation", 12f, -12f, 0f)
        first.duration = 400
        first.repeatCount = 1
        val animator_x = ObjectAnimator.ofFloat(animView, "scaleX", 1.0f, 0.2f)
        val animator_y = ObjectAnimator.ofFloat(animView, "scaleY", 1.0f, 0.2f)
        animator_x.duration = 300
        animator_y.duration = 300
        set.play(animator_x).with(animator_y).after(first)
        set.interpolator = LinearInterpolator()
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator?) {
                super.onAnimationEnd(animator)
                // This is the only place a successfully loaded gift view is removed, so every
                // successful path must end here.
                rootView.removeView(animView)
            }

            override fun onAnimationStart(animator: Animator?) {
                super.onAnimationStart(animator)
                // Snapping to endPosition at start makes the animation correct even when the view
                // was not flown there first.
                animView.x = endPosition.x.toFloat()
                animView.y = endPosition.y.toFloat()
            }
        })
        set.start()
    }

    // Quadratic Bezier curve between the start and end points, bent by the control point.
    class BezierPointEvaluator(@JvmField val controllPoint: Point) : TypeEvaluator<Point> {
        /**
         * B(t) = (1-t)²·start + 2t(1-t)·control + t²·end; at t = 0.5 with start (540, 960),
         * control (334, 816) and end x 128, x = 135 + 167 + 32 = 334. toInt truncates toward zero.
         */
        override fun evaluate(t: Float, startValue: Point, endValue: Point): Point {
            val x = (1 - t) * (1 - t) * startValue.x + 2 * t * (1 - t) * controllPoint.x + t * t * endValue.x
            val y = (1 - t) * (1 - t) * startValue.y + 2 * t * (1 - t) * controllPoint.y + t * t * endValue.y
            return Point(x.toInt(), y.toInt())
        }
    }
}
