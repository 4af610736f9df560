/*
 * Runs a floating mini music player inside a room, showing the current song, a play/pause button,
 * a volume seek bar and a spinning logo that can be dragged and tapped to open or close a detail
 * panel. onContentReady subscribes the component to Sly messages and onDestroy unsubscribes it. In
 * between, the two @MessageBinding handlers pass song state to setPlayingInfo and show or hide the
 * player root. onInitView wires the listeners, reads the current song and volume from the
 * IMusicPlayApi service, and records the container size after layout. Dragging and panel placement
 * share containerWidth/containerHeight, touchSlop and savedPlayerPosition: inflateContent sets
 * savedPlayerPosition when it shifts the player, and collapsing or dragging clears it.
 */
package com.dorvarex.girgir.components.music

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewParent
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import app.axis.AxisCenter

import com.dorvarex.girgir.blinddate.music.api.IMusicApi
import com.dorvarex.girgir.blinddate.music.callback.MusicPlayEvents.MusicPlayStateEvent
import com.dorvarex.girgir.blinddate.music.callback.MusicPlayEvents.MusicPlayTerminalEvent
import com.dorvarex.girgir.blinddate.music.data.MusicPlayState
import com.dorvarex.girgir.blinddate.music.data.MusicSong
import com.dorvarex.girgir.components.AbsRoomComponent
import com.dorvarex.girgir.components.contracts.IRoomContextProxy
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentHelper
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentManager
import com.dorvarex.girgir.music.api.IMusicPlayApi
import com.jxinsurance.tcqianshou.R

import kotlin.math.abs

import net.slog.SLoggerFactory

import tv.athena.annotation.MessageBinding

/**
 * The constructor arguments are passed unchanged to AbsRoomComponent.
 */
class MusicComponent(helper: IComponentHelper<IRoomContextProxy>, priority: Int = 0, isInitOnRegistry: Boolean = true, containerId: Int) : AbsRoomComponent(helper, priority, isInitOnRegistry, containerId), IMusicComponent {

    /**
     * Log lines are written under this tag, not under the value returned by tagName().
     */
    private val logger = SLoggerFactory.getLogger("MusicMiniPlayerFragment")
    /**
     * 音乐logo旋转动画
     */
    private var logoAnimation: Animation? = null
    /**
     * 缓存上一次touch事件的位置, 计算手指移动的距离
     */
    private val lastTouchPoint = PointF()
    /**
     * logo控件的touchable
     */
    private var clickable = true
    /**
     * 音乐播放器容器的宽高
     */
    private var containerWidth: Int = 0
    /**
     * Both stay 0 until the first layout pass with a positive size, and the drag checks treat 0 as
     * "no upper bound".
     */
    private var containerHeight: Int = 0
    /**
     * 拖动时播放条距离容器右/下边缘的预留距离
     */
    private val edgeMargin = BooleanUtil.getDimensionPixelSize(R.dimen.px32dp)
    /**
     * detail panel的宽度
     */
    private val detailPanelWidth = BooleanUtil.getDimensionPixelSize(R.dimen.px218dp)
    /**
     * Filled from ViewConfiguration in onInitView. A finger that moves further than this from the
     * touch-down point on either axis turns the press into a drag.
     */
    private var touchSlop = 0
    /**
     * touch down的点, 用于计算touch slop
     */
    private var touchDownPoint: PointF? = null
    /**
     * 展开detail前播放条的位置, 收起时恢复
     */
    private var savedPlayerPosition: PointF? = null

    override fun attachToManager(eventBus: IComponentManager?) {
    }

    override fun detachFromManager(eventBus: IComponentManager?) {
    }

    override fun layoutId(): Int = R.layout.fragment_music_mini_player

    override fun tagName(): String = "MusicComponent"

    override fun onContentReady() {
        tv.athena.core.sly.Sly.subscribe(this)
    }

    override fun onInitView() {

        val configuration = ViewConfiguration.get(contentView?.context)
        touchSlop = configuration.scaledTouchSlop

        initVolumeControl()

        loadPlayingSong()

        // The logo's touch listener consumes every event, so this click only runs through
        // performClick in ACTION_UP when the press never passed the slop.
        contentView?.findViewById<ImageView>(R.id.iv_music_mini_player_logo)?.setOnClickListener {
            inflateContent()
        }

        contentView?.findViewById<ImageView>(R.id.iv_music_player_minify)?.setOnClickListener {
            // This hides the panel at once, with no fade, and slides the player back to the x
            // saved by inflateContent, if there is one.
            contentView?.findViewById<ConstraintLayout>(R.id.cl_music_player_detail)?.visibility = View.GONE
            savedPlayerPosition?.let {
                contentView?.findViewById<LinearLayout>(R.id.ll_player_root)?.animate()?.x(it.x)
            }
            savedPlayerPosition = null
        }

        contentView?.findViewById<ImageView>(R.id.iv_music_player_list)?.setOnClickListener {
            // attachedActivity() is cast straight to Activity before the music page is opened.
            val activity = contextProxy.attachedActivity()
            AxisCenter.getService(IMusicApi::class.java)?.toMusic(activity as Activity)
        }

        initLogoDragListener()

        // 记录rootContainer的宽高, 用于限制拖动范围
        contentView?.findViewById<FrameLayout>(R.id.fl_music_player_root_container)?.run {
            // The listener stays registered, but each size is stored only the first time it is
            // positive. Later layouts with a different size leave the stored values unchanged.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val height = measuredHeight
                    val width = measuredWidth
                    if (containerHeight <= 0 && height > 0) {
                        containerHeight = height
                        logger.info("[onViewCreated] set container height: $containerHeight")
                    }
                    if (containerWidth <= 0 && width > 0) {
                        containerWidth = width
                        logger.info("[onViewCreated] set container width: $containerWidth")
                    }
                }
            })
        }

        // The root is shown here only for PLAYING. For any other state it keeps its inflated
        // visibility until a PLAYING state event arrives.
        if (AxisCenter.getService(IMusicPlayApi::class.java)?.getPlayingSong()?.playState == MusicPlayState.PLAYING) {
            setPlayerVisible(true)
        }
    }

    override fun onDestroy(lifecycleOwner: LifecycleOwner) {
        // The Sly subscription is removed before the base class tears the component down.
        tv.athena.core.sly.Sly.unsubscribe(this)
        super.onDestroy(lifecycleOwner)
    }

    // region extension

    private fun inflateContent() {
        // detail layout当前是否是visible
        val visible = contentView?.findViewById<ConstraintLayout>(R.id.cl_music_player_detail)?.visibility == View.VISIBLE
        // Alpha is set to 0 before the panel becomes visible, so the fade-in starts from
        // transparent instead of flashing at full opacity.
        if (!visible) {
            contentView?.findViewById<ConstraintLayout>(R.id.cl_music_player_detail)?.alpha = 0f
            contentView?.findViewById<ConstraintLayout>(R.id.cl_music_player_detail)?.visibility = View.VISIBLE
        }
        // 开始切换动画
        contentView?.findViewById<ConstraintLayout>(R.id.cl_music_player_detail)?.animate()?.alpha(if (visible) 0f else 1f)?.setListener(object : AnimatorListenerAdapter() {
            // `visible` is captured when the tap happens, so a fade-out ends with GONE and a
            // fade-in ends with VISIBLE.
            override fun onAnimationEnd(animation: Animator?) {
                contentView?.findViewById<ConstraintLayout>(R.id.cl_music_player_detail)?.visibility = if (visible) View.GONE else View.VISIBLE
            }
        })

        val playerRoot = contentView?.findViewById<LinearLayout>(R.id.ll_player_root)
        // When collapsing, only the saved x is animated back; the saved y is not used.
        if (visible) { // 收起detail, 恢复位置
            savedPlayerPosition?.let {
                playerRoot?.animate()?.x(it.x)
            }
            savedPlayerPosition = null
            return
        }

        // 计算是否会越界, 并动态偏移播放控件的位置
        val playerRootX = playerRoot?.x ?: 0f
        // Example with containerWidth 1080 and detailPanelWidth 654: a player at x 700 is past
        // 1080 - 654 = 426, so (700, y) is saved and the player slides to x 426. A player at x 300
        // is not moved and nothing is saved. When the width is still unknown (0), the player is
        // never shifted.
        if (containerWidth > 0 && playerRootX > containerWidth - detailPanelWidth) {
            savedPlayerPosition = if (playerRoot != null) PointF(playerRoot.x, playerRoot.y) else null // 播放条的位置
            contentView?.findViewById<LinearLayout>(R.id.ll_player_root)?.animate()?.x((containerWidth - detailPanelWidth).toFloat())
        }
    }

    private fun setPlayerVisible(isVisible: Boolean) {
        logger.info("[setPlayerVisible] isVisible: $isVisible")
        // Only the player root (logo and controls) is toggled; the container itself stays as it
        // is.
        contentView?.findViewById<LinearLayout>(R.id.ll_player_root)?.visibility = if (!isVisible) View.GONE else View.VISIBLE
    }

    /**
     * Makes the logo both a drag handle and a tap target. The listener returns true, so it owns
     * the whole gesture and decides afterwards whether it was a click.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initLogoDragListener() {
        contentView?.findViewById<ImageView>(R.id.iv_music_mini_player_logo)?.setOnTouchListener { touchView, event ->
            when (event.action) {
                // Each new gesture starts as a potential click, and the ViewPager is told not to
                // intercept so that horizontal drags do not change pages.
                MotionEvent.ACTION_DOWN -> {
                    lastTouchPoint.set(event.rawX, event.rawY)
                    touchDownPoint = PointF(event.rawX, event.rawY)
                    clickable = true
                    requestPagerIntercept(false)
                }
                MotionEvent.ACTION_MOVE -> {
                    val moveX = event.rawX
                    val moveY = event.rawY
                    // dx and dy are step deltas since the previous event, while the slop check
                    // below uses the total distance from touch-down.
                    val dx = moveX - lastTouchPoint.x // x轴偏移的距离
                    val dy = moveY - lastTouchPoint.y // y轴偏移的距离

                    // 校验是否到达touch slop
                    val distanceX = if (touchDownPoint != null) abs(touchDownPoint!!.x - moveX) else 0f
                    val distanceY = if (touchDownPoint != null) abs(touchDownPoint!!.y - moveY) else 0f
                    // Once the slop is passed, clickable stays false until the next ACTION_DOWN.
                    if (clickable && (distanceX > touchSlop || distanceY > touchSlop)) {
                        clickable = false
                    }
                    if (!clickable) {
                        contentView?.findViewById<LinearLayout>(R.id.ll_player_root)?.let {
                            // 上下
                            if (it.y + dy >= 0 && (containerHeight <= 0 || it.y + dy <= containerHeight - edgeMargin)) {
                                it.translationY = it.translationY + dy
                            }
                            // 左右
                            val detailPanelVisible = contentView?.findViewById<ConstraintLayout>(R.id.cl_music_player_detail)?.visibility == View.VISIBLE
                            // With the panel open, the right bound leaves room for the full panel
                            // width, so the panel cannot be dragged off the container.
                            val rightEdge = if (detailPanelVisible) detailPanelWidth else edgeMargin
                            // A step that would cross a bound is skipped entirely, not clamped.
                            // Example: containerWidth 1080, edgeMargin 96, x 950, dx 50 gives 1000
                            // > 984, so x does not move. Bounds are checked on x/y, but the change
                            // is applied to translation.
                            if (it.x + dx >= 0 && (containerWidth <= 0 || it.x + dx <= containerWidth - rightEdge)) {
                                it.translationX = it.translationX + dx
                            }
                        }
                    }
                    // This is updated even when a step was rejected, so rejected movement does not
                    // pile up into the next dx.
                    lastTouchPoint.set(moveX, moveY)
                }
                MotionEvent.ACTION_UP -> {
                    if (clickable) {
                        // Fires the logo's OnClickListener, which calls inflateContent.
                        touchView.performClick()
                    }
                    lastTouchPoint.set(0f, 0f)
                    requestPagerIntercept(true)

                    // 拖动过播放器, 清除记录的位置
                    if (!clickable) {
                        // After a drag, the saved position no longer matches, so collapsing must
                        // not jump the player back to it.
                        savedPlayerPosition = null
                    }
                }
                else -> {
                    // Any other action, such as ACTION_CANCEL, resets state like ACTION_UP does
                    // but never counts as a click.
                    lastTouchPoint.set(0f, 0f)
                    requestPagerIntercept(true)

                    // 拖动过播放器, 清除记录的位置
                    if (!clickable) {
                        savedPlayerPosition = null
                    }
                }
            }
            true
        }
    }

    private fun initVolumeControl() {
        // 观察当前的音量变化
        AxisCenter.getService(IMusicPlayApi::class.java)?.getCurrentVolumeLiveData()?.observe(this@MusicComponent, Observer {
            // The LiveData volume is a fraction scaled to seek bar progress, e.g. 0.35 becomes 35.
            if (it != null) {
                contentView?.findViewById<AppCompatSeekBar>(R.id.seek_bar_music_player_volume)?.progress = (it * 100).toInt()
            }
        })

        contentView?.findViewById<AppCompatSeekBar>(R.id.seek_bar_music_player_volume)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only changes made by the user are written back. A volume pushed by the observer
            // only updates the icon.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                contentView?.findViewById<ImageView>(R.id.iv_music_player_volume)?.setImageResource(if (progress == 0) R.drawable.ic_voice_mute else R.drawable.ic_voice_player)

                if (fromUser) {
                    // Progress is mapped back to a fraction, e.g. 35 becomes 0.35.
                    AxisCenter.getService(IMusicPlayApi::class.java)?.setMusicVolume(progress / 100.0f) // 更新音量
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    private fun loadPlayingSong() {
        val playingSong = AxisCenter.getService(IMusicPlayApi::class.java)?.getPlayingSong()
        // With no playing song, nothing here changes, so the layout's initial texts and icons
        // remain. The no-music state is only shown when setPlayingInfo receives null.
        if (playingSong != null) {
            setPlayingInfo(playingSong)
        }
    }

    /**
     * Called on every state event, so each call rebinds the name, the button icon, the button tag
     * and the click listener for the latest song.
     */
    private fun setPlayingInfo(song: MusicSong?) {
        if (song == null) {
            showNoMusicState()
            return
        }

        // 歌名
        contentView?.findViewById<TextView>(R.id.tv_music_player_song_name)?.let {
            it.alpha = 1f
            it.text = song.songName
        }

        // 设置播放/暂停
        contentView?.findViewById<ImageView>(R.id.iv_music_player_state)?.let {
            it.setImageResource(if (song.playState == MusicPlayState.PLAYING) R.drawable.ic_player_pause else R.drawable.ic_player_play)
            it.alpha = 1f
            // The click listener reads this tag, so a tap acts on the state from the most recent
            // bind.
            it.setTag(R.id.bar_play_btn_state, song.playState)
            it.setOnClickListener { view ->
                val stateTag = view.getTag(R.id.bar_play_btn_state) as? MusicPlayState
                // FINISH restarts the song captured by this binding. Any other non-null state
                // falls through and does nothing.
                when (stateTag) {
                    MusicPlayState.PLAYING ->
                        AxisCenter.getService(IMusicPlayApi::class.java)?.pausePlayingSong() // 点击, 改变播放状态
                    MusicPlayState.PAUSE ->
                        AxisCenter.getService(IMusicPlayApi::class.java)?.resumePlayingSong() // 点击, 改变播放状态
                    MusicPlayState.FINISH -> // 从头播放
                        AxisCenter.getService(IMusicPlayApi::class.java)?.startMusic(song)
                    MusicPlayState.DOWNLOADING ->
                        ToastUtil.showToast("歌曲正在下载")
                    else -> {
                    }
                }
                if (stateTag == null) {
                    logger.error("[setPlayingInfo] null state")
                }
            }
        }

        // The logo spins only while playing; pause, finish and other states stop it.
        if (song.playState == MusicPlayState.PLAYING) {
            startLogoAnimation()
        } else {
            stopLogoAnimation()
        }
    }

    private fun showNoMusicState() {
        // 歌名
        contentView?.findViewById<TextView>(R.id.tv_music_player_song_name)?.let {
            it.text = "暂无音乐播放"
            it.alpha = 0.2f
        }

        // 播放/暂停
        contentView?.findViewById<ImageView>(R.id.iv_music_player_state)?.let {
            it.setImageResource(R.drawable.ic_player_play)
            // The null tag and null click listener make the dimmed button inert until a song is
            // bound again.
            it.setTag(R.id.bar_play_btn_state, null)
            it.alpha = 0.2f
            it.setOnClickListener(null)
        }

        stopLogoAnimation()
    }

    private fun startLogoAnimation() {
        // The animation is loaded once from the attached activity and reused for every later
        // start.
        if (logoAnimation == null) {
            logoAnimation = AnimationUtils.loadAnimation(contextProxy.attachedActivity() as Context, R.anim.rotate_music_logo)
        }
        logoAnimation?.let {
            contentView?.findViewById<ImageView>(R.id.iv_music_mini_player_logo)?.startAnimation(it)
        }
    }

    private fun stopLogoAnimation() {
        // Both calls are needed: cancel stops the Animation object, and clearAnimation detaches it
        // from the view so the logo stops rotating.
        logoAnimation?.cancel()
        contentView?.findViewById<ImageView>(R.id.iv_music_mini_player_logo)?.clearAnimation()
    }

    private fun requestPagerIntercept(allow: Boolean) {
        // The walk starts at contentView's parent and stops at the first ViewPager. allow = false
        // asks it not to intercept. With no ViewPager above, nothing happens.
        var parent: ViewParent? = contentView?.parent
        while (parent != null) {
            if (parent is ViewPager) {
                parent.requestDisallowInterceptTouchEvent(!allow)
                return
            } else {
                parent = parent.parent
            }
        }
    }

    // endregion

    // region sly receive

    @MessageBinding(scheduler = 0)
    fun onMusicPlayStateChange(event: MusicPlayStateEvent) {
        // Only PLAYING makes the player visible. Other states update the info without changing
        // visibility.
        if (event.song.playState == MusicPlayState.PLAYING) {
            setPlayerVisible(true)
        }
        setPlayingInfo(event.song)
    }

    @MessageBinding(scheduler = 0)
    fun onMusicPlayTerminalNotify(event: MusicPlayTerminalEvent) {
        // A terminal event hides the player root. Song info is left as it was until the next state
        // event.
        setPlayerVisible(false)
    }

    // endregion
}
