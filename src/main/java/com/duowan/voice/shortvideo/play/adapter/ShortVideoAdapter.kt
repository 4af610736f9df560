/*
 * Binds a paged list of short-video entries to full-screen item views and runs the per-item video
 * playback UI. The adapter fills each VideoItemHolder with cover, profile and price data in
 * convert, and refreshes only the free-experience badge when it gets a payload update. Playback
 * starts when a caller passes a ShortVideoPlayer and a VideoHolderCallback to attachPlayerAndPlay.
 * From then on the holder's player listener drives the cover, loading, play-icon and countdown
 * views and reports the first frame and the end of a loop back through the callback. Window attach
 * and detach events are forwarded to the holder, and on detach it resets its views.
 */
package com.duowan.voice.shortvideo.play.adapter

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.log.LogFacade
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.duowan.voice.shortvideo.IVideoPlayer
import com.duowan.voice.shortvideo.R
import com.duowan.voice.shortvideo.ShortVideoType
import com.duowan.voice.shortvideo.play.ShortVideoPlayer
import com.duowan.voice.shortvideo.play.entity.ShortVideoPlayConfig
import com.duowan.voice.shortvideo.play.widget.CountDownView
import com.duowan.voice.shortvideo.play.widget.LoadMoreView
import com.duowan.voice.shortvideo.preload.PreloadManager
import com.girgir.proto.svc.liveplay.nano.VideoUserInfo
import com.dorvarex.girgir.commonresource.util.FreeVideoVoucherManager
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.ResourceUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.ViewLayoutUtils
import com.dorvarex.girgir.framework.widget.guideview.GuideViewUtils
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.lorranex.meta.privacy.fix.FieldHelper
import com.opensource.svgaplayer.SVGAImageView
import tv.athena.util.AppContextHolder
import tv.athena.util.NetworkUtils

class ShortVideoAdapter(shortVideoType: ShortVideoType?) : BaseQuickAdapter<VideoUserInfo, BaseViewHolder>(
    R.layout.item_short_video
) {

    /**
     * Screen context the list is shown in, set once from the constructor argument with
     * TYPE_HOME_LIST as the fallback for null; convertVideoItem uses it to pick the bottom margin.
     */
    var videoType: ShortVideoType? = ShortVideoType.TYPE_HOME_LIST

    /**
     * Remote play configuration, read lazily on first use and possibly null; it supplies the date
     * tips text.
     */
    private val playConfig by lazy { AppConfigV2.getValue(AppConfigKey.SHORT_VIDEO_PLAY_CONFIG, ShortVideoPlayConfig::class.java) }

    companion object {
        private const val TAG = "ShortVideoAdapter"
    }

    init {
        videoType = shortVideoType ?: ShortVideoType.TYPE_HOME_LIST
    }

    /**
     * Clears BaseQuickAdapter's private loading flag through reflection so another load-more can
     * be triggered. When the footer is this module's LoadMoreView it also sets that view's status
     * to 1. A reflection failure is printed and swallowed, and the footer is still redrawn
     * afterwards.
     */
    override fun loadMoreFail() {
        // With no load-more footer there is no flag to clear and no row to redraw.
        if (getLoadMoreViewCount() == 0) {
            return
        }
        try {
            val mLoading = BaseQuickAdapter::class.java.getDeclaredField("mLoading")
            mLoading.isAccessible = true
            mLoading[this] = false
            val loadMoreViewField = BaseQuickAdapter::class.java.getDeclaredField("mLoadMoreView")
            loadMoreViewField.isAccessible = true
            val loadMoreView = FieldHelper.get(loadMoreViewField, this)
            if (loadMoreView is LoadMoreView) {
                loadMoreView.setLoadMoreStatus(1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The footer row is redrawn only while the network is available; otherwise it keeps its
        // previous look.
        if (NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
            notifyItemChanged(loadMoreViewPosition)
        }
    }

    /**
     * View type 0 gets a VideoItemHolder inflated from item_short_video, so only those rows take
     * part in playback; any other type, such as headers or the load-more footer, is built by the
     * base class.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        LogFacade.debug(TAG, "onCreateDefViewHolder viewType:$viewType")
        var holder: BaseViewHolder
        when (viewType) {
            0 -> {
                holder = VideoItemHolder(getItemView(R.layout.item_short_video, parent))
            }
            else -> {
                holder = super.onCreateDefViewHolder(parent, viewType)
            }
        }
        return holder
    }

    /**
     * Only VideoItemHolder rows are bound; other holder types are left as the base class built
     * them.
     */
    override fun convert(holder: BaseViewHolder, bean: VideoUserInfo) {
        LogFacade.info(TAG, "convert ${bean.videoId}")
        when (holder) {
            is VideoItemHolder -> {
                convertVideoItem(holder, bean)
            }
        }
    }

    /**
     * Resets a possibly recycled row to its idle state for a new entry: cover shown, countdown and
     * loading views hidden, text and images reloaded. It then registers the child views whose
     * clicks go to the adapter's child-click listener.
     */
    private fun convertVideoItem(holder: VideoItemHolder?, info: VideoUserInfo) {
        LogFacade.info(TAG, "convertVideoItem position:${holder?.layoutPosition} bean:${info}")
        // The cover is made visible again because a previous first-frame callback on this recycled
        // view may have hidden it.
        holder?.itemView?.findViewById<ImageView>(R.id.img_cover)?.let {
            BooleanUtils.show(it)
        }
        holder?.itemView?.findViewById<ImageView>(R.id.img_cover)?.let {
            // Landscape or square videos (width >= height) fit whole inside the view, while
            // portrait videos are cropped to fill it. When the cover URL is null or empty no image
            // load is issued.
            if (info.coverUrl?.isNotEmpty() == true) {
                if (info.width >= info.height) {
                    it.scaleType = ImageView.ScaleType.FIT_CENTER
                } else {
                    it.scaleType = ImageView.ScaleType.CENTER_CROP
                }
                GlideUtilsKt.loadImage(it, info.coverUrl, ScreenUtils.getWidth(), ScreenUtils.getHeight(), R.color.black)
            }
        }
        holder?.itemView?.findViewById<View>(R.id.bottom_base_line)?.let {
            // The home screen reserves 58 dp under the content and every other type uses 10 dp.
            ViewLayoutUtils.setBottomMargin(it, GuideViewUtils.dp2px(AppManager.getAppContext(), if (videoType == ShortVideoType.TYPE_HOME) 58F else 10f))
        }
        holder?.itemView?.findViewById<CircleImageView>(R.id.iv_item_avatar)?.let {
            GlideUtilsKt.loadHeadImage(it, info.avatarUrl, BooleanUtils.dpToPx(40))
        }
        holder?.itemView?.findViewById<TextView>(R.id.tv_name)?.let {
            it.text = info.nickname ?: ""
        }
        holder?.itemView?.findViewById<TextView>(R.id.tv_introduction)?.let {
            // A null or blank introduction falls back to a fixed greeting text.
            it.text = if (BooleanUtils.isTrue(info.introduction?.isNotBlank())) {
                info.introduction
            } else {
                "Hi,很高兴认识你~"
            }
        }
        holder?.itemView?.findViewById<TextView>(R.id.tv_date_tips)?.let {
            // The configured date text is used when the config and its text are present; otherwise
            // a built-in default applies.
            it.text = playConfig?.dateTipsText ?: "马上视频约会"

        }

        holder?.itemView?.findViewById<TextView>(R.id.tv_date_price_tips)?.let {
            // A positive videoPrice is formatted into the price string resource; zero or negative
            // shows the free text.
            it.text = if (info.videoPrice > 0) {
                String.format(
                    ResourceUtils.getString(R.string.video_price_text),
                    info.videoPrice
                )
            } else {
                ResourceUtils.getString(R.string.video_price_free_text)
            }
        }
        holder?.itemView?.findViewById<TextView>(R.id.tv_age)?.let {
            it.text = String.format(AppManager.getAppContext()?.getString(R.string.sv_age)!!, info.age)
        }
        // Countdown, countdown background and loading views are hidden so a row reused
        // mid-countdown shows none of them.
        updateFreeExperienceIcon(holder)
        holder?.itemView?.findViewById<CountDownView>(R.id.countdown_progress)?.let {
            BooleanUtils.hide(it)
        }
        holder?.itemView?.findViewById<SVGAImageView>(R.id.bg_countdown)?.let {
            BooleanUtils.hide(it)
        }
        holder?.itemView?.findViewById<SVGAImageView>(R.id.loading_svga)?.let {
            BooleanUtils.hide(it)
        }
        holder?.addOnClickListener(R.id.iv_item_avatar)
        holder?.addOnClickListener(R.id.ll_chat)
        holder?.addOnClickListener(R.id.ll_info)
        holder?.addOnClickListener(R.id.layout_date)
        holder?.addOnClickListener(R.id.icon_play)
    }

    /**
     * Partial refreshes only re-evaluate the free-experience badge, so a payload notify can flip
     * it without reloading images or text.
     */
    override fun convertPayloads(helper: BaseViewHolder, info: VideoUserInfo?, payloads: MutableList<Any>) {
        super.convertPayloads(helper, info, payloads)
        LogFacade.info(TAG, "convertPayloads")
        val holder = helper as? VideoItemHolder ?: return
        updateFreeExperienceIcon(holder)
    }

    /**
     * Shows or hides the badge according to the current global free-experience state, so both full
     * binds and payload refreshes stay in step with it.
     */
    private fun updateFreeExperienceIcon(holder: VideoItemHolder?) {
        if (FreeVideoVoucherManager.isFreeExperience()) {
            holder?.itemView?.findViewById<ImageView>(R.id.iv_free_experience)?.let {
                BooleanUtils.show(it)
            }
        } else {
            holder?.itemView?.findViewById<ImageView>(R.id.iv_free_experience)?.let {
                BooleanUtils.hide(it)
            }
        }
    }

    /**
     * Holds one row's playback state: the attached player, the callback, the readiness and
     * countdown flags and cached child views. attachPlayerAndPlay resets this state, and the
     * listener below reads and updates it.
     */
    class VideoItemHolder(view: View) : BaseViewHolder(view) {
        var callback: VideoHolderCallback? = null
        /**
         * Guards the countdown so it starts at most once per loop; it is cleared on each new
         * attach and at the end of every loop.
         */
        var isCountdownStarted = false
        var player: ShortVideoPlayer? = null
        /**
         * Wall-clock time captured just before start, used to log the time to the first frame and
         * to the ready state.
         */
        var playStartTime = 0L
        /**
         * Becomes true on player state 4 and decides whether the delayed loading animation appears
         * and whether the cover may be force-hidden.
         */
        var isReady = false
        var videoType: ShortVideoType? = ShortVideoType.TYPE_HOME

        private val playConfig by lazy { AppConfigV2.getValue(AppConfigKey.SHORT_VIDEO_PLAY_CONFIG, ShortVideoPlayConfig::class.java) }
        /**
         * Only these two screen types get the end-of-video countdown.
         */
        val types = arrayOf(ShortVideoType.TYPE_HOME, ShortVideoType.TYPE_HOME_LIST)

        /**
         * Configured countdown length in whole seconds: 5000 ms gives 5. With no config, -1 / 1000
         * truncates to 0 in integer division.
         */
        val countDownSeconds = (playConfig?.countDownTime ?: -1) / 1000

        private var itemLayout: ConstraintLayout? = itemView.findViewById(R.id.fl_item_ui)
        private var playIcon: ImageView? = itemView.findViewById(R.id.icon_play)
        private var videoContainer: ViewGroup? = itemView.findViewById(R.id.fl_video)
        private var coverImage: ImageView? = itemView.findViewById(R.id.img_cover)
        private var countDownView: CountDownView? = itemView.findViewById(R.id.countdown_progress)
        private var dateLayout: ViewGroup? = itemView.findViewById(R.id.layout_date)
        private var countdownBg: SVGAImageView? = itemView.findViewById(R.id.bg_countdown)
        private var loadingSvga: SVGAImageView? = itemView.findViewById(R.id.loading_svga)


        /**
         * Player callbacks may arrive on any thread, so each handler routes its body through
         * dispatchToMain before touching views.
         */
        private val playerListener: IVideoPlayer.ShortVideoPlayerListener =
            object : IVideoPlayer.ShortVideoPlayerListener {
                override fun onLoadingUpdate(id: Int?, progress: Int) {

                }

                override fun onPlayerError(
                    id: Int?,
                    errorExtra: String?,
                    errorCode: Int,
                    extraCode: Int
                ) {
                    // On an error the play icon returns and playback pauses, so the user can tap
                    // to retry; the toast shows both error codes.
                    dispatchToMain {
                        LogFacade.info(
                            TAG,
                            "onPlayerError $id p1:$errorExtra errorCode:$errorCode p3:$extraCode"
                        )
                        playIcon?.let {
                            BooleanUtils.show(it)
                        }
                        player?.pause()
                        ToastUtils.showShortToast("视频播放出错: $errorCode $extraCode")
                    }
                }

                override fun onPlayerFirstVideoFrameShow(
                    id: Int?,
                    duration: Long?,
                    width: Int,
                    height: Int,
                    time: Int
                ) {
                    // The first rendered frame replaces the cover, and the owner is told so it can
                    // react to visible playback.
                    dispatchToMain {
                        LogFacade.info(
                            TAG,
                            "onPlayerFirstVideoFrameShow $id width:$width height:$height time:$time duration:$duration cover:$coverImage"
                        )
                        LogFacade.info(
                            TAG,
                            "first frame cost time: ${System.currentTimeMillis() - playStartTime}"
                        )
                        coverImage?.let {
                            BooleanUtils.hide(it)
                        }
                        callback?.onFirstFrame()
                    }
                }

                override fun onPlayerPlayCompletionOneLoop(id: Int?) {
                    dispatchToMain {
                        LogFacade.info(TAG, "onPlayerPlayCompletionOneLoop $id")
                        // Clearing the flag lets the countdown run again during the next loop.
                        isCountdownStarted = false
                        playConfig?.let {
                            if (it.playNextAfterComplete) {
                                LogFacade.info(TAG, "auto play next")
                                callback?.playNext()
                            }
                        }
                    }
                }

                override fun onPlayerPlayPositionUpdate(
                    id: Int?,
                    duration: Long?,
                    position: Long
                ) {
                    dispatchToMain {
                        // Fallback for a missing first-frame callback: once the player is ready
                        // and more than 500 ms of playback has passed, the cover is hidden anyway.
                        if (isReady && coverImage?.visibility == View.VISIBLE && position > 500) {
                            LogFacade.errorMessage(
                                TAG,
                                "play more than one second, but no first frame callback $position"
                            )
                            coverImage?.let {
                                BooleanUtils.hide(it)
                            }
                        }
                        // Starts the countdown when the whole seconds left equal countDownSeconds.
                        // For example, a duration of 15000 and a position of 10300 give 15 - 10 =
                        // 5, which matches a 5 s countdown. Several position updates fall within
                        // that second, and the flag keeps the countdown from restarting.
                        if (types.contains(videoType) && ((duration ?: 0L) / 1000).toInt() - (position / 1000).toInt() == countDownSeconds && isCountdownStarted.not()) {
                            LogFacade.errorMessage(
                                TAG,
                                "onPlayerPlayPositionUpdate startCountdown $isCountdownStarted"
                            )
                            isCountdownStarted = true
                            countdownBg?.let {
                                BooleanUtils.show(it)
                            }
                            countdownBg?.startAnimation()
                            countDownView?.setCountdownListener(countdownListener)
                            // Falls back to 5000 ms when the config is missing.
                            countDownView?.setCountdownFrom(playConfig?.countDownTime ?: 5 * 1000)
                            countDownView?.let {
                                BooleanUtils.show(it)
                            }
                            countDownView?.startCountDown()
                        }
                    }
                }

                // Every state change hides the play icon. State 4 marks the holder ready, hides
                // the loading animation and tells PreloadManager playback is active. States 1 to 3
                // report it inactive but leave the loading view as it is. Any other state hides
                // the loading view and reports it inactive.
                override fun onPlayerStateUpdate(id: Int?, state: Int, desc: Int) {
                    dispatchToMain {
                        LogFacade.info(TAG, "onPlayerStateUpdate $id state:$state desc:$desc")
                        playIcon?.let {
                            BooleanUtils.hide(it)
                        }
                        when (state) {
                            4 -> {
                                LogFacade.info(
                                    TAG,
                                    "play cost time: ${System.currentTimeMillis() - playStartTime}"
                                )
                                isReady = true
                                loadingSvga?.let {
                                    BooleanUtils.hide(it)
                                }
                                PreloadManager.instance.setPlaying(true)
                            }
                            1, 2, 3 -> {
                                PreloadManager.instance.setPlaying(false)
                            }
                            else -> {
                                loadingSvga?.let {
                                    BooleanUtils.hide(it)
                                }
                                PreloadManager.instance.setPlaying(false)
                            }
                        }
                    }
                }
            }

        /**
         * When the countdown ends only the animated background is stopped and hidden; the
         * countdown view stays until the row is detached or rebound.
         */
        private val countdownListener: CountDownView.CountdownListener =
            object : CountDownView.CountdownListener {
                override fun onCountdownFinish() {
                    LogFacade.info(TAG, "onCountdownFinish")
                    countdownBg?.stopAnimation(true)
                    countdownBg?.let {
                        BooleanUtils.hide(it)
                    }
                }
            }

        /**
         * Returns the row to a cover-first look so that when it scrolls back it shows the cover
         * until a new first frame arrives, and stops any running countdown and animations.
         */
        fun onViewDetached() {
            LogFacade.info(TAG, "onDetach $this $isReady")
            coverImage?.let {
                BooleanUtils.show(it)
            }
            countDownView?.cancelCountDown()
            countdownBg?.stopAnimation(true)
            loadingSvga?.stopAnimation(true)
            countDownView?.findViewById<CountDownView>(R.id.countdown_progress)?.let {
                BooleanUtils.hide(it)
            }
            countdownBg?.findViewById<SVGAImageView>(R.id.bg_countdown)?.let {
                BooleanUtils.hide(it)
            }
        }

        fun onViewAttached() {
            LogFacade.info(TAG, "onAttach $this $isReady")
        }

        /**
         * Runs the block inline on the main thread; from other threads it posts it to the item
         * layout. When that layout is null, the block is not run.
         */
        private fun dispatchToMain(function: (() -> Unit)?) {
            if (Looper.getMainLooper() === Looper.myLooper()) {
                function?.invoke()
            } else {
                LogFacade.info(TAG, "notMainThread ${itemLayout != null}")
                itemLayout?.post {
                    function?.invoke()
                }
            }
        }

        /**
         * Binds a shared player to this row and starts playback. The flags are reset before the
         * URL check so a rejected entry does not keep stale state. A null URL passes the check,
         * while only an empty one is rejected.
         */
        fun attachPlayerAndPlay(
            player: ShortVideoPlayer?,
            bean: VideoUserInfo,
            type: ShortVideoType?,
            videoHolderCallback: VideoHolderCallback?
        ) {
            LogFacade.info(TAG, "attachPlayerAndPlay id:${bean.videoId} url:${bean.videoUrl}")
            isReady = false
            isCountdownStarted = false
            this.player = player
            this.callback = videoHolderCallback
            videoType = type
            if (bean.videoUrl?.isEmpty() == true) {
                LogFacade.errorMessage(TAG, "videoUrl is empty")
                ToastUtils.showToastRes(R.string.sv_video_url_empty_tips)
                return
            }
            coverImage?.let {
                BooleanUtils.show(it)
            }
            loadingSvga?.let {
                BooleanUtils.hide(it)
            }
            playIcon?.let {
                BooleanUtils.hide(it)
            }
            // The animation is started while the view is still hidden, so it is already running if
            // the delayed check below reveals it.
            if (loadingSvga?.isAnimating == false) {
                loadingSvga?.startAnimation()
            }
            // Attaching and setting the data source happen only when the video container exists,
            // so the player renders into this row's container.
            videoContainer?.let {
                player?.attach(it)
                player?.setDataSource(bean.videoUrl, bean.videoId)
            }
            // Display mode 1 is used for landscape or square videos and mode 2 for portrait,
            // matching the cover's scale choice.
            if (bean.width >= bean.height) {
                player?.setDisplayMode(1)
            } else {
                player?.setDisplayMode(2)
            }
            LogFacade.info(TAG, "setListener")
            // The listener is set before start so that early state and first-frame callbacks reach
            // this holder.
            player?.setPlayerListener(playerListener)
            LogFacade.info(TAG, "start play")
            playStartTime = System.currentTimeMillis()
            player?.start()

            // Show the loading animation if playback has not become ready within a second
            loadingSvga?.postDelayed({
                if (!isReady) {
                    loadingSvga?.let {
                        BooleanUtils.show(it)
                    }
                }
            }, 1000)
        }
    }

    /**
     * Implemented by the playback owner to learn when a row's first frame shows and when a
     * finished loop should advance to the next video.
     */
    interface VideoHolderCallback {

        fun onFirstFrame()

        fun playNext()

    }

    /**
     * Detach cleanup is forwarded only to video rows, after the base class has done its own work.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        when (holder) {
            is VideoItemHolder -> {
                holder.onViewDetached()
            }
        }
    }

    /**
     * Attach is forwarded only to video rows, which currently just log it.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        when (holder) {
            is VideoItemHolder -> {
                holder.onViewAttached()
            }
        }
    }

    fun release() {
    }
}
