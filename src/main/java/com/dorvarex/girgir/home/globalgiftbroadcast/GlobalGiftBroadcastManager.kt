/*
 * Shows full-width gift banners, played from SVGA animations, over whichever activity is on top.
 * Events arrive through commonBroadcastEvent, or through serviceUnicastEvent, which re-wraps a
 * PushMessage. handleSvgaBroadcast parses the payload, checks the activity against per-type rules
 * and swaps avatars for privacy. attachToActivity then moves the single shared container into that
 * activity, and animateIn slides it in. setupShowTimer schedules animationOut, whose end callback
 * detaches the container and replays events that were queued while a banner showed. container,
 * currentBroadcast and lastShowTime are shared across these steps, and each resume re-attaches the
 * current banner to the resumed activity.
 */
package com.dorvarex.girgir.home.globalgiftbroadcast

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import axis.ServiceHub
import app.crash.TryCatchUtils
import log.LogUtil
import auth.UserSession
import com.girgir.proto.nano.FindYouBroadcast
import com.dorvarex.girgir.framework.glide.IImageCallBack
import com.dorvarex.girgir.framework.glide.imageLoader
import com.dorvarex.girgir.framework.glide.loadBitmap
import com.dorvarex.girgir.framework.svga.SVGAInit
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.DispatcherUtil
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.timerFlow
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.R
import com.dorvarex.girgir.revenue.api.broadcast.IBroadcastFinder
import com.dorvarex.girgir.schemalaunch.IUriService
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.SVGASprite
import com.opensource.svgaplayer.SVGADynamicEntity
import com.yy.hiidostatis.defs.obj.Property
import kotlin.time.DurationUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import event.PushMessage
import event.RevenueBroadcastEvent
import java.lang.ref.WeakReference
import java.net.URL
import java.util.Collections
import java.util.LinkedList

class GlobalGiftBroadcastManager : Application.ActivityLifecycleCallbacks {
    companion object {
        val TAG: String = GlobalGiftBroadcastManager::class.java.simpleName
    }

    /**
     * A single SVGA view for type 1 banners, created from the application context on first use;
     * each type 1 banner replaces the previous drawable on this same view.
     */
    private val mGlobalGiftSvgaView: SVGAImageView by lazy {
        SVGAImageView(AppContextHolder.getAppContext()!!)
    }

    /**
     * Template for type 2 banners, inflated once and reused. Its SVGA view is set to the screen
     * width. Its sender, receiver and content TextViews get fixed sizes, margins and pixel text
     * sizes here, before BroadcastSvgaCallback looks them up by id and fills them.
     */
    private val mGlobalSvgaView: View by lazy {
        val container = LayoutInflater.from(AppContextHolder.getAppContext()).inflate(R.layout.home_global_broadcast_svga_conatiner, null)
        //缩放svga view，宽度取屏幕宽度，高度保持375:90
        container.findViewById<SVGAImageView>(R.id.global_broadcast_svga_view).apply {
            (layoutParams as ConstraintLayout.LayoutParams).let {
                it.width = getScreenWidthPx()
                it.height = toScreenPx(90)
                layoutParams = it
            }
        }
        container.findViewById<TextView>(R.id.sender_name).apply {
            (layoutParams as ConstraintLayout.LayoutParams).let {
                it.width = toScreenPx(36)
                it.height = toScreenPx(12)
                it.leftMargin = scaleDoubleToScreen(20.7)
                it.topMargin = scaleDoubleToScreen(57.5)
                layoutParams = it
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFloatToScreen(8).toFloat())
        }
        container.findViewById<TextView>(R.id.receiver_name).apply {
            (layoutParams as ConstraintLayout.LayoutParams).let {
                it.width = toScreenPx(36)
                it.height = toScreenPx(12)
                it.leftMargin = toScreenPx(35)
                layoutParams = it
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFloatToScreen(8).toFloat())
        }
        container.findViewById<TextView>(R.id.global_broadcast_content).apply {
            (layoutParams as ConstraintLayout.LayoutParams).let {
                it.width = toScreenPx(170)
                it.height = toScreenPx(36)
                it.leftMargin = toScreenPx(16)
                it.topMargin = toScreenPx(27)
                layoutParams = it
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFloatToScreen(13).toFloat())
        }
        container
    }

    /**
     * 显示区域
     */
    private val allowedActivities = arrayListOf(
        "MainActivity",
        "ChatActivity",
        "VideoChatActivity",
        "DynamicDetailActivity",
    )

    /**
     * Maps an activity's simple class name to the visibleRange values a type 1 banner may have
     * there; for example, ChatActivity accepts 0, 1 and 3. Names absent from the map never get
     * type 1 banners.
     */
    private val activityAreaMap = HashMap<String, Array<Int>>()

    /**
     * The one banner container, moved between activities by attachToActivity. It starts hidden.
     * Being visible and having a parent is what commonBroadcastEvent treats as a banner on screen.
     */
    private val container: ViewGroup = FrameLayout(AppContextHolder.getAppContext()!!).apply { isVisible = false }
    /**
     * Events that arrived while a banner showed, kept in arrival order and drained from the front
     * by animationOut; the synchronized wrapper makes each add and remove take the list's lock.
     */
    private val broadcastQueue = Collections.synchronizedList(LinkedList<RevenueBroadcastEvent>())


    /**
     * The last broadcast that passed canShowOn, stored after the privacy swap; recoverGiftShow
     * re-attaches it on resume.
     */
    private var currentBroadcast : FindYouBroadcast.SVGABroadcast?= null


    private var showJob: Job? = null
    /**
     * Set to the current time by animateIn and reset to 0 when the exit animation ends, so a
     * nonzero value means a banner was started and not yet removed.
     */
    private var lastShowTime = 0L

    /**
     * LiveRoomActivity, ProfileActivity and RelationShipActivity appear here but not in
     * allowedActivities, so they can show type 1 banners only.
     */
    init {
        activityAreaMap["MainActivity"] = arrayOf(0)
        activityAreaMap["ChatActivity"] = arrayOf(0, 1, 3)
        activityAreaMap["VideoChatActivity"] = arrayOf(0, 2)
        activityAreaMap["LiveRoomActivity"] = arrayOf(0, 2, 3)
        activityAreaMap["DynamicDetailActivity"] = arrayOf(0)
        activityAreaMap["ProfileActivity"] = arrayOf(0)
        activityAreaMap["RelationShipActivity"] = arrayOf(0)
        Sly.register(this)

        //所有Activity切到前台的回调
        AppContextHolder.getAppContext().let {
            // If the app context is not an Application, no lifecycle callbacks are registered and
            // recoverGiftShow never runs.
            if (it is Application) {
                it.registerActivityLifecycleCallbacks(this)
            }
        }
    }

    /**
     * Queues only when the last slide-in began under 7 s ago and the container is still visible
     * and attached. Example: a banner started at t=10000 ms. An event at t=14000 gives a delta of
     * 4000 and is queued. One at t=18000 gives 8000 and is handled at once, even over a banner
     * that is still showing.
     */
    @MessageBinding()
    fun commonBroadcastEvent(event: RevenueBroadcastEvent) {
        if (event.type == "girgirNotice" && event.subType == "svagBroadcast") {
            val delta = System.currentTimeMillis() - lastShowTime
            LogUtil.info(TAG, "svgaBroadcastEvent delta:$delta")
            if (delta < 7000L && container.visibility == View.VISIBLE && container.parent != null) {
                LogUtil.info(TAG, "global gift broadcast view is showing, add to the queue.")
                broadcastQueue.add(event)
                return
            }
            handleSvgaBroadcast(event)
        }
    }

    /**
     * Accepts a PushMessage carrying the banner markers and re-wraps its timestamp and payload,
     * with two zero fields, into a RevenueBroadcastEvent, so it goes through the same queuing
     * check.
     */
    @MessageBinding()
    fun serviceUnicastEvent(event: PushMessage) {
        if (event.subType == "girgirNotice"&&event.type=="svagBroadcast") {
            LogUtil.info(TAG, "serviceUnicastEvent redirect")
            commonBroadcastEvent(RevenueBroadcastEvent(event.timestamp, 0,0,event.subType,event.type,event.payload))
        }
    }

     /**
      * Type 2 path. Once attachToActivity accepts the activity, the container's children are
      * replaced by the shared template at a height of 117 dp. The animation at svgaUrl is decoded
      * into it and the container slides in. A null activity does nothing.
      */
     fun showSvgaBroadcast(broadcast: FindYouBroadcast.SVGABroadcast, activity: Activity?) {
        if (activity != null) {
            LogUtil.info(TAG, "handleGlobalGiftSvgaShow $activity")
            if (!attachToActivity(activity, broadcast)) return
            container.apply {
                removeAllViews()
                addView(
                    getContainerView(),
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(117)),
                )
            }
            // The decoded result goes to BroadcastSvgaCallback, so the slide-in below starts
            // without waiting for it.
            SVGAParser(activity).decodeFromURL(
                URL(broadcast.svgaUrl),
                BroadcastSvgaCallback(container, broadcast),
            )
            animateIn()
            ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent(
                "50001",
                "0001",
            )
        }
    }

    /**
     * Returns false when the activity has no decor view or its broadcast finder rejects the type.
     * Otherwise it re-parents the shared container there and returns true.
     */
    fun attachToActivity(targetActivity: Activity?, data: FindYouBroadcast.SVGABroadcast): Boolean {
        val topActivity = targetActivity
        var targetContainer: ViewGroup? = topActivity?.window?.decorView as FrameLayout?

        LogUtil.info(TAG, "show on top activity $topActivity. content parent view ${container.parent}. new decor view ${targetContainer}")
        if (targetContainer == null) {
            LogUtil.info(TAG, "attach window decor view is null.")
            return false
        }

        //该Activity有定义自己的container，且该动画不在支持的范围里，则不显示
        val viewById = topActivity?.findViewById<ViewGroup>(com.dorvarex.girgir.home.R.id.framework_id_broadcast_container)
        // A view with id framework_id_broadcast_container that implements IBroadcastFinder can
        // veto types and supply its own parent. Without one, supported is null rather than false,
        // so the banner goes onto the decor view.
        val filter = viewById as? IBroadcastFinder
        val supported = filter?.filter()?.type()?.contains(data.broadcastType)
        if (supported == false) {
            LogUtil.info(TAG, "activity不支持此类型的横幅:${data.showRange} $topActivity")
            return false
        }
        targetContainer = filter?.container() ?: targetContainer

        //在指定Container里找到了IBroadcastFinder，包含支持的贴片类型，直接添加至指定的Container.
        container.setOnClickListener {
            handleBroadcastClick(data,this,topActivity, it)
        }
        //default 横幅窗口
        (container.parent as? ViewGroup)?.removeView(container)
        targetContainer.addView(container, createLayoutParams())
        return true
    }

    /**
     * Type 1 path. It works like showSvgaBroadcast but uses the shared gift SVGA view, the
     * animation at realSvgaUrl and GlobalGiftTask to fill it.
     */
    fun showRealSvgaBroadcast(broadcast: FindYouBroadcast.SVGABroadcast, activity: Activity?) {
        LogUtil.info(TAG, "handleGlobalGiftSvgaShow $activity")
        if (activity != null) {
            if (!attachToActivity(activity, broadcast)) return
            container.apply {
                removeAllViews()
                addView(
                    getGiftSvgaView(),
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(117)),
                )
            }
            SVGAParser(activity).decodeFromURL(URL(broadcast.realSvgaUrl), GlobalGiftTask(getGiftSvgaView(), broadcast))
            animateIn()

            ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent(
                "50001",
                "0001",
            )
        }
    }

    /**
     * Parses the protobuf payload and checks the top activity with canShowOn. It then stores the
     * broadcast, swaps avatars for privacy and shows it by type. Any exception, such as an
     * unparsable payload or a malformed URL, is logged and the event is dropped.
     */
    fun handleSvgaBroadcast(svgaBroadcastEvent: RevenueBroadcastEvent) {
        LogUtil.info(TAG, "handleSvgaBroadcast")
        try {
            val broadcast = FindYouBroadcast.SVGABroadcast.parseFrom(svgaBroadcastEvent.payload)
            val topActivity = AppManager.getNotDestroyedTopActivity()
            LogUtil.info(TAG, "svgaBroadcastEvent $currentBroadcast \n ${topActivity?.javaClass?.simpleName}")
            if (!canShowOn(topActivity, broadcast)) {
                LogUtil.info(TAG, "svgaBroadcastEvent not show")
                return
            }
            currentBroadcast = broadcast

            //横幅中的隐私项处理
            val currentUid = UserSession.getUid()
            // The swap applies only to viewers who are neither the real sender nor the real
            // receiver; those two see the avatars unchanged.
            if (currentBroadcast?.realSendUid != currentUid && currentBroadcast?.realReceiverUid != currentUid) {
                // The defaults differ. The giver is replaced only if a flag says true, while the
                // receiver is replaced unless a non-empty flag says otherwise. String.toBoolean
                // makes only "true", in any case, true.
                var giverPrivacySwitch = false
                var receiverPrivacySwitch = true
                currentBroadcast?.newText?.toList()?.forEach {
                    if (it.key == "giveGiftUserPrivacySwitch" && !TextUtils.isEmpty(it.value)) {
                        giverPrivacySwitch = it.value.toBoolean()
                    } else if (it.key == "recvGiftUserPrivacySwitch" && !TextUtils.isEmpty(it.value)) {
                        receiverPrivacySwitch = it.value.toBoolean()
                    }
                }
                LogUtil.info(TAG, "global gift broadcast privacy switch. giverPrivacySwitch $giverPrivacySwitch, receiverPrivacySwitch $receiverPrivacySwitch.")

                currentBroadcast?.newImage?.let { list ->
                    var giverRobotAvatar = list.firstOrNull { it.key=="robotSenderAvatar" && it.value.isNotBlank() }
                    var receiverRobotAvatar = list.firstOrNull { it.key=="robotReceiverAvatar" && it.value.isNotBlank() }
                    var giverAvatar = list.firstOrNull { it.key=="senderAvatar" && it.value.isNotBlank() }
                    var receiverAvatar = list.firstOrNull { it.key=="receiverAvatar" && it.value.isNotBlank() }
                    // All four avatar entries must be present and non-blank, or nothing is
                    // swapped.
                    if (giverRobotAvatar != null && receiverRobotAvatar != null && giverAvatar != null && receiverAvatar != null) {
                        // The entry object inside newImage is changed in place, so GlobalGiftTask
                        // later loads the robot URL under the real avatar's key.
                        if (receiverPrivacySwitch) receiverAvatar.value = receiverRobotAvatar!!.value
                        if (giverPrivacySwitch) giverAvatar.value = giverRobotAvatar!!.value
                        LogUtil.info(TAG, "broadcastData robot")
                    }
                }
            }

            val svgaBroadcast = currentBroadcast
            if (svgaBroadcast?.broadcastType == 1) {
                val liveRoomActivity = checkLiveRoomActivity(topActivity?.javaClass?.simpleName ?: "")
                when (liveRoomActivity) {
                    1 -> {
                        val hiido = ServiceHub.AxisServices.getService(IHiido::class.java)
                        hiido?.sendEvent("58055", "0001")
                    }
                    else -> {

                    }
                }

                showRealSvgaBroadcast(svgaBroadcast, topActivity)



                // While lastShowTime is still 0, for example because attachToActivity returned
                // false, no timer is set.
                if (lastShowTime != 0L) setupShowTimer()

            }else{
                // Other types act only when showRange is 0. Within that, only type 2 is displayed,
                // but the exit timer is set up for any type.
                if(svgaBroadcast?.showRange == 0){
                    if(svgaBroadcast?.broadcastType == 2){
                        showSvgaBroadcast(svgaBroadcast,topActivity)
                    }
                    setupShowTimer()
                }
            }
        } catch (e: Exception) {
            LogUtil.error(TAG, "parse svgaBroadcastEvent error", e)
        }

    }

    /**
     * Slides the container right by one screen width over 1.5 s. At the end it is detached, hidden
     * and made unclickable, lastShowTime is reset, and queued events are replayed.
     */
    fun animationOut() {
        val outAnimator = ObjectAnimator.ofFloat(container, "translationX", 0f, ScreenUtils.getWidth() * 1f)
        outAnimator.duration = 1500L
        outAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                LogUtil.info(TAG, "animationOut")
                (container.parent as? ViewGroup)?.let {
                    it.removeView(container)
                }
                container.isVisible = false
                container.setOnClickListener(null)
                lastShowTime = 0L
                //尝试展示另一条SvgaBroadcast
                TryCatchUtils.tryCatch({
                    // lastShowTime is the stop signal: animateIn sets it, while an event dropped
                    // by canShowOn, attachToActivity or a parse error leaves it at 0.
                    while (broadcastQueue.isNotEmpty() && lastShowTime == 0L) {
                        LogUtil.info(TAG, "animationOut svgaBroadcastQueue not empty ${broadcastQueue.size}")
                        // Queued events are taken until one is shown; the rest wait for that banner's
                        // own exit. Each goes straight to handleSvgaBroadcast, skipping the queuing
                        // check, and any failure is swallowed.
                        val broadcast = broadcastQueue[0]
                        broadcastQueue.removeAt(0)
                        handleSvgaBroadcast(broadcast)
                    }
                }, {})
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        container.post { outAnimator.start() }
    }

    /**
     * Full width, 117 dp tall, pinned to the top with a margin of 11% of the screen height; a 2000
     * px tall screen gives a 220 px margin.
     */
    internal fun createLayoutParams(): FrameLayout.LayoutParams {
        val topMarginEx = 0.11.toDouble() * ScreenUtils.getHeight()
        val height = ScreenUtils.dip2px(117)
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height)
        layoutParams.gravity = Gravity.TOP
        layoutParams.topMargin = topMarginEx.toInt()
        return layoutParams
    }

    /**
     * Cancels the job stored by the previous call and starts a 4500 ms timerFlow whose emissions
     * call animationOut. showJob is assigned inside the launched coroutine, not before launch
     * returns.
     */
    fun setupShowTimer() {
        LogUtil.info(TAG, "set up a new show timer.")
        showJob?.cancel()
        GlobalScope.launch(DispatcherUtil.getDispatcher()) {
            showJob = timerFlow(4500L, DurationUnit.MILLISECONDS).flowOn(DispatcherUtil.getDispatcher()).onEach {
                animationOut()
            }.flowOn(Dispatchers.Main).launchIn(this)
        }
    }

    /**
     * 主界面横幅的恢复展示
     */
    fun recoverGiftShow(activity: Activity) {
        // Runs on every resume. While the container is visible, it re-attaches currentBroadcast to
        // the resumed activity and decodes its animation again. The callbacks skip playback if
        // their view is still animating. Type 1 is re-checked with canShowOn; type 2 passes only
        // through attachToActivity's finder filter.
        LogUtil.info(TAG, "recoverGlobalGiftShow $activity")
        if (container.visibility == View.VISIBLE) {
            currentBroadcast.takeIf { it != null }?.let { data ->
                if (data.broadcastType == 1 && canShowOn(activity, data)) {
                    attachToActivity(activity,data)
                    SVGAParser(activity).decodeFromURL(URL(data.realSvgaUrl), GlobalGiftTask(getGiftSvgaView(), data))
                    container.isVisible = true
                } else if (data.broadcastType == 2) {
                    attachToActivity(activity,data)
                    SVGAParser(activity).decodeFromURL(URL(data.svgaUrl), BroadcastSvgaCallback(container, data))
                    container.isVisible = true
                }
            }
        }
    }

    /**
     * Slides the container in from one screen width to the left over 1.5 s and makes it visible
     * when the animation starts.
     */
    fun animateIn() {
        val inAnimator = ObjectAnimator.ofFloat(container, "translationX", ScreenUtils.getWidth() * -1f, 0f)
        inAnimator.duration = 1500
        inAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                LogUtil.info(TAG, "animationIn")
                container.isVisible = true
            }
        })
        // Recorded at call time, before the posted animator runs, so the 7 s window in
        // commonBroadcastEvent counts from here.
        lastShowTime = System.currentTimeMillis()
        container.post { inAnimator.start() }
    }

    /**
     * Opens a non-null skipUrl through IUriService. Inside LiveRoomActivity it also reports
     * resolveUrlType of that URL. Any Throwable from either step is swallowed.
     */
    private fun handleBroadcastClick(data: FindYouBroadcast.SVGABroadcast, handler: GlobalGiftBroadcastManager, topActivity: Activity?, it: View) {
        data.skipUrl?.let {
            try {
                ServiceHub.AxisServices.getService(IUriService::class.java)?.handlerUriDefaults(it)
                when(handler.checkLiveRoomActivity(topActivity?.javaClass?.simpleName?:"")){
                    1-> ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("58055", "0002",Property().apply { putString(
                        "key1",resolveUrlType(it)) })
                    else->{}
                }
            } catch (err: Throwable) {
            }
        }
    }

    fun resolveUrlType(url:String):String{

        return when{
            url.startsWith("http")->"1"
            url.startsWith("girgir://entranceRoom")->"2"
            else->"3"
        }
    }

    fun checkLiveRoomActivity(activity:String) =
          if(activity == "LiveRoomActivity") 1 else 0

    fun getContainerView(): View {
        return mGlobalSvgaView
    }

    fun getGiftSvgaView(): SVGAImageView {
        return mGlobalGiftSvgaView
    }

    /**
     * Type 1 needs the simple name in activityAreaMap with visibleRange in its list, so
     * ChatActivity passes with visibleRange 3 and fails with 2. Other types need only the name in
     * allowedActivities. A null activity becomes the empty name and fails both.
     */
    fun canShowOn(activity: Activity?, tmp: FindYouBroadcast.SVGABroadcast): Boolean {
        val activityName = activity?.let { tmp -> tmp.javaClass.simpleName } ?: ""
        if (tmp.broadcastType == 1) {
            return activityAreaMap[activityName]?.contains(tmp.visibleRange)?: return false
        } else {
            val inArea = allowedActivities.contains(activityName)
            LogUtil.info(GlobalGiftBroadcastManager.TAG, "$activityName in area $inArea. show area = $allowedActivities")
            return inArea
        }
    }


    override fun onActivityPaused(activity: Activity) {
    }

    /**
     * The only callback with a body; it lets a visible banner follow the user to the newly resumed
     * activity.
     */
    override fun onActivityResumed(activity: Activity) {
        //并营过程中，需要判断activity，进行一次恢复动画或横幅
        recoverGiftShow(activity)
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    /**
     * Fills the type 2 template once its SVGA file decodes. It builds a dynamic entity with names,
     * content and avatars, then starts playback. The container is held weakly, so if it is
     * collected every step does nothing.
     */
    class BroadcastSvgaCallback(container: ViewGroup, val broadcastData: FindYouBroadcast.SVGABroadcast) : SVGAParser.ParseCompletion {
        private val containerRef = WeakReference(container)
        private val nameTextPaint = TextPaint()
        private val contentTextPaint = TextPaint()

        init {
            nameTextPaint.color = Color.WHITE
            nameTextPaint.textAlign = Paint.Align.CENTER
            nameTextPaint.textSize = ScreenUtils.dip2px(5).toFloat()

            contentTextPaint.color = Color.WHITE
            contentTextPaint.textAlign = Paint.Align.CENTER
            contentTextPaint.textSize = ScreenUtils.dip2px(8).toFloat()
        }

        override fun onComplete(videoItem: SVGAVideoEntity) {
            containerRef.get()?.let {
                val svgaView = it.findViewById<SVGAImageView>(com.dorvarex.girgir.home.R.id.global_broadcast_svga_view)
                // A decode that finishes while the view is already playing, as after
                // recoverGiftShow, leaves the running animation untouched.
                if (BooleanUtils.isTrue(svgaView?.isAnimating)) {
                    return
                }
                LogUtil.info(TAG, "play svga ${videoItem.frames}")
                val svgaDrawable = com.opensource.svgaplayer.SVGADynamicEntity().let { dynamicItem ->
                    setupTextData(dynamicItem,broadcastData)
                    com.opensource.svgaplayer.SVGADrawable(videoItem, dynamicItem)
                }
                svgaView?.let { view ->
                    view.setImageDrawable(svgaDrawable)
                    view.startAnimation()
                }

            }
        }


        /**
         * Reads the text entries, not newText, as JSON user objects and content. Viewers whose uid
         * matches the real sender or receiver see the real users; everyone else sees giveGiftUser
         * and receiveGiftUser. Names go to the TextViews, and avatars go to the SVGA keys
         * userhead1_1 and userhead2_1.
         */
        fun setupTextData(u6e: SVGADynamicEntity, broadcast: FindYouBroadcast.SVGABroadcast) {
            var realSenderUserObj: JSONObject? = null
            var realReceiverUserObj: JSONObject? = null

            var botSenderUserObj: JSONObject? = null
            var botReceiverUserObj: JSONObject? = null
            var giverPrivacySwitch = true
            var receiverPrivacySwitch = true
            var broadcastContent = ""
            broadcast.text.toList().forEach {
                when (it.key) {
                    "realGiveGiftUser" -> {
                        if (!TextUtils.isEmpty(it.value)) {
                            // JSONObject throws JSONException on malformed text, which leaves this
                            // method before any view is filled.
                            realSenderUserObj = JSONObject(it.value)
                        }
                    }
                    "realReceiveGiftUser" -> {
                        if (!TextUtils.isEmpty(it.value)) {
                            realReceiverUserObj = JSONObject(it.value)
                        }
                    }
                    "giveGiftUser" -> {
                        if (!TextUtils.isEmpty(it.value)) {
                            botSenderUserObj = JSONObject(it.value)
                        }
                    }
                    "receiveGiftUser" -> {
                        if (!TextUtils.isEmpty(it.value)) {
                            botReceiverUserObj = JSONObject(it.value)
                        }
                    }
                    "giveGiftUserPrivacySwitch" -> {
                        giverPrivacySwitch = it.value.toBoolean()
                    }
                    "recvGiftUserPrivacySwitch" -> {
                        receiverPrivacySwitch = it.value.toBoolean()
                    }
                    "broadcastConent" -> {
                        broadcastContent = it.value
                    }
                }
            }

            LogUtil.info(TAG, "setupSvgaData with realSenderUserObj = $realSenderUserObj, realReceiverUserObj = $realReceiverUserObj , botSenderUserObj = $botSenderUserObj, botReceiverUserObj = $botReceiverUserObj.")
            containerRef.get()?.let {
                // optLong returns 0 when the uid key is absent; a missing object gives null.
                var realSenderUid = realSenderUserObj?.optLong("uid")
                var realReceiverUid = realReceiverUserObj?.optLong("uid")
                val currentUid = UserSession.getUid()
                val avatarSize = toScreenPx(48)
                val sendView = it.findViewById<TextView>(com.dorvarex.girgir.home.R.id.sender_name)
                val receiveView = it.findViewById<TextView>(com.dorvarex.girgir.home.R.id.receiver_name)
                val contentView = it.findViewById<TextView>(com.dorvarex.girgir.home.R.id.global_broadcast_content)
                // The content view is found only while the type 2 template is in the container;
                // with the type 1 view there, nothing is filled.
                if (it.childCount > 0 && contentView != null) {
                    //直接显示broadcastContent
                    contentView.text = broadcastContent
                    //参与的通告，直接显示真实数据
                    if (realSenderUid == currentUid || realReceiverUid == currentUid) {
                        //sender
                        val senderAvatarUrl = realSenderUserObj?.optString("avatarUrl") ?: ""
                        val senderNickName = realSenderUserObj?.optString("nickName") ?: ""
                        if (!TextUtils.isEmpty(senderAvatarUrl)) {
                            loadAvatar(avatarSize, avatarSize, senderAvatarUrl, "userhead1_1", u6e)
                        }
                        if (!TextUtils.isEmpty(senderNickName)) {
                            sendView.text = senderNickName
                        }

                        //receiver
                        val receiverAvatarUrl = realReceiverUserObj?.optString("avatarUrl") ?: ""
                        val receiverNickName = realReceiverUserObj?.optString("nickName") ?: ""
                        if (!TextUtils.isEmpty(receiverAvatarUrl)) {
                            loadAvatar(avatarSize, avatarSize, receiverAvatarUrl, "userhead2_1", u6e)
                        }
                        if (!TextUtils.isEmpty(receiverNickName)) {
                            receiveView.text = receiverNickName
                        }
                    } else {
                        //sender
                        val senderAvatarUrl = botSenderUserObj?.optString("avatarUrl") ?: ""
                        val senderNickName = botSenderUserObj?.optString("nickName") ?: ""
                        if (!TextUtils.isEmpty(senderAvatarUrl)) {
                            loadAvatar(avatarSize, avatarSize, senderAvatarUrl, "userhead1_1", u6e)
                        }
                        if (!TextUtils.isEmpty(senderNickName)) {
                            sendView.text = senderNickName
                        }

                        //receiver
                        val receiverAvatarUrl = botReceiverUserObj?.optString("avatarUrl") ?: ""
                        val receiverNickName = botReceiverUserObj?.optString("nickName") ?: ""
                        if (!TextUtils.isEmpty(receiverAvatarUrl)) {
                            loadAvatar(avatarSize, avatarSize, receiverAvatarUrl, "userhead2_1", u6e)
                        }
                        if (!TextUtils.isEmpty(receiverNickName)) {
                            receiveView.text = receiverNickName
                        }
                    }

                } else {
                    LogUtil.info(TAG, "sweet kiss content view is null, ignored")
                }
            }
        }

        /**
         * Loads url at width by height with the container's context, then sets a round copy as the
         * dynamic image for the key. The result arrives in the callback, possibly after the
         * drawable was built; a failed load leaves the key unset.
         */
        fun loadAvatar(width: Int, height: Int, url: String, vaporKey: String, dynamicItem: SVGADynamicEntity) {
            containerRef.get()?.let {
                it.let { context ->
                    imageLoader.loadBitmap(context.context, url, width, height, object : IImageCallBack<Bitmap?> {
                        override fun onLoadFailed() {

                        }

                        override fun onLoadSucceeded(resource: Bitmap?) {
                            if (resource != null) {
                                dynamicItem.setDynamicImage(toRoundBitmap(resource, width), vaporKey)
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {

                        }

                    })
                }
            }
        }

        /**
         * Scales bmp to a radius-by-radius square and keeps only its inscribed circle. For radius
         * 144 the circle has centre (72, 72) and radius 72, and the corners end up transparent.
         */
        fun toRoundBitmap(bmp: Bitmap, radius: Int): Bitmap {
            val scaleBmp = Bitmap.createScaledBitmap(bmp, radius, radius, false)
            val output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val paint = Paint()
            val srcRect = Rect(0, 0, radius, radius)
            paint.isAntiAlias = true
            paint.isFilterBitmap = true
            paint.isDither = true
            canvas.drawARGB(0, 0, 0, 0)
            paint.color = Color.parseColor("#BAB399")
            canvas.drawCircle(radius / 2f, radius / 2f, radius / 2f, paint)
            // SRC_IN keeps the bitmap's colour only where the circle was drawn, so the circle's
            // own colour never shows and only its opaque alpha matters.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(scaleBmp, srcRect, srcRect, paint)
            return output
        }

        override fun onError() {
        }
    }


    /**
     * Plays the type 1 gift view once its file decodes. It runs one loop, fits the height to the
     * video's aspect ratio and fills images and texts from newImage and newText. The view is held
     * weakly.
     */
    class GlobalGiftTask(svgaImageView: SVGAImageView, val broadcastData: FindYouBroadcast.SVGABroadcast) : SVGAParser.ParseCompletion {

        private val viewRef = WeakReference(svgaImageView)

        override fun onComplete(videoItem: SVGAVideoEntity) {
            viewRef.get()?.let {
                if (BooleanUtils.isTrue(it.isAnimating)) {
                    return
                }
                LogUtil.info(TAG, "play svga ${videoItem.frames}")
                it.loops = 1
                // Keeps the video's aspect ratio at the view's current width. A 750×180 video in a
                // 1080 px wide view gives 180 × 1080 / 750 = 259 px.
                val adaptiveHeight = (videoItem.videoSize.height * it.width / videoItem.videoSize.width).toInt()
                val layoutParams = it.layoutParams
                layoutParams.height = adaptiveHeight
                it.layoutParams = layoutParams
                val dynamicItem = SVGADynamicEntity()
                setupSvgaData(videoItem, dynamicItem, broadcastData)
                val svgaDrawable = com.opensource.svgaplayer.SVGADrawable(videoItem, dynamicItem)
                it.setImageDrawable(svgaDrawable)
                it.startAnimation()
            }
        }

        /**
         * Sets each newImage entry as an image URL with resize parameters appended. Each newText
         * entry becomes centred text with its own size, colour and a layout provider from
         * SVGAInit.
         */
        fun setupSvgaData(videoItemEntity: SVGAVideoEntity, dynamicItemEntity: SVGADynamicEntity, broadcast: FindYouBroadcast.SVGABroadcast) {
            broadcast.newImage.forEach {
                var url = it.value
                if (it.roundCorner) {
                    // Round images take height and radius from the sprite's bounds. A width of 120
                    // gives 120 + 60 = 180, halved to 90, so h_180 and r_90. A key with no bounds
                    // gives 0, and the fallback of 100 yields h_200 and r_100.
                    val bound = videoItemEntity.getImageBounds(it.key)
                    var width = bound?.width() ?: 0
                    width += width / 2
                    width = if (width == 0) 100 else width / 2
                    url += "?x-oss-process=image/resize,h_${width * 2}/rounded-corners,r_${width}/format,webp"
                } else {
                    // Other images are limited to 150 px in height unless the URL already carries
                    // its own x-oss-process parameters.
                    if (!url.contains("x-oss-process")) {
                        url += "?x-oss-process=image/resize,h_150,m_lfit/format,webp"
                    }
                }
                LogUtil.info(TAG, "setupSvgaData:${it.key} $url")
                dynamicItemEntity.setDynamicImage(url, it.key)
            }
            val metrics = viewRef.get()!!.context.resources.displayMetrics
            broadcast.newText.forEach {
                val textPaint = TextPaint()
                // A size of 0 or less falls back to 15 sp. The value is converted with the view's
                // display metrics, so 15 sp at density 3 with the default font scale becomes 45
                // px.
                val fontSize = when {
                    it.size > 0 -> it.size.toFloat()
                    else -> 15f
                }
                val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize, metrics)
                textPaint.textSize = px
                textPaint.textAlign = Paint.Align.CENTER
                // An empty colour string keeps the paint's default colour. A malformed one throws
                // IllegalArgumentException and aborts the rest of the setup.
                if (!TextUtils.isEmpty(it.color)) textPaint.color = Color.parseColor(it.color)
                val value = it.value
                // value and px are captured, so each provider lays out its own entry's text at its
                // own size.
                dynamicItemEntity.setTextLayoutProviders(hashMapOf(it.key to { svgaItem: SVGASprite ->
                    SVGAInit.getTextLayoutProvider().invoke(svgaItem, px, value)
                }))
                dynamicItemEntity.setDynamicText(value, textPaint, it.key)
            }
        }


        /**
         * Decode failures are ignored, and the container is still slid in and out by the manager.
         */
        override fun onError() {

        }

    }


}
