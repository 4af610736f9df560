/*
 * Manages a single overlay window, shown over other apps, for IM messages, video or audio call
 * invites and quick video matches, all built from a FloatWindowParam. IM messages enter through
 * disposeIMMessage, which uses one CountDownTask in two phases: the "mTimerShowTag" phase keeps a
 * window visible, then the "mTimerIntervalTag" phase blocks new IM windows. A message that arrives
 * during either phase waits in pendingParam and is shown when the interval ends. Call and match
 * windows skip this throttle and stop the timer. Tapping a window hides it and calls setTopApp to
 * bring the app's task back to the front.
 */
package com.dorvarex.girgir.commonresource.util

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import axis.ServiceHub
import com.dorvarex.girgir.commonresource.R
import com.dorvarex.girgir.commonresource.bean.FloatWindowIMShowConfig
import com.dorvarex.girgir.commonresource.bean.FloatWindowParam
import com.dorvarex.girgir.commonresource.bean.FloatWindowType
import com.dorvarex.girgir.commonresource.bean.IMFloatWindowParam
import com.dorvarex.girgir.commonresource.bean.QuickVideoMatchFloatWindowParam
import com.dorvarex.girgir.commonresource.bean.VideoAudioFloatWindowParam
import com.dorvarex.girgir.commonresource.widget.VideoMatchNotifyView
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.loadHeadImage
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.CountDownTask
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.widget.click
import com.dorvarex.girgir.framework.widget.image.RoundCornerImageView
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.schemalaunch.IUriService
import com.dorvarex.girgir.teenager.api.ITeenagerService
import com.yy.hiidostatis.defs.obj.Property
import com.yy.simpleui.floatwindow.PermissionUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.log.LogFacade

/**
 * The singleton keeps a View and a WindowManager alive, so the lint warning is suppressed; the
 * views are inflated from the application context, not from an Activity.
 */
@SuppressLint("StaticFieldLeak")
object FloatWindowParamManager : CountDownTask.Callback {
    // 最近一次显示的悬浮窗类型
    private var floatWindowType: FloatWindowType? = null
    // 待显示的IM消息
    private var pendingParam: FloatWindowParam? = null
    // 会话显示的倒计时Task
    private var countDownTask: CountDownTask? = null
    // 当前的悬浮窗view
    private var floatView: View? = null
    /**
     * Captured in showFloatView and reused by hideFloatView and by the drag listeners, which take
     * it with !!, so every view builder must run after it is assigned.
     */
    private var windowManager: WindowManager? = null

    /**
     * Set only by setTopApp for VIDEO and AUDIO windows and cleared by reset; readable from
     * outside but writable only here.
     */
    var topAppMoving = false
        private set

    /**
     * At most one re-front loop exists, because each setTopApp call cancels the previous job
     * before it launches a new one.
     */
    private var moveJob: Job? = null

    /**
     * 任务结束回调，@param tag 为任务的标记
     */
    override fun countDownFinish(tag: String?) {
        // Example with defaults: IM A is shown at 0 s and B arrives at 2 s, so B is pending; at 6
        // s A hides and a 30 s interval starts; at 36 s B is shown for 6 s.
        LogFacade.info("FloatWindowParamManager", "countDownFinish  $tag mIMFloatWindowParam $pendingParam")
        if ("mTimerShowTag" == tag) {
            // hideFloatView starts the interval phase itself, because the view is still non-null
            // when it is called here.
            hideFloatView()
        } else if ("mTimerIntervalTag" == tag) {
            // Only the newest pending message survives, because disposeIMMessage overwrites the
            // single slot.
            pendingParam?.apply {
                showFloatView(this)
                pendingParam = null
                // The existing task is reused for the next show phase; if cancelTimer has nulled
                // it, the message is shown but no hide timer starts.
                countDownTask?.setRemainingCount(getShowTime())
                        ?.setTag("mTimerShowTag")
                        ?.start()
            }
        }
    }

    /**
     * 倒计时中回调，
     * @param taskTag 为任务的标记
     */
    override fun countDown(millisUntilFinished: Int, taskTag: String?) {

    }

    /**
     * 任务开始回调，@param tag 为任务的标记
     */
    override fun countDownStart(tag: String?) {
    }

    private fun setTopApp(context: Context, floatWindowParam: FloatWindowParam) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE)
        if (activityManager is ActivityManager) {
            try {
                // Scans up to 100 running tasks and picks the first one whose top activity belongs
                // to this app's package; it returns quietly if none is found.
                val taskList: List<ActivityManager.RunningTaskInfo> = activityManager.getRunningTasks(100)
                val info = taskList.firstOrNull {
                    it.topActivity?.packageName == context.packageName
                } ?: return
                LogFacade.info("FloatWindowParamManager", (floatWindowParam.floatWindowType == FloatWindowType.IM).toString())
                // MOVE_TASK_WITH_HOME puts the home screen behind the task, so pressing back from
                // it returns home.
                activityManager.moveTaskToFront(info.id, ActivityManager.MOVE_TASK_WITH_HOME)
                moveJob?.cancel()
                // The move is repeated three more times at 1200 ms steps on the main thread, and
                // only while AppManager.isLogEnabled holds; otherwise the job cancels itself.
                moveJob = GlobalScope.launch(Dispatchers.Main) {
                    repeat(3) {
                        delay(1200)
                        LogFacade.info("FloatWindowParamManager", "moveTaskToFront ${AppManager.isLogEnabled}")
                        if (AppManager.isLogEnabled) {
                            activityManager.moveTaskToFront(info.id, ActivityManager.MOVE_TASK_WITH_HOME)
                        } else {
                            moveJob?.cancel()
                        }
                    }
                }
                // After the task is in front, an IM window opens its skiplink through IUriService,
                // while call windows only raise the topAppMoving flag.
                when (floatWindowParam.floatWindowType) {
                    FloatWindowType.IM -> {
                        val iUriService = ServiceHub.AxisServices.getService(IUriService::class.java)
                                ?: return
                        iUriService.handlerUri((floatWindowParam as IMFloatWindowParam).skiplink, false, null, true)
                    }
                    FloatWindowType.VIDEO, FloatWindowType.AUDIO -> {
                        topAppMoving = true
                    }
                    else -> {
                    }
                }
            } catch (e: Exception) {
                // Any failure from the task APIs, the cast or the URI handling is logged and
                // swallowed, so a tap never crashes the app.
                LogFacade.errorMessage("FloatWindowParamManager", "setTopApp Exception $e")
            }
        }
    }

    fun reset() {
        // cancelTimer drops the task first, so hideFloatView below starts a fresh interval
        // countdown if a view is showing.
        cancelTimer()
        // A quick match window survives reset and must be closed through its own callbacks.
        if (floatWindowType != FloatWindowType.QUICK_MATCH) {
            hideFloatView()
        }
        topAppMoving = false
    }

    private fun getShowTime(): Int {
        // 默认6s
        val showConfig = AppConfigV2.getValue(AppConfigKey.IM_FLOAT_WINDOW_CONFIG, FloatWindowIMShowConfig::class.java)
        // The config is read again on every call, so changes apply to the next phase; a missing
        // config falls back to 6.
        val showTime = showConfig?.floatWindowShowTime ?: 6
        LogFacade.info("FloatWindowParamManager", "mFloatWindowShowTime $showTime")
        return showTime
    }

    private fun getIntervalTime(): Int {
        // 默认30s
        val intervalConfig = AppConfigV2.getValue(AppConfigKey.IM_FLOAT_WINDOW_CONFIG, FloatWindowIMShowConfig::class.java)
        // The interval has the same fallback rule as the show time, with a default of 30.
        val intervalTime = intervalConfig?.floatWindowIntervalTime ?: 30
        LogFacade.info("FloatWindowParamManager", "mFloatWindowIntervalTime $intervalTime")
        return intervalTime
    }

    fun disposeIMMessage(param: FloatWindowParam) {
        if (floatView == null) {
            // A window is absent and the interval phase is still running, so the message waits
            // instead of showing at once.
            if (countDownTask?.tag == "mTimerIntervalTag" && countDownTask?.isRunning.isTrue()) {
                LogFacade.info("FloatWindowParamManager", "disposeIMMessage - info")
                // 正处于一个展示后间隔期
                pendingParam = param
            } else {
                // 直接展示
                LogFacade.info("FloatWindowParamManager", "disposeIMMessage - showFloatView")
                pendingParam = null
                showFloatView(param)
                startCountDown(getShowTime(), "mTimerShowTag")
            }
        } else {
            // While any window is visible, including a call window, the message only replaces the
            // pending slot.
            LogFacade.info("FloatWindowParamManager", "disposeIMMessage - info")
            // 正处于展示期，请求放入待展示队列等待
            pendingParam = param
        }
    }

    fun showFloatView(param: FloatWindowParam) {
        // 判定青少年限制
        val teenagerMode = ServiceHub.AxisServices.getService(ITeenagerService::class.java)?.isTeenagerMode().isTrue()
        LogFacade.info("FloatWindowParamManager", "showFloatView info $param ${Thread.currentThread()}")
        val service = AppManager.appContext.applicationContext?.getSystemService(Context.WINDOW_SERVICE)
        // A visible quick match window blocks every other window, and teenager mode blocks all of
        // them.
        if (teenagerMode || floatWindowType == FloatWindowType.QUICK_MATCH) {
            return
        }
        if (service !is WindowManager) {
            return
        } else {
            // Removes any current window first, so only one overlay exists; this also starts the
            // interval countdown if a view was present.
            hideFloatView()
            windowManager = service
            val displayMetrics = DisplayMetrics()
            windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            // TYPE_APPLICATION_OVERLAY is required from API 26; older versions use
            // TYPE_SYSTEM_ALERT.
            val layoutParam = WindowManager.LayoutParams().apply {
                type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                }
                format = PixelFormat.RGBA_8888
                // Not focusable, so key input still goes to the app underneath; the window is full
                // width, wraps its height and sits at the top.
                flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.TOP // 顶部定位
            }
            // Any type other than IM or QUICK_MATCH is cast to VideoAudioFloatWindowParam, so a
            // mismatched param class throws ClassCastException here, outside the try.
            floatView = when(param.floatWindowType){
                FloatWindowType.IM -> getIMFloatView(param as IMFloatWindowParam, layoutParam)
                FloatWindowType.QUICK_MATCH -> getQuickMatchFloatView(param as QuickVideoMatchFloatWindowParam, layoutParam)
                else -> getVideoFloatView(param as VideoAudioFloatWindowParam, layoutParam)
            }
            try {
                windowManager?.addView(floatView, layoutParam)
                // The type is recorded only after addView succeeds, so a failed add does not block
                // later windows.
                floatWindowType = param.floatWindowType
                // Call and match windows stop the IM timer and clear any pending message.
                if (param.floatWindowType != FloatWindowType.IM) {
                    cancelTimer()
                }
                ServiceHub.AxisServices.getService(IHiido::class.java)
                        ?.sendEvent("59006", "0001", getHiidoFloatType())
            } catch (e: Exception) {
                LogFacade.info("FloatWindowParamManager", "showFloatView with exception $e.")
                // BadTokenException is reported as an event carrying the device model; other
                // exceptions are only logged.
                if (e is WindowManager.BadTokenException) {
                    ServiceHub.AxisServices.getService(IHiido::class.java)
                            ?.sendEvent("4444", "0001", Property().apply {
                                this.putString("BadTokenPhone", Build.MODEL)
                            })
                }
            }
        }
    }

    fun hideFloatView() {
        if (floatView != null) {
            // Each hide of an existing view starts the interval phase, which throttles the next IM
            // window.
            startCountDown(getIntervalTime(), "mTimerIntervalTag")
        }
        // A view without a window token was never attached, so removeView is skipped for it.
        if (floatView?.windowToken != null) {
            windowManager?.removeView(floatView)
            floatView = null
            floatWindowType = null
        }
    }

    /**
     * The mapping uses the type of the window currently shown, so callers must read it before
     * hideFloatView clears the type.
     */
    fun getHiidoFloatType(): String {
        return when (floatWindowType) {
            FloatWindowType.AUDIO -> "1"
            FloatWindowType.VIDEO -> "2"
            else -> "3"
        }
    }

    /**
     * The first call creates the task with a 1000 ms step; later calls reuse it by resetting its
     * count and tag.
     */
    private fun startCountDown(showTime: Int, timeTag: String) {
        if (countDownTask == null) {
            countDownTask = CountDownTask(showTime, 1000L)
                    .apply {
                        this.setCallback(this@FloatWindowParamManager)
                                ?.setTag(timeTag)
                                ?.start()
                    }
            countDownTask?.start()
        } else {
            // Reusing the task switches the phase: the tag passed in decides which branch
            // countDownFinish takes.
            countDownTask
                    ?.setRemainingCount(showTime)
                    ?.setTag(timeTag)
                    ?.start()
        }
    }

    /**
     * Nulling the task makes the next startCountDown build a new CountDownTask.
     */
    private fun cancelTimer() {
        pendingParam = null
        countDownTask?.detach()
        countDownTask = null
    }

    /**
     * ps：视频和语音的悬浮窗逻辑完全一样
     */
    private fun getVideoFloatView(param: VideoAudioFloatWindowParam, layoutParam: WindowManager.LayoutParams): View {
        // 设置视频邀请背景弹窗逻辑
        val applicationContext = AppManager.appContext.applicationContext
        val inflater = LayoutInflater.from(applicationContext)

        // Inflated with a null parent, because the WindowManager attaches it as a root view.
        val parentView = inflater.inflate(R.layout.video_call_accept_backstage, null)

        val ivHead = parentView?.findViewById<RoundCornerImageView>(R.id.cv_avatar)
        val tvAccept = parentView?.findViewById<TextView>(R.id.tv_accept)
        val tvNickName = parentView?.findViewById<TextView>(R.id.tv_nickname)
        val tvContent = parentView?.findViewById<TextView>(R.id.tv_invitationText)
        ivHead?.loadHeadImage(param.avatarUrl)
        tvNickName?.text = param.nickName
        tvContent?.text = param.content
        // Only the accept button reacts to taps; it reports the event, hides the window and brings
        // the app forward.
        if (tvAccept != null) { tvAccept.click {
            LogFacade.info("FloatWindowParamManager", "call accept")
            ServiceHub.AxisServices.getService(IHiido::class.java)
                    ?.sendEvent("59006", "0002", "1", getHiidoFloatType())
            hideFloatView()
            setTopApp(AppManager.appContext.applicationContext, param)
        } }
        // Drag handling is attached to the root, and it updates the same layoutParam that is later
        // passed to addView.
        parentView.setOnTouchListener(DragTouchListener(layoutParam, windowManager!!))
        return parentView
    }

    private fun getIMFloatView(param: IMFloatWindowParam, layoutParam: WindowManager.LayoutParams): View {
        // 设置IM邀请背景弹窗逻辑
        val applicationContext = AppManager.appContext.applicationContext
        val inflater = LayoutInflater.from(applicationContext)

        val parentView = inflater.inflate(R.layout.im_message_accept_backstage, null)

        val ivHead = parentView?.findViewById<RoundCornerImageView>(R.id.cv_avatar)
        val tvNickName = parentView?.findViewById<TextView>(R.id.tv_nickname)
        val tvContent = parentView?.findViewById<TextView>(R.id.tv_invitationText)
        ivHead?.loadHeadImage(param.avatarUrl)
        tvNickName?.text = param.nickName
        tvContent?.text = param.content
        // Unlike the call window, a tap anywhere on the IM window accepts it.
        parentView?.click {
            LogFacade.info("FloatWindowParamManager", "im accept")
            ServiceHub.AxisServices.getService(IHiido::class.java)
                    ?.sendEvent("59006", "0002", "1", getHiidoFloatType())
            hideFloatView()
            setTopApp(AppManager.appContext.applicationContext, param)
        }
        parentView.setOnTouchListener(DragTouchListener(layoutParam, windowManager!!))
        return parentView
    }

    private fun getQuickMatchFloatView(param: QuickVideoMatchFloatWindowParam, layoutParam: WindowManager.LayoutParams): View {
        val applicationContext = AppManager.appContext.applicationContext
        val parentView = LayoutInflater.from(applicationContext)
                .inflate(R.layout.quick_video_match_notify_backstage, null)
        val bizView = parentView.findViewById<VideoMatchNotifyView>(R.id.view_videoNotify)
        bizView.initData(param.argument)
        // The first callback closes the match, and the second accepts it and brings the app
        // forward; each hides the window before it runs the caller's block.
        bizView.setCallBack({
            hideFloatView()
            param.closeBlock?.invoke()
        }, {
            hideFloatView()
            setTopApp(AppManager.appContext.applicationContext, param)
            param.pickBlock?.invoke()
        })
        // The extra lambda given to DragTouchListener dismisses the notify view and runs
        // closeBlock, like the close callback.
        parentView.setOnTouchListener(DragTouchListener(layoutParam, windowManager!!) {
            bizView.dismissNotify()
            param.closeBlock?.invoke()
        })
        return parentView
    }

    fun hasOverlayPermission(context: Context?): Boolean {
        // A null context reports no permission; below API 23 no runtime check is made, so the
        // method returns true.
        return if (context == null) false
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtil.hasPermission(context)
        } else {
            true
        }
    }
}
