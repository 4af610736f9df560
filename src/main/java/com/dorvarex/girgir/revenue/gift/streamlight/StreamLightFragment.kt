/*
 * Shows two stream-light item views and plays gift effects over them, all driven by a
 * StreamLightViewModel. onCreateView inflates a portrait or landscape layout chosen by the
 * landscape flag. onViewCreated then runs initView, which finds the views, applies the margin,
 * wires listeners and pools five hidden bomb ImageViews, and after that observeViewModel
 * subscribes to three LiveData streams. A gift broadcast flies the gift icon along a Bezier curve
 * to the receiver's tagged view. Entry and combo data are routed to slot 1 or 2 by pos. When an
 * item view reports a bomb, playEnterAnimation pulses its gift image and bombGift throws five
 * copies off-screen along random quadratic paths.
 */
package com.dorvarex.girgir.revenue.gift.streamlight

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.log.LogUtil
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.LayoutUtil
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.streamlight.bean.StreamLightCombo
import com.dorvarex.girgir.revenue.streamlight.bean.StreamLightEntry
import com.dorvarex.girgir.revenue.streamlight.widget.StreamLightItemView
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftBroInfo
import java.util.Random
import tv.athena.util.common.CoroutineLauncher
import tv.athena.util.common.SizeUtils

class StreamLightFragment : Fragment() {

    /**
     * Slot 1 and slot 2 match the pos values 1 and 2 used by the view model's entry, combo and
     * hide calls.
     */
    var lightView1: StreamLightItemView? = null
        private set
    var lightView2: StreamLightItemView? = null
        private set
    /**
     * Holds the five pooled bomb ImageViews from initBombViews, which flyBombView addresses by
     * child index 0 to 4.
     */
    var bombLayout: RelativeLayout? = null
        private set
    private var viewModel: StreamLightViewModel? = null
    /**
     * Selects the layout in onCreateView and decides which light view applyTopMargin moves.
     */
    private var landscape: Boolean = false
    /**
     * In pixels; applyTopMargin replaces it with the value from the fragment arguments.
     */
    private var topMargin: Int = SizeUtils.dp2px(290f)

    fun initView(view: View?) {
        lightView1 = view?.findViewById(R.id.slv_1)
        lightView2 = view?.findViewById(R.id.slv_2)
        // Must run after both light views are looked up, because it reads and rewrites their
        // layoutParams.
        applyTopMargin()
        bombLayout = view?.findViewById(R.id.rl_bombs);

        lightView1?.visibility = View.INVISIBLE
        lightView2?.visibility = View.INVISIBLE

        // Each hide listener passes its own slot number, so the view model can tell which light
        // finished hiding or began to hide.
        lightView1?.setHideListener(object : StreamLightItemView.OnHideListener {
            override fun onStreamHide() {
                viewModel?.hideLight(1, true)
                LogUtil.info("StreamLightFragment", "hide 1")
            }

            override fun onStreamStartHide() {
                viewModel?.startHideLight(1)
                LogUtil.info("StreamLightFragment", "start hide 1")
            }
        })

        lightView2?.setHideListener(object : StreamLightItemView.OnHideListener {
            override fun onStreamHide() {
                viewModel?.hideLight(2, true)
                LogUtil.info("StreamLightFragment", "hide 2")
            }

            override fun onStreamStartHide() {
                viewModel?.startHideLight(2)
                LogUtil.info("StreamLightFragment", "start hide 2")
            }
        })

        // Both slots share one burst routine; the ImageView passed in is the gift image that gets
        // pulsed and then copied.
        lightView1?.setBombListener(object :StreamLightItemView.OnBombListener{
            override fun onBomb(giftDrawable: ImageView?) {
                playEnterAnimation(giftDrawable)
            }
        })

        lightView2?.setBombListener(object :StreamLightItemView.OnBombListener{
            override fun onBomb(giftDrawable: ImageView?) {
                playEnterAnimation(giftDrawable)
            }
        })

        initBombViews()
    }

    private fun initBombViews() {
       // Exactly five children are created, matching indices 0 to 4 used in bombGift. Zero-size
       // params keep them from taking space until flyBombView sizes them.
       for(i in 0 until 5){
           var bombView = ImageView(context)
           bombView.visibility = View.GONE
           bombLayout?.addView(bombView, RelativeLayout.LayoutParams(0, 0))
       }
    }


    /**
     * Picks a value in [min, max]. Example: min 10, max 30 gives nextInt(30) in 0..29, then % 21
     * gives 0..20, then +10 gives 10..30.
     */
    private  fun randomInRange(min: Int, max: Int): Int {
        var max = max
        try {
            val r: Random = Random()
            // A reversed range is widened to min plus 50dp, so the call still yields a usable
            // value.
            if (max < min) {
                //保护
                max = min + SizeUtils.dp2px(50f)
            }
            return r.nextInt(max) % (max - min + 1) + min
        } catch (e: Exception) {
            LogUtil.error("StreamLightFragment", "getRandom error,min:$min,max:$max", e)
            // Random.nextInt throws on a non-positive bound, so a max of 0 ends up here and yields
            // 0.
            return 0
        }
    }

    /**
     * With a null parent, the root layout params from the XML are not applied against a container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return if (landscape) inflater.inflate(R.layout.layout_stream_light_component_land, null, false)
        else inflater.inflate(R.layout.layout_stream_light_component_por, null, false)
    }

    /**
     * Clears the hide callbacks so the item views stop calling into the view model once the
     * fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        lightView1?.setHideListener(null)
        lightView2?.setHideListener(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        // Observers are registered only after initView, so incoming data always finds the light
        // views already assigned.
        observeViewModel()
    }

    /**
     * Reads a "topMargin" argument in dp; a missing argument or 0 falls back to 290dp. Example:
     * 200 becomes dp2px(200f). Portrait applies it as lightView2's bottom margin, landscape as
     * lightView1's top margin.
     */
    private fun applyTopMargin() {
        val margin = arguments?.getInt("topMargin", 290) ?: 290
        topMargin = if (margin == 0) SizeUtils.dp2px(290f) else SizeUtils.dp2px(margin.toFloat())
        if (!landscape) {
            // Relies on the light view sitting inside a RelativeLayout.
            val params = lightView2?.layoutParams as RelativeLayout.LayoutParams
            params.bottomMargin = topMargin
            lightView2?.layoutParams = params
        } else {
            val params = lightView1?.layoutParams as RelativeLayout.LayoutParams
            params.topMargin = topMargin
            lightView1?.layoutParams = params
        }
    }

    /**
     * Hides every pooled bomb view and shrinks it to 0x0, so a new burst starts clean even if the
     * previous flights have not finished.
     */
    private fun resetBombViews() {
        bombLayout?.let { layout->
            val count = layout.childCount
            for(i in 0 until count){
                layout.getChildAt(i).apply {
                    visibility = View.GONE
                    val params = this.layoutParams as RelativeLayout.LayoutParams
                    params.height = 0
                    params.width = 0
                    this.layoutParams = params
                }
            }
        }
    }

    /**
     * The receiver is found by a view tag equal to the boxed uid. Nothing happens without the
     * decor view, a tagged view or a gift URL.
     */
    private fun startGiftAnimation(recieveUid: Long?, giftUrl: String?, withBazier: Boolean) {
        val decorView = activity?.window?.decorView ?: return
        val recieverView = decorView.findViewWithTag<View>(recieveUid)
        if (recieverView == null || TextUtils.isEmpty(giftUrl)) {
            return
        }
        val location = IntArray(2)
        val leastSize = SizeUtils.dp2px(48f)
        recieverView.getLocationInWindow(location)
        // Centres a 48dp square on the receiver. Example at density 1: a view at (100,500) sized
        // 80x80 gives (100+16, 500+16) = (116,516).
        val start = Point(location[0] + (recieverView.width - leastSize) / 2, location[1] + (recieverView.height - leastSize) / 2)
        val animView = ImageView(context)
        GlideUtilsKt.loadImage(animView, giftUrl!!, leastSize, leastSize)

        animView.scaleType = ImageView.ScaleType.MATRIX
        val rootView=(activity?.window?.decorView) as ViewGroup
        val params = ViewGroup.MarginLayoutParams(leastSize, leastSize)
        params.leftMargin = start.x
        params.topMargin = start.y
        // The icon is added to the decor view, so it can fly over every other view.
        // playGiftEndAnimation removes it.
        rootView.addView(animView, params)
        if (withBazier) {
            val end = Point(CoroutineLauncher.getScreenWidth()/2, CoroutineLauncher.getScreenHeight()/2)
            // The control point sits halfway across in x and one icon height above screen centre
            // in y, which bends the curve upward.
            val mid = Point((start.x+end.x)/2, (end.y - leastSize) )
            // Values run from end to start, so the icon travels from screen centre down to the
            // receiver.
            val anim = ValueAnimator.ofObject(BezierEvaluator(mid), end, start)
            anim.duration = 500
            anim.start()

            anim.addUpdateListener { valueAnimator ->
                val point = valueAnimator.animatedValue as Point
                animView.x = point.x.toFloat()
                animView.y = point.y.toFloat()
            }
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    playGiftEndAnimation(rootView, animView, start)
                }
            })
        } else {
            playGiftEndAnimation(rootView, animView, start)
        }
    }

    /**
     * The view model is scoped to this fragment, and observers are bound to viewLifecycleOwner, so
     * they detach when the view is destroyed.
     */
    private fun observeViewModel() {
        viewModel = ViewModelProviders.of(this)?.get(StreamLightViewModel::class.java)
        viewModel?.giftBroData()?.let {
            it.observe(viewLifecycleOwner, Observer<GiftBroInfo> { giftBroInfo ->
                giftBroInfo?.let {
                    // The icon URL is the prefix followed by the static icon name, and the icon
                    // always takes the curved flight.
                    startGiftAnimation(it.recveruid, String.format("%s%s", it.giftInfo?.urlPrefix, it.giftInfo?.staticIcon), true)
                }
            })
        }

        viewModel?.entryData()?.let {
            it.observe(viewLifecycleOwner, Observer<StreamLightEntry> { entry ->
                entry?.let {
                    // A pos other than 1 or 2 is ignored.
                    when (it.pos) {
                        1 -> lightView1?.setStreamLightData(entry)
                        2 -> lightView2?.setStreamLightData(entry)
                    }
                }
            })
        }

        viewModel?.comboData()?.let {
            it.observe(viewLifecycleOwner, Observer<StreamLightCombo> { combo ->
                combo?.let {
                    when (it.pos) {
                        1 -> lightView1?.playCombo(combo)
                        2 -> lightView2?.playCombo(combo)
                    }
                }
            })
        }

    }

    /**
     * Wobbles the icon 12 to -12 to 0 degrees over 400ms, played twice (800ms). It then shrinks to
     * 0.2 scale over 300ms and removes the icon from rootView at the end.
     */
    private fun playGiftEndAnimation(rootView: ViewGroup, animView: View, end: Point) {
        val firstAnim: ObjectAnimator = ObjectAnimator.ofFloat(animView, "rotation", 12.0f, -12.0f, 0.0f)
        firstAnim.duration = 400
        firstAnim.repeatCount = 1
        val scaleXAnim:ObjectAnimator  = ObjectAnimator.ofFloat(animView, "scaleX", 1.0f, 0.2f)
        val scaleYAnim = ObjectAnimator.ofFloat(animView, "scaleY", 1.0f, 0.2f)
        scaleXAnim.setDuration(300)
        scaleYAnim.setDuration(300)


        val set = AnimatorSet()
        // The scale pair starts only after the rotation has finished, including its repeat.
        set.play(scaleXAnim)?.with(scaleYAnim)?.after(firstAnim)
        set.interpolator = LinearInterpolator()
        set.start()


        set.addListener(object:AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                rootView.removeView(animView)
            }

            override fun onAnimationStart(animation: Animator?) {
              super.onAnimationStart(animation)
                // Pins the icon at the given point, which callers pass as the receiver's centred
                // position.
                animView.x = end.x.toFloat()
                animView.y = end.y.toFloat()
            }
        })

    }

    /**
     * Five flights from the same gift image: indices 0 to 2 curve toward one side (xReverse true),
     * 3 and 4 toward the other, each with its own size and duration.
     */
    private fun bombGift(context: ImageView?) {
        resetBombViews()

        flyBombView(0, context, SizeUtils.dp2px(48f), SizeUtils.dp2px(48f), true, 1000)
        flyBombView(1, context, SizeUtils.dp2px(46f), SizeUtils.dp2px(46f), true, 2000)
        flyBombView(2, context, SizeUtils.dp2px(40f), SizeUtils.dp2px(40f), true, 2500)
        flyBombView(3, context, SizeUtils.dp2px(48f), SizeUtils.dp2px(48f), false, 1000)
        flyBombView(4, context, SizeUtils.dp2px(45f), SizeUtils.dp2px(45f), false, 2000)

    }

    /**
     * Moves pooled child pos along a quadratic path from the gift image to below the screen,
     * fading, spinning and shrinking it as it goes. It returns early without a gift, context or
     * pooled view.
     */
    private fun flyBombView(pos: Int, gift: ImageView?, widthOrig: Int, heightOrig: Int, xReverse: Boolean, duration: Long) {
        if (gift == null) {
            return
        }
        if (context == null){
            LogUtil.info("StreamLightFragment", "bombGift fail context==null")
            return
        }
        var width = widthOrig
        var height = heightOrig

        val bombView = bombLayout?.getChildAt(pos) as ImageView?
        if (bombView == null){
            LogUtil.info("StreamLightFragment", "bombView == null")
            return
        }
        bombView?.apply {
            this.setImageDrawable(gift.drawable)
            this.visibility = View.VISIBLE
        }

        //默认是自身的中轴线，居中两侧随机飞出
        val bombViewLocationOrig = intArrayOf(0, 0)
        bombLayout?.getLocationInWindow(bombViewLocationOrig)
        val startLocation = intArrayOf(0, 0)
        gift.getLocationInWindow(startLocation)
        // The start is the gift's position relative to bombLayout, shifted half a width toward the
        // layout-direction end and half a height down.
        var x = startLocation[0] - bombViewLocationOrig[0]
        if (LayoutUtil.isRtlLayout()) {
            x -= width / 2
        } else {
            x += width / 2
        }
        val y = startLocation[1] - bombViewLocationOrig[1] + height / 2


        // Half the distance to the left side (maxRandomX1) and half the distance to the right side
        // (maxRandomX2) bound how far the curve may swing.
        val maxRandomX1 = x / 2
        val maxRandomX2 = (CoroutineLauncher.getScreenWidth() - x)/2
        var randomX1 = 0
        var randomX2 = 0
        var middleX = 0
        // Example, LTR, xReverse false, x=400: maxRandomX1=200, randomX1 in 0..200, say 50, gives
        // middleX = 400-(50+200) = 150.
        if (LayoutUtil.isRtlLayout()){
            if (xReverse){
                randomX1= randomInRange(0, maxRandomX2)
                middleX = x - (randomX1 + maxRandomX2)
            }else{
                randomX1 = randomInRange(0, maxRandomX1)
                middleX = x + randomX1 + maxRandomX1
            }
        }else{
            if (!xReverse) {
                randomX1 = randomInRange(0, maxRandomX1)
                middleX = x - (randomX1 + maxRandomX1)
            } else {
                randomX1 = randomInRange(0, maxRandomX2)
                middleX = x + randomX1 + maxRandomX2
            }
        }

        // Continuing the example: randomX2 in 50..200, say 100, gives leftOrRightX = 150-100 = 50.
        // randomX2 is at least randomX1, so the end lies further out than the control point.
        var leftOrRightX = x
        if (LayoutUtil.isRtlLayout()){
            if (xReverse){
                randomX2 = randomInRange(randomX1, maxRandomX2)
                leftOrRightX = middleX - randomX2
            }else{
                randomX2 = randomInRange(randomX1, maxRandomX1)
                leftOrRightX = middleX + randomX2
            }
        }else{
            if (!xReverse) {
                randomX2 = randomInRange(randomX1, maxRandomX1)
                leftOrRightX = middleX - randomX2
            } else {
                randomX2 = randomInRange(randomX1, maxRandomX2)
                leftOrRightX = middleX + randomX2
            }
        }


        // The end point is 10dp below the screen height, so the view leaves the visible area.
        val toLocation = intArrayOf(leftOrRightX, CoroutineLauncher.getScreenHeight() + SizeUtils.dp2px(10f))
        val toX = toLocation[0] - bombViewLocationOrig[0]
        val toY = toLocation[1] - bombViewLocationOrig[1]

        // Example: middleX 150, toX 50, y 600 gives |3| * 600 / 3 = 600.
        val middleY = Math.abs((middleX.toFloat() / toX.toFloat())) * y / 3


        val path = Path()
        path.moveTo(x.toFloat(), y.toFloat())
        path.quadTo(middleX.toFloat(), middleY.toFloat(), toX.toFloat(), toY.toFloat())
        LogUtil.info("StreamLightFragment", "path,startX:$x,startY:$y,middleX:$middleX,middleY:$middleY,toX:$toX,toY:$toY")
        val pathMeasure = PathMeasure(path, false)
        // Distance grows linearly from 0 to the path length over the flight's duration, and
        // getPosTan turns each distance into x,y.
        val animator = ValueAnimator.ofFloat(0f, pathMeasure.length)
        animator.duration = duration
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            val distance = it.animatedValue as Float
            val currentPosition = floatArrayOf(0f, 0f)
            // 获取当前点坐标封装到currentPosition
            pathMeasure.getPosTan(distance, currentPosition, null)


            bombView.x = currentPosition[0]
            bombView.y = currentPosition[1]
            // Opacity falls linearly to 0. Rotation makes one full turn, clockwise when xReverse
            // is true and counter-clockwise otherwise.
            bombView.alpha = 1 - distance / pathMeasure.length
            bombView.rotation = if (!xReverse) -1*(360 * (distance / pathMeasure.length)) else 360 * (distance / pathMeasure.length)
            var w = width * (1 - distance / pathMeasure.length)
            var h = height * (1 - distance / pathMeasure.length)

            // Size shrinks in step with progress but never drops below 20dp on either side.
            if (w < SizeUtils.dp2px(20f)){
                w = SizeUtils.dp2px(20f).toFloat()
            }

            if (h < SizeUtils.dp2px(20f)){
                h = SizeUtils.dp2px(20f).toFloat()
            }

            val params = bombView.layoutParams
            params.width = w.toInt()
            params.height = h.toInt()
            bombView.layoutParams = params
        }

        animator.start()
    }

    /**
     * Waits for the next global layout pass, then removes the listener so the pulse runs once. It
     * scales 0.5 to 1.5 over 300ms, starts the burst, then settles back to 1.0 in 100ms.
     */
    private fun playEnterAnimation(bombView: ImageView?) {
        bombView ?: return
        bombView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                bombView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val set = AnimatorSet()
                val scalex = ObjectAnimator.ofFloat(bombView, "scaleX", 0.5f, 1.0f, 1.5f)
                val scaley = ObjectAnimator.ofFloat(bombView, "scaleY", 0.5f, 1.0f, 1.5f)
                set.play(scalex)?.with(scaley)
                set.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        bombGift(bombView)
                        val set = AnimatorSet()
                        val scalex = ObjectAnimator.ofFloat(bombView, "scaleX", 1.5f, 1.0f)
                        val scaley = ObjectAnimator.ofFloat(bombView, "scaleY", 1.5f, 1.0f)
                        set.play(scalex)?.with(scaley)
                        set.setDuration(100)
                        set.start()

                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }

                })
                set.duration = 300

                set.start()
            }

        })
    }

    /**
     * Quadratic Bezier (1-t)^2·P0 + 2t(1-t)·C + t^2·P1, truncated to int. Example: t=0.5, P0
     * (0,0), C (100,0), P1 (200,200) gives (100,50).
     */
    class BezierEvaluator(private val controllPoint: Point) : TypeEvaluator<Point> {
        override fun evaluate(fraction: Float, startValue: Point, endValue: Point): Point {
            val leftFraction: Float = 1 - fraction
            val point: Point = Point()
            point.x = (leftFraction * leftFraction * startValue.x + 2 * fraction * leftFraction * controllPoint.x + fraction * fraction * endValue.x).toInt()
            point.y = (leftFraction * leftFraction * startValue.y + 2 * fraction * leftFraction * controllPoint.y + fraction * fraction * endValue.y).toInt()
            return point
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
