/*
 * Wraps a transvod VodPlayer behind IVideoPlayer for short-video playback. The constructor builds
 * the player with a cache directory and registers one fixed set of callback objects. Each player
 * callback is logged and, where relevant, forwarded to a single ShortVideoPlayerListener keyed by
 * the player UID. State callbacks also update the playing and pause flags. start, stop, pause and
 * release pair each player call with CacheManager start or stop calls on the current playing URL,
 * and stop and pause send an IHiido stats event whenever a videoId above zero has been set.
 */
package com.duowan.voice.shortvideo.play

import android.text.TextUtils
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import axis.ServiceHub
import log.LogUtil
import com.duowan.voice.shortvideo.IVideoPlayer
import com.duowan.voice.shortvideo.cache.CacheManager
import com.duowan.voice.shortvideo.preload.PreloadManager
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.hiido.api.IHiido
import com.yy.transvod.player.DataSource
import com.yy.transvod.player.OnPlayerCachePositionUpdateListener
import com.yy.transvod.player.OnPlayerErrorListener
import com.yy.transvod.player.OnPlayerFirstVideoFrameShowListener
import com.yy.transvod.player.OnPlayerInfoListener
import com.yy.transvod.player.OnPlayerLoadingUpdateListener
import com.yy.transvod.player.OnPlayerPlayCompletionListener
import com.yy.transvod.player.OnPlayerPlayPositionUpdateListener
import com.yy.transvod.player.OnPlayerStateUpdateListener
import com.yy.transvod.player.OnPlayerVideoPlayStatChangedListener
import com.yy.transvod.player.PlayerOptions
import com.yy.transvod.player.VodPlayer

/**
 * An empty or null videoCacheDir, including the default "", makes initPlayer fall back to the
 * PreloadManager cache directory.
 */
class ShortVideoPlayer(
    videoCacheDir: String? = ""
) : IVideoPlayer {
    /**
     * Becomes null only in release; from then on every safe call is a no-op, and the getters
     * return 0 or null.
     */
    private var player: VodPlayer? = null
    private var listener: IVideoPlayer.ShortVideoPlayerListener? = null
    /**
     * The state callback sets playing and pause, and setPlaying and setPause can also set them, so
     * they hold whichever write came last.
     */
    private var playing: Boolean = false
    /**
     * Set by start, cleared by stop and release, and otherwise only changed through setStart.
     */
    private var start: Boolean = false
    private var pause: Boolean = false
    /**
     * Set by setDataSource, while setVideoUrl leaves it as it was; zero means no stats event is
     * sent. stop resets it to 0 but pause does not, so a pause followed by a stop reports the same
     * id twice.
     */
    private var videoId = 0L
    /**
     * Cleared in start and set by the one-loop completion callback; stop and pause report it as
     * "1" when set and "2" otherwise.
     */
    private var hasPlayCompletionOneLoop = false

    companion object {
        private const val TAG = "ShortVideoPlayer"
    }

    /**
     * Sends the frequent position and loading logs under their own tag, apart from TAG.
     */
    private val progressTag = "Player_Progress_Info"

    /**
     * Each listener is kept in a field so registerListeners always hands the player the same
     * instances.
     */
    private val loadingUpdateListener = OnPlayerLoadingUpdateListener { player, progress ->
        notifyLoadingUpdate(player, progress)
    }

    private val firstFrameShowListener = OnPlayerFirstVideoFrameShowListener { player, width, height, time ->
        notifyFirstVideoFrameShow(player, width, height, time)
    }

    private val errorListener = OnPlayerErrorListener { player, p1, errorCode, p3 ->
        notifyError(player, p1, errorCode, p3)
    }

    private val stateUpdateListener = OnPlayerStateUpdateListener { player, state, desc ->
        notifyStateUpdate(player, state, desc)
    }


    private val playPositionUpdateListener = OnPlayerPlayPositionUpdateListener { player, position ->
        notifyPlayPositionUpdate(player, position)
    }
    private val videoPlayStatChangedListener = OnPlayerVideoPlayStatChangedListener { isPaused ->

        notifyVideoPlayPaused(isPaused)
    }
    /**
     * Full completion is only logged; the listener hears only about one-loop completion.
     */
    private val playCompletionListener = object : OnPlayerPlayCompletionListener {
        override fun onPlayerPlayCompletion(player: VodPlayer?) {
            LogUtil.info(
                TAG,
                "onPlayerPlayCompletion ${player?.playerUID}"
            )
        }

        override fun onPlayerPlayCompletionOneLoop(player: VodPlayer?) {
            LogUtil.info(
                TAG,
                "onPlayerPlayCompletionOneLoop ${player?.playerUID}"
            )
            // Set before forwarding, so a listener that stops or pauses from inside the callback
            // already reports a finished loop.
            hasPlayCompletionOneLoop = true
            listener?.onPlayerPlayCompletionOneLoop(player?.playerUID)
        }
    }
    /**
     * Cache progress and disk-write completion are only logged here, and none of this reaches the
     * listener.
     */
    private val cachePositionUpdateListener = object : OnPlayerCachePositionUpdateListener {
        override fun onPlayerCachePositionUpdate(player: VodPlayer?, position: Long) {
            LogUtil.info(TAG, "onPlayerCachePositionUpdate position:$position")
        }

        override fun onPlayerCacheWriteToDiskCompleted(player: VodPlayer?, playingUrl: String?) {
            LogUtil.info(
                TAG,
                "onPlayerCacheWriteToDiskCompleted path:$playingUrl"
            )
        }
    }


    private val playerInfoListener = object : OnPlayerInfoListener {
        override fun onPlayerInfo(player: VodPlayer?, infoType: Int, infoValue: Long) {
            // Only infoType 0, 2 and 3 are logged, with the labels in the messages; any other
            // value is ignored.
            when (infoType) {
                0 -> {
                    LogUtil.info(
                        TAG,
                        "onPlayerInfo downloadSpeed:$infoValue"
                    )
                }
                3 -> {
                    LogUtil.info(
                        TAG,
                        "onPlayerInfo duration:$infoValue"
                    )
                }
                2 -> {
                    LogUtil.info(
                        TAG,
                        "onPlayerInfo totalSize:$infoValue"
                    )
                }
            }
        }

        override fun onPlayerVideoSizeUpdate(player: VodPlayer?, width: Int, height: Int) {
            LogUtil.info(
                TAG,
                "onPlayerVideoSizeUpdate width:$width height:$height"
            )
        }

        override fun onPlayerVideoQualityChange(switchResult: String?) {

        }
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block has to
     * stay below the listener fields. Otherwise registerListeners would read them before they are
     * set.
     */
    init {
        initPlayer(videoCacheDir)

    }

    private fun notifyVideoPlayPaused(isPaused: Boolean) {
        LogUtil.info(TAG, "onPlayerVideoPlayPaused $isPaused")
    }

    private fun notifyPlayPositionUpdate(player: VodPlayer?, position: Long) {
        LogUtil.info(
            progressTag,
            "onPlayerPlayPositionUpdate position:$position"
        )
        // Duration is read from the player at each callback and is null if the player is null.
        listener?.onPlayerPlayPositionUpdate(player?.playerUID, player?.duration, position)
    }

    private fun notifyFirstVideoFrameShow(player: VodPlayer?, width: Int, height: Int, time: Int) {
        LogUtil.info(
            TAG,
            "onPlayerFirstVideoFrameShow ${player?.playerUID} width:$width height:$height time:$time"
        )
        listener?.onPlayerFirstVideoFrameShow(
            player?.playerUID,
            player?.duration,
            width,
            height,
            time
        )
    }

    private fun notifyError(player: VodPlayer?, p1: String?, errorCode: Int, p3: Int) {
        LogUtil.info(
            TAG,
            "onPlayerError ${player?.playerUID} p1:$p1 errorCode:$errorCode p3:$p3"
        )
        listener?.onPlayerError(player?.playerUID, p1, errorCode, p3)
    }

    private fun notifyLoadingUpdate(player: VodPlayer?, progress: Int) {
        LogUtil.info(progressTag, "onLoadingUpdate ${player?.playerUID} progress:$progress")
        listener?.onLoadingUpdate(player?.playerUID, progress)
    }

    private fun notifyStateUpdate(player: VodPlayer?, state: Int, desc: Int) {
        LogUtil.info(TAG, "onPlayerStateUpdate ${player?.playerUID} state:$state desc:$desc")
        // States 3 and 4 give playing=true, 5 gives pause=true, and 0–2, 6 and 7 clear both flags.
        // For example, state 5 makes isPlaying false and isPause true. Any value outside 0–7
        // leaves both flags unchanged.
        when (state) {
            0 -> {
                playing = false
                pause = false
            }
            1 -> {
                playing = false
                pause = false
            }
            2 -> {
                playing = false
                pause = false
            }
            3 -> {
                playing = true
                pause = false
            }
            4 -> {
                playing = true
                pause = false
            }
            5 -> {
                playing = false
                pause = true
            }
            6 -> {
                playing = false
                pause = false
            }
            7 -> {
                playing = false
                pause = false
            }
        }

        // The listener is called after the flags are updated, so isPlaying and isPause queried
        // from inside the callback already match this state.
        listener?.onPlayerStateUpdate(player?.playerUID, state, desc)
    }

    private fun registerListeners() {
        LogUtil.info(TAG, "setListener $playCompletionListener")
        // Runs only once player is assigned; if player were null, apply would be skipped and no
        // callbacks would be registered.
        player?.apply {
            // add player listener
            this.setOnPlayerPlayCompletionListener(playCompletionListener)
            this.setOnPlayerLoadingUpdateListener(loadingUpdateListener)
            this.setOnPlayerFirstVideoFrameShowListener(firstFrameShowListener)
            this.setOnPlayerErrorListener(errorListener)
            this.setOnPlayerStateUpdateListener(stateUpdateListener)
            this.setOnPlayerPlayPositionUpdateListener(playPositionUpdateListener)
            this.setOnPlayerVideoPlayStatChangedListener(videoPlayStatChangedListener)
            this.setOnPlayerCachePositionUpdateListener(cachePositionUpdateListener)
            this.setOnPlayerInfoListener(playerInfoListener)
        }
    }

    private fun initPlayer(cacheDir: String?) {
        val options = PlayerOptions()
        // TextUtils.isEmpty is true for both null and "", so either value selects the
        // PreloadManager directory.
        options.cacheDirectory = if (TextUtils.isEmpty(cacheDir)) {
            PreloadManager.getOrCreateInstance().getCacheDirectory()
        } else {
            cacheDir
        }
        options.videoCodec = 1
        options.audioCodec = 0
        options.videoSeekMode = 1
        options.usingSurfaceView = true
        player = VodPlayer(AppManager.getAppContext(), options)
        // Sets an initial display mode, which setDisplayMode can change later.
        player?.setDisplayMode(2)
        LogUtil.info(
            TAG,
            "player init player:${player?.playerUID} cacheDir:$cacheDir"
        )
        registerListeners()
    }

    override fun attachPlayer(parent: ViewGroup, params: ViewGroup.LayoutParams?) {
        LogUtil.info(
            TAG,
            "attachPlayer parent:$parent lp:$params  ${player?.playerUID}"
        )
        player?.apply {
            // The view is added at index childCount, so it goes last among the parent's children.
            // When no params are given it fills the parent in both directions.
            this.playerView?.apply {
                (this as View).let {
                    parent.addView(
                        it,
                        parent.childCount,
                        params ?: ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
                }
            }

        }
    }


    override fun attachPlayer(parent: ViewGroup, width: Int, height: Int) {
        LogUtil.info(
            TAG,
            "attachPlayer parent:$parent width:$width height:$height ${player?.playerUID}"
        )
        // Turns width and height into LayoutParams and delegates, so both overloads follow the
        // same path.
        attachPlayer(parent, ViewGroup.LayoutParams(width, height))
    }



    override fun detachPlayer() {
        LogUtil.info(TAG, "detachPlayer ${player?.playerUID}")
        player?.apply {
            this.playerView?.apply {
                (this as View).let {
                    val parent = it.parent
                    // Removes the view only if it is attached, so calling detachPlayer twice, or
                    // before any attach, does nothing to the views.
                    if (null != parent) {
                        (parent as ViewGroup).removeView(it)
                    }
                }
            }
        }

        // Detaching also drops the listener, so callbacks reach no one until setPlayerListener is
        // called again.
        this@ShortVideoPlayer.listener = null

    }

    override fun pause() {
        LogUtil.info(TAG, "pause ${player?.playerUID}")
        player?.pause()
        // The event differs from stop's only in its last argument, "2" here and "1" in stop.
        // videoId is not reset, so later pauses report it again.
        if (videoId > 0) {
            LogUtil.info(
                TAG,
                "pause ${player?.playerUID} currentPosition${player?.currentPosition} duration${player?.duration} hasPlayCompletionOneLoop$hasPlayCompletionOneLoop videoId$videoId"
            )

            val hiido: IHiido? = ServiceHub.getService(IHiido::class.java)
            // If player is null, player?.duration.toString() produces the string "null" and the
            // UID argument becomes "".
            hiido?.sendEvent(
                "58507",
                "0001",
                player?.duration.toString(),
                if (hasPlayCompletionOneLoop) "1" else "2",
                "${player?.playerUID ?: ""}",
                "$videoId",
                "2"
            )
        }
        // Caching stops on the current URL, or on "" if there is none. flushCache then runs on
        // every pause.
        CacheManager.instance().stopCache(player?.playingUrl ?: "")
        CacheManager.instance().flushCache()
    }

    override fun release() {
        LogUtil.info(TAG, "release ${player?.playerUID}")
        detachPlayer()
        this@ShortVideoPlayer.listener = null
        // read before the player is stopped and dropped
        val playingUrl = player?.playingUrl ?: ""
        // Unlike stop, release sends no stats event and does not reset videoId.
        player?.stop()
        player?.release()
        start = false
        // After this, getPlayerId returns 0, getTextureView returns null, and the video size
        // getters return 0.
        player = null
        CacheManager.instance().stopCache(playingUrl)
    }

    override fun resume() {
        LogUtil.info(TAG, "resume ${player?.playerUID}")
        player?.resume()
    }

    override fun seekTo(time: Long) {
        LogUtil.info(TAG, "seekTo time:$time ${player?.playerUID}")
        player?.seekTo(time)
    }

    override fun setDataSource(url: String, videoId:Long, proto: Int?) {
        LogUtil.info(
            TAG,
            "setDataSource url:$url ${player?.playerUID} videoId$videoId"
        )
        this.videoId = videoId
        // A null proto becomes 0, which is the same value setVideoUrl always passes.
        player?.setDataSource(DataSource(url, proto ?: 0))
    }

    override fun setDisplayMode(displayMode: Int) {
        LogUtil.info(
            TAG,
            "setDisplayMode displayMode:$displayMode ${player?.playerUID}"
        )
        player?.setDisplayMode(displayMode)
    }

    override fun setLoopTimes(times: Int) {
        LogUtil.info(TAG, "setLoopTimes times:$times ${player?.playerUID}")
        // Passed straight to setNumberOfLoops; the one-loop callback is what sets
        // hasPlayCompletionOneLoop.
        player?.setNumberOfLoops(times)
    }

    override fun setPlayerListener(listener: IVideoPlayer.ShortVideoPlayerListener?) {
        LogUtil.info(TAG, "setPlayListener $listener")
        this@ShortVideoPlayer.listener = listener
    }

    override fun setVideoUrl(url: String) {
        LogUtil.info(TAG, "setVideoUrl url:$url ${player?.playerUID}")
        player?.setDataSource(DataSource(url, 0))
    }

    override fun setVolume(volume: Int) {
        LogUtil.info(TAG, "setVolume:$volume")
        player?.setVolume(volume)
    }

    override fun start() {
        LogUtil.info(TAG, "start ${player?.playerUID}")
        // The player starts before playingUrl is read for startCache, and the loop flag is cleared
        // so the next stats event reflects only this run.
        player?.start()
        start = true
        hasPlayCompletionOneLoop = false
        CacheManager.instance().startCache(player?.playingUrl ?: "")
    }

    override fun stop() {
        LogUtil.info(
            TAG,
            "stop ${player?.playerUID} currentPosition${player?.currentPosition} duration${player?.duration} hasPlayCompletionOneLoop$hasPlayCompletionOneLoop videoId$videoId"
        )
        if (videoId > 0) {
            val hiido: IHiido? = ServiceHub.getService(IHiido::class.java)
            hiido?.sendEvent(
                "58507",
                "0001",
                player?.duration.toString(),
                if (hasPlayCompletionOneLoop) "1" else "2",
                "${player?.playerUID ?: ""}",
                "$videoId",
                "1"
            )

            // The reset stops a second stop from reporting the same video again until
            // setDataSource supplies a new id.
            videoId = 0

        }
        player?.stop()
        start = false
        // playingUrl is read after player.stop(), so caching stops on whatever URL the player
        // still reports.
        CacheManager.instance().stopCache(player?.playingUrl ?: "")
    }

    override fun setPlaying(playing: Boolean) {
        // Overrides the flag only until the next state callback writes it.
        this.playing = playing
    }

    override fun setPause(pause: Boolean) {
        this.pause = pause
    }

    override fun getVideoHeight(): Int {
        return player?.videoHeight ?: 0
    }

    override fun getVideoWidth(): Int {
        return player?.videoWidth ?: 0
    }

    override fun isPlaying(): Boolean {
        return playing
    }

    override fun isPause(): Boolean {
        return pause
    }

    override fun isStart(): Boolean {
        return start
    }

    override fun setStart(start: Boolean) {
        this.start = start
    }

    override fun getPlayerId(): Int {
        return player?.playerUID ?: 0
    }

    override fun getTextureView(): TextureView? {
        // Returns null when the player is released or when its view is not a TextureView.
        return player?.playerView as? TextureView
    }
}
