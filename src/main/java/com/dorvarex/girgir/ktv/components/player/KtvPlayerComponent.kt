/*
 * Connects the karaoke player area to the player's state. The player service pushes events through
 * the PlayerServiceEventHandler callbacks into KtvPlayerViewModel. observeData subscribes to the
 * view model's live data, and each observer either forwards the value to PlayerAreaViewController
 * or updates views inside the container. attach must run before observeData, because observation
 * is skipped while no container is set. onInitialize restores the room's current song and
 * registers this component as the service listener, and onDestroy unregisters it before clearing
 * the container, controller and event handler.
 */
package com.dorvarex.girgir.ktv.components.player

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import logger.LogUtil
import com.findyou.proto.nano.KtvPlayCenter
import com.dorvarex.girgir.ktv.IKtvEventHandler
import com.dorvarex.girgir.ktv.KtvModule
import com.dorvarex.girgir.ktv.KtvPlayerState
import com.dorvarex.girgir.ktv.LyricsDownloadState
import com.dorvarex.girgir.ktv.R
import com.dorvarex.girgir.ktv.components.AbsKtvComponent
import com.dorvarex.girgir.ktv.components.IComponentManager
import com.dorvarex.girgir.ktv.components.player.listeners.PlayerServiceEventHandler
import com.dorvarex.girgir.ktv.components.song.KtvChoseSongService
import com.dorvarex.girgir.ktv.dialog.ChoseMusicInteractiveDialog
import com.dorvarex.girgir.ktv.dialog.KtvCommonDialog
import com.dorvarex.girgir.ktv.services.AbsKtvComponentService
import com.dorvarex.girgir.ktv.utils.AppContext
import com.dorvarex.girgir.ktv.utils.SafeLiveData
import ktvsong.SongInfo
import extension.isTrue
import lyric.LrcDownloadInfo
import kotlin.LazyThreadSafetyMode

/**
 * 播放组件
 *
 */
class KtvPlayerComponent(viewModelProvider: ViewModelProvider)
    : AbsKtvComponent<KtvPlayerViewModel, PlayerComponentService>(viewModelProvider),
        IKtvPlayerComponent, PlayerAreaViewController.Companion.PlayerAreaViewEventListener,
        PlayerServiceEventHandler {

    // 播放组件挂载到的View
    private var containerView: ViewGroup? = null

    // 歌曲字符展示歌词的控制器
    private var playerAreaController: PlayerAreaViewController? = null

    // 处理事件
    private var ktvEventHandler: IKtvEventHandler? = null

    /**
     * The type parameter T is not used; the same service class is returned for any T.
     */
    override fun <T : AbsKtvComponentService?> getServiceClass(): Class<*>? {
        return PlayerComponentService::class.java
    }

    /*
     *   IKtvPlayerComponent
     * */

    override fun originalSingChange(isOriginSing: Boolean) {
        // Only writes the view model; observeData here does not subscribe to originalSingLiveData,
        // so any UI effect comes from other observers.
        getPlayerViewModel().originalSingLiveData.value = isOriginSing
    }

    override fun singerUid(): Long {
        // Returns 0 when there is no view model value, song, singer info or uid, the same fallback
        // notifySongChange uses for "no singer".
        return getPlayerViewModel()?.songLiveData?.value?.singerInfo?.uid ?: 0L
    }

    override fun stopMusic() {
        getPlayerService()?.stopPlay(isStopMusic = true)
    }

    override fun isSingerOnSeat(): Boolean {
        // isTrue turns a missing room proxy (null) into false.
        return getRoomProxy()?.isMicrophoneSeated().isTrue()
    }

    override fun setKtvEventHandler(eventHandler: IKtvEventHandler) {
        this.ktvEventHandler = eventHandler
    }

    /**
     * Both order-song views share onOrderSongClick; the already-chosen counter opens the dialog
     * with TAB_SONG_PICKED true, the other view uses the interface's default argument.
     */
    override fun attach(container: ViewGroup, controller: PlayerAreaViewController) {
        LogUtil.i(getLogTag(), "attach")
        containerView = container
        containerView?.findViewById<TextView>(R.id.tv_alreadyChoseNum)?.setOnClickListener {
            onOrderSongClick(true)
        }
        containerView?.findViewById<TextView>(R.id.tv_wantChoseSong)?.setOnClickListener {
            onOrderSongClick()
        }
        playerAreaController = controller
        // Routes the controller's clicks back into onNextSongClick, onOrderSongClick and
        // onDurationTipClick of this component.
        playerAreaController?.setEventListener(this)
    }

    /**
     * 判断是否有免费点歌机会
     * */
    override fun hasFreeOrderSongChance(): Boolean {
        // A missing chose-song service yields false rather than null.
        val chooseSongService = getComponentManager().getService(KtvChoseSongService::class.java)
        return chooseSongService?.isFreeChanceAvailable.isTrue()
    }

    override fun ktvPlayerStateLiveData(): SafeLiveData<KtvPlayerState> {
        return getPlayerViewModel().playerState
    }

    /**
     * Registers under the IKtvPlayerComponent key; the componentMngr parameter is not used,
     * getComponentMngr() is used instead.
     */
    override fun registerComponent(componentMngr: IComponentManager?) {
        getComponentMngr().addLoadedComponent(IKtvPlayerComponent::class.java, this)
    }

    override fun unregisterComponent(componentMngr: IComponentManager?) {
        getComponentMngr().removeLoadedComponent(IKtvPlayerComponent::class.java)
    }

    /* ----- [AbsKtvComponent] from here ----- */
    override fun getLogTag(): String = "KtvPlayerComponent"

    /**
     * Only logs; nothing is built here, the container comes from attach.
     */
    override fun onCreateView() {
        if (containerView == null) {
            LogUtil.i(getLogTag(), "onCreateView parent view not ready, ignored.")
        }
    }

    override fun onViewCreated() {
        // 必须要有播放展示区域
        if (containerView == null) return
        LogUtil.i(getLogTag(), "onViewCreated")
    }

    override fun onDestroy(lifecycleOwner: LifecycleOwner) {
        // The service listener is cleared before teardown so service callbacks stop reaching a
        // component whose views are being released.
        getPlayerService()?.setPlayerListener(null)
        super.onDestroy(lifecycleOwner)
        // The controller is released before its reference is dropped, since it cannot be reached
        // afterwards.
        playerAreaController?.release()
        containerView = null
        playerAreaController = null
        ktvEventHandler = null
    }

    override fun onInitialize() {
        super.onInitialize()
        // Seeds the view model with the room's current song before this component starts receiving
        // service events.
        getPlayerViewModel().restoreSong(getCurrentSongInfo())
        getPlayerService()?.setPlayerListener(this)
    }

    override fun onStart(lifecycleOwner: LifecycleOwner) {
        super.onStart(lifecycleOwner)
        // Pushes the service's current song straight to the controller on every start, independent
        // of the live data observers.
        playerAreaController?.syncPlayerArea(getPlayerService()?.getSongInfo())
    }

    override fun observeData() {
        // 必须要有播放展示区域
        if (containerView == null) return

        // Each observer is bound with this component as the LifecycleOwner, so delivery follows
        // its lifecycle.
        with(getPlayerViewModel()) {

            // 播放状态
            playerState.observe(this@KtvPlayerComponent) { onPlayerStateChanged(it) }

            // 准备开始倒计时
            prepareCountDown.observe(this@KtvPlayerComponent) { onSecondsChanged(it) }

            // 播放进度
            playProcess.observe(this@KtvPlayerComponent) { onPlayProgressChanged(it) }

            // 当前点唱的歌曲
            songLiveData.observe(this@KtvPlayerComponent) { onSongChanged(it) }

            // 舱内恢复的歌曲
            restoreLiveData.observe(this@KtvPlayerComponent) { onRestoreChanged(it) }

            // 歌词下载状态
            lrcStateLiveData.observe(this@KtvPlayerComponent) { onLrcStateChanged(it) }

            // 是否已使用每日免费点歌机会
            usedDailyFreeLiveData.observe(this@KtvPlayerComponent) { onUsedDailyFreeChanged(it) }

            // 已点歌曲数量
            alreadyChoseCountLiveData.observe(this@KtvPlayerComponent) { onAlreadyChoseCountChanged(it) }
        }
        LogUtil.i(getLogTag(), "observeData restore: ${KtvModule.getRoomConfig()?.getRoomProxy()?.isMiniRestoreFlag()}")
    }

    /* ----- [PlayerServiceEventHandler] from here ----- */

    @MainThread
    override fun onPlayerStateChange(newPlayState: KtvPlayerState) {
        // Marked @MainThread, so the service is expected to deliver state changes on the main
        // thread.
        getPlayerViewModel().onPlayerStateChange(newPlayState)
    }

    override fun onLrcDownloadStateChange(state: LyricsDownloadState, info: LrcDownloadInfo?) {
        getPlayerViewModel().onLrcDownloadStateChanged(state, info)
    }

    override fun onNextSong(songInfo: SongInfo?) {
        getPlayerViewModel().onNextSong(songInfo)
    }

    override fun onPlayProcessChange(process: Long) {
        // postValue lets this run off the main thread; several progress values posted before the
        // main thread runs collapse to the latest one.
        getPlayerViewModel().playProcess.postValue(process)
    }

    override fun onOriginSwitch(originComing: Boolean) {
        getPlayerViewModel().setOriginalSong(originComing)
    }

    override fun onPrepareCountDownTick(seconds: Int) {
        getPlayerViewModel().onPrepareCountDown(seconds)
    }

    /* ----- [PlayerAreaViewController.Companion.PlayerAreaViewEventListener] from here ----- */

    override fun onDurationTipClick() {}

    /**
     * The callback is passed on and only runs if the user confirms in the next-song dialog.
     */
    override fun onNextSongClick(callback: () -> Unit) {
        LogUtil.i(getLogTag(), "onNextSongClick")
        showNextSongTip(callback)
    }

    override fun onOrderSongClick(isTabSongPicked: Boolean) {
        // A new dialog is created for each click; the flag travels in its arguments under
        // TAB_SONG_PICKED.
        val orderDialog = ChoseMusicInteractiveDialog()
        val arg = Bundle().apply {
            putBoolean("TAB_SONG_PICKED", isTabSongPicked)
        }
        orderDialog.arguments = arg
        // If the room config or proxy is missing, show receives a null context.
        orderDialog.show(KtvModule.getRoomConfig()?.getRoomProxy()?.getRoomProxyContext())
    }

    override fun recoverSong() {
        // Same restore step as onInitialize, triggered through the interface.
        getPlayerViewModel()?.restoreSong(getCurrentSongInfo())
    }

    override fun handleRemotePlayProcess(process: KtvPlayCenter.PlayProcess) {
        getPlayerViewModel().handlePlayProcess(process)
    }

    // 恢复歌曲状态
    private fun onRestoreChanged(songInfo: SongInfo?) {
        // Example: a null proxy gives null, isTrue makes it false, so original vocals are switched
        // off and the first song plays; only a true flag leaves the restored song untouched.
        val isMiniRestore = KtvModule.getRoomConfig()?.getRoomProxy()?.isMiniRestoreFlag().isTrue()
        LogUtil.i(getLogTag(), "firstOrderSongInfo restore: $isMiniRestore")
        if (!isMiniRestore) {
            getPlayerViewModel().setOriginalSong(false)
            getPlayerViewModel().playFirstSong()
        }
    }

    private fun onLrcStateChanged(lrcDownloadInfo: LrcDownloadInfo?) {
        playerAreaController?.loadLrc(lrcDownloadInfo)
    }

    /**
     * 更新是否使用了每日免费点歌机会
     * */
    private fun onUsedDailyFreeChanged(usedTodayFreeChange: Boolean) {
        updateFirstSongFreeIcon(usedTodayFreeChange)
        // The free icon in the container and the controller's daily-free UI are updated from the
        // same value.
        playerAreaController?.updateDailyFreeUI(usedTodayFreeChange)
    }

    /**
     * “点歌机会免费”icon展示
     * */
    private fun updateFirstSongFreeIcon(usedTodayFreeChange: Boolean?) {
        val imgFirstSongFree = containerView?.findViewById<ImageView>(R.id.img_firstSongFree)
        imgFirstSongFree?.let {
            // Only an explicit true hides the icon; false or null show it.
            it.visibility = if (usedTodayFreeChange == true) View.GONE else View.VISIBLE
        }
    }

    private fun onAlreadyChoseCountChanged(songCount: Int) {
        updateAlreadyChoseCount(songCount)
    }

    private fun updateAlreadyChoseCount(songCount: Int) {
        containerView?.findViewById<TextView>(R.id.tv_alreadyChoseNum)?.let {
            // The count is placed into the localized template with String.format, so 3 songs fill
            // the template's placeholder with 3.
            val formatStr = AppContext.getString(R.string.ktv_already_chose_list)

            it.text = String.format(formatStr, songCount)
        }
    }

    private fun onPlayProgressChanged(progress: Long) {
        playerAreaController?.updateDuration(progress)
    }

    private fun onPlayerStateChanged(newState: KtvPlayerState) {
        playerAreaController?.onPlayStateChanged(newState)
    }

    private fun onSecondsChanged(seconds: Int) {
        playerAreaController?.countDownForPreparing(seconds)
    }

    private fun onSongChanged(songInfo: SongInfo?) {
        notifySongChange(songInfo)
        playerAreaController?.handleCurrentSongChange(songInfo)
    }

    private fun notifySongChange(songInfo: SongInfo?) {
        // A null song or missing singer reports uid 0 to the event handler.
        val singerUid = songInfo?.singerInfo?.uid ?: 0L
        LogUtil.i(getLogTag(), "notifySongChange uid $singerUid.")
        ktvEventHandler?.onSingerChange(singerUid)
    }

    private fun showNextSongTip(callback: () -> Unit) {
        // Without a room context no dialog appears, so the callback is never invoked.
        val context = getRoomProxy()?.getRoomProxyContext() ?: return
        val commonDialog = KtvCommonDialog()
        commonDialog.setTitle(AppContext.getString(R.string.ktv_next_song_tips))
        commonDialog.setCancelText(AppContext.getString(R.string.ktv_music_think_again))
        commonDialog.setConfirmText(AppContext.getString(R.string.ktv_music_confirm))
        // Confirm repeats the non-mini restore steps (original vocals off, play first song) and
        // then invokes the callback; cancelling never calls it.
        commonDialog.setConfirmListener {
            getPlayerViewModel().setOriginalSong(false)
            getPlayerViewModel().playFirstSong()
            callback.invoke()
        }
        commonDialog.show(context)
    }

    /**
     * LazyThreadSafetyMode.NONE does no locking, so the first access must not race between
     * threads; the view model is fetched once and reused afterwards.
     */
    private val componentViewModelLazy = lazy(LazyThreadSafetyMode.NONE) {
        viewModelProvider.get(KtvPlayerViewModel::class.java)
    }

    /**
     * Every view model access in this class goes through this lazy value.
     */
    fun getPlayerViewModel(): KtvPlayerViewModel = componentViewModelLazy.value
}
