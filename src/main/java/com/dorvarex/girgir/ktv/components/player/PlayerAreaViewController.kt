/*
 * Shows the karaoke player area by swapping three lazily inflated panels (no song ordered,
 * preparing, singing) inside the ktv_player_component_view_wrapper layout, according to a
 * PlayerViewState. Player states come in through onPlayStateChanged and pass through setViewState
 * to one of the show*State methods. Those methods look up child views through componentLayout and
 * fill them from the shared currentSongInfo and lyricsReader. Song and lyrics data arrive through
 * handleCurrentSongChange, syncPlayerArea and loadLrc; data given while not singing is kept and
 * applied when the singing panel is shown. While singing, updateDuration advances the lyrics and
 * rewrites the progress text only after enough progress has passed.
 */
package com.dorvarex.girgir.ktv.components.player

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import log.LogUtil
import com.dorvarex.girgir.ktv.KtvModule
import com.dorvarex.girgir.ktv.KtvPlayerState
import com.dorvarex.girgir.ktv.R
import com.dorvarex.girgir.ktv.base.BasePopupWindow
import lrc.LrcDownloadInfo
import com.dorvarex.girgir.ktv.components.player.lrc.widget.AsyncLrcView
import com.dorvarex.girgir.ktv.dialog.SoundConsolePopupWindow
import com.dorvarex.girgir.ktv.utils.AppContext
import com.dorvarex.girgir.ktv.utils.DisplayUtils
import com.dorvarex.girgir.ktv.utils.GlideUtils
import com.dorvarex.girgir.ktv.utils.TimeUtils
import com.dorvarex.girgir.ktv.utils.setClickListener
import com.dorvarex.girgir.ktv.widget.CircleImageView
import kotlin.math.max
import song.SongInfo
import util.BooleanUtils

/**
 * componentLayout must contain the wrapper and every id looked up below. Ids inside a panel
 * resolve through componentLayout only after switchStateView has added that panel to the wrapper,
 * which is why several lookups use nullable casts.
 */
class PlayerAreaViewController(private val componentLayout:View) {

    /**
     * 当前的View状态
     */
    private var viewState = PlayerViewState.NONE

    /**
     * 准备状态的View
     */
    private fun getPrepareView():ViewGroup{
        return prepareViewLazy.value
    }
    /**
     * Each panel is inflated without a parent, so it is attached only when switchStateView adds
     * it. NONE mode means the lazy does no locking on first access.
     */
    private val prepareViewLazy = lazy(mode = LazyThreadSafetyMode.NONE){
        LayoutInflater.from(componentLayout.context).inflate(R.layout.ktv_sing_prepare_view,null,false) as ViewGroup
    }

    private val noOrderViewLazy = lazy(mode = LazyThreadSafetyMode.NONE){
        LayoutInflater.from(componentLayout.context).inflate(R.layout.ktv_no_song_order_view,null,false) as ViewGroup
    }

    /**
     * 点歌的View
     */
    private val noOrderView:ViewGroup
        get() = noOrderViewLazy.value

    /**
     * 演唱的View
     */
    private val singingView:ViewGroup
        get() = singingViewLazy.value
    private val singingViewLazy = lazy(mode = LazyThreadSafetyMode.NONE){
        LayoutInflater.from(componentLayout.context).inflate(R.layout.ktv_area_singing_view,null,false) as ViewGroup
    }


    /**
     * 歌词的Reader
     */
    @Volatile
    internal var lyricsReader:LrcDownloadInfo? = null

    /**
     * 当前歌曲信息
     */
    internal var currentSongInfo:SongInfo? = null

    /**
     * 当前包裹中的ViewId
     */
    private var currentViewId = 0

    /**
     * Progress value at which the progress text was last rewritten. updateDuration compares
     * against it, and handleCurrentSongChange resets it to 0.
     */
    var lastDurationTime = 0L


    /**
     *
     * 是否使用掉日常点歌权益
     */
    private var usedDailyFree:Boolean  = true



    /**
     * Runs after the fields declared above it but before eventListener and songLabel below get
     * their initializers. It shows the no-order panel, whose click handler reads eventListener
     * only when clicked.
     */
    init { onPlayStateChanged(KtvPlayerState.IDLE) }

    /**
     * 刷新日常赠送的权益
     */
    fun updateDailyFreeUI(used:Boolean){
        usedDailyFree = used
        LogUtil.info(TAG,"updateUsedDailyFreeUI usedDailyFree $used")
        // The button lives in the no-order panel, so it is only touched in that state. Otherwise
        // the flag is just stored, and showNoOrderState applies it when the panel appears.
        if(isState(PlayerViewState.STATE_NO_ORDER)){ //如果是没有点歌状态，那么直接刷新UI
            (componentLayout.findViewById(R.id.daily_free_order_btn) as TextView?)?.visibility = if(usedDailyFree) View.GONE else View.VISIBLE
        }
    }



    /**
     * 设置PlayerViewState状态
     * @param new PlayerViewState
     */
    fun setViewState(new: PlayerViewState) {
        // A call with the current state returns here, so panels are not rebound and listeners are
        // not reset.
        if(isState(new)) {
            return
        }
        LogUtil.info(TAG,"viewStateChange new $new, old $viewState")
        // The state is stored before the show method runs because showPrepareState branches on
        // viewState. NONE and any unlisted state change viewState but leave the visible panel as
        // it is.
        viewState = new
        when(viewState){
            PlayerViewState.STATE_NO_ORDER -> {//点歌状态
                showNoOrderState()
            }
            // All three states share the prepare panel; showPrepareState picks the texts for each
            // one.
            PlayerViewState.STATE_LRC_DOWNLOADING,PlayerViewState.STATE_LRC_DOWNLOADED,PlayerViewState.STATE_SING_PREPARE -> { //准备状态
                showPrepareState()
            }
            PlayerViewState.STATE_SING -> {//演唱状态
                showSingState()
            }
            else -> {}
        }
    }

    fun release() {
        LogUtil.info(TAG,"release")
        // The cast is nullable because the singing panel may never have been added.
        val lyricsView = (componentLayout.findViewById(R.id.ktv_lyrics_view)) as AsyncLrcView?
        lyricsView?.release()
    }


    /**
     * 播放歌词
     * @param progress Long 播放的进度
     */
    private fun playLyrics(progress:Long) {
        // Called on every updateDuration call. It does nothing until loadLrc has given the view a
        // reader.
        val lyricsView = (componentLayout.findViewById(R.id.ktv_lyrics_view)) as AsyncLrcView?
        if(lyricsView!=null && lyricsView.getLyricsReader()!=null){
            lyricsView.play(progress)
        }
    }




    /**
     * 点歌状态
     */
    fun showNoOrderState() {
        switchStateView(noOrderView)
        // setOnClickListener replaces the previous handler, so entering this state again does not
        // stack handlers.
        componentLayout.findViewById<LinearLayout>(R.id.ktv_order_song_btn).setOnClickListener {
            eventListener?.onOrderSongClick()
        }
        // Re-applies the stored daily-free flag now that the panel and its button are attached;
        // with the default true the button stays hidden.
        updateDailyFreeUI(usedDailyFree)
    }

    /**
     * Both spans are computed from lengths rather than found in the text. This assumes
     * ktv_lrc_prepare_song_text starts with the singer name and puts exactly two characters before
     * the bracketed song text. Example: singer "Ann" with a 6-character bracketed song text gives
     * white spans [0,3) and [5,11).
     */
    fun buildSingerSongText(singerName: String, songName: String): SpannableString {
        val songText = String.format(AppContext.getString(R.string.ktv_prepare_song_name_brackets), songName)
        val text = String.format(AppContext.getString(R.string.ktv_lrc_prepare_song_text),singerName, songText)
        val spannableString = SpannableString(text)
        spannableString.setSpan(ForegroundColorSpan(Color.WHITE),0,singerName.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(Color.WHITE),singerName.length+2,singerName.length+2+songText.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * 演唱状态
     */
    private fun showSingState() {
        LogUtil.info(TAG,"performViewStateSing reader = ${lyricsReader}.")
        // switchStateView runs first so that the lookups below find views inside the singing
        // panel.
        switchStateView(singingView)
        // Resets the progress text and lyrics to zero. This passes updateDuration's state check
        // because viewState is already STATE_SING here.
        updateDuration(0)
        // Both the switch and its container end in this listener: tapping the container flips the
        // switch, and the switch reports the change.
        componentLayout.findViewById<SwitchCompat>(R.id.ktv_original_song_switcher).setOnCheckedChangeListener { button, isChecked ->
            eventListener?.onOriginSwitch(isChecked)
        }

        componentLayout.findViewById<LinearLayout>(R.id.ktv_next_song_container).setClickListener {
            // The listener decides when to run the callback. When it runs, the original-vocals
            // switch is turned off, and the checked listener then also reports
            // onOriginSwitch(false) if the switch was on.
            eventListener?.onNextSongClick {
                componentLayout.findViewById<SwitchCompat>(R.id.ktv_original_song_switcher)
                    .isChecked = false
            }
        }

        componentLayout.findViewById<LinearLayout>(R.id.ktv_original_song_switcher_container).setOnClickListener {
            componentLayout.findViewById<SwitchCompat>(R.id.ktv_original_song_switcher).setChecked(!componentLayout.findViewById<SwitchCompat>(R.id.ktv_original_song_switcher).isChecked)
        }

        componentLayout.findViewById<TextView>(R.id.ktv_sound_console).setOnClickListener{
            val context = KtvModule.getRoomConfig()?.getRoomProxy()?.getRoomProxyContext()
            // The popup opens only when the room proxy provides a context and isShowSoundConsole
            // is true.
            if(context != null && BooleanUtils.isTrue(KtvModule.getRoomConfig()?.getRoomProxy()?.isShowSoundConsole())) {
                val soundConsolePopup: BasePopupWindow = SoundConsolePopupWindow(context)
                soundConsolePopup.showAsDropDown(componentLayout.findViewById<TextView>(R.id.ktv_sound_console))
            }
        }

        currentSongInfo?.let {
            var avatarLength = DisplayUtils.dpToPx(40f)
            var songNameTextSize = DisplayUtils.dpToPx(14f)

            // A missing config or uid provider yields 0. When the current user is the singer, the
            // avatar grows from 40 to 56 dp and both texts from 14 to 15 dp. The sizes are
            // converted to pixels, so setTextSize is given COMPLEX_UNIT_PX.
            val currentSingerUid:Long = KtvModule.getGlobalConfig()?.getUidProvider()?.invoke()?:0L
            if(currentSingerUid == it.singer.uid){ //自己演唱时 头像和文字放大
                avatarLength = DisplayUtils.dpToPx(56f)
                songNameTextSize = DisplayUtils.dpToPx(15f)
            }
            LogUtil.info(TAG,"singer uid ${it.singer.uid} singer name ${it.singer.nickname}")
            componentLayout.findViewById<CircleImageView>(R.id.ktv_singer_avatar).layoutParams.apply {
                width = avatarLength
                height = avatarLength
            }
            componentLayout.findViewById<TextView>(R.id.ktv_singer_name).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,songNameTextSize*1f)
            componentLayout.findViewById<TextView>(R.id.ktv_song_name).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,songNameTextSize*1f)

            GlideUtils.loadImage(componentLayout.findViewById<CircleImageView>(R.id.ktv_singer_avatar),it.singer.avatar)
            componentLayout.findViewById<TextView>(R.id.ktv_singer_name).text = it.singer.nickname
            componentLayout.findViewById<TextView>(R.id.ktv_song_name).text = it.songName


            // Song controls are shown only to the user who is singing; everyone else gets them
            // hidden.
            setOperationAreaVisibility(if(it.singer.uid == (KtvModule.getGlobalConfig()?.getUidProvider()?.invoke()?:0L) ) View.VISIBLE else View.GONE)
        }

        // Applies lyrics that loadLrc stored while the state was not yet STATE_SING.
        lyricsReader?.apply {
            loadLrc(this)
        }

        componentLayout.findViewById<TextView>(R.id.ktv_area_song_total_duration).setOnClickListener {
            eventListener?.onDurationTipClick()
        }

        // Posted so that it runs after layout, when the lyrics view's measuredHeight is known.
        componentLayout.findViewById<AsyncLrcView>(R.id.ktv_lyrics_view).post {
            updateLyricsFontSize()
        }
    }

    private fun updateLyricsFontSize() {
        val lyricsView = componentLayout.findViewById<AsyncLrcView>(R.id.ktv_lyrics_view)
        lyricsView?.let { _lyricsView ->
            val standardViewHeight = DisplayUtils.dpToPx(195f)
            val lyricsViewHeight = _lyricsView.measuredHeight
            val standardTextSize = DisplayUtils.dpToPx(26f) * 1f
            LogUtil.info(TAG, "text size $standardTextSize standardViewHeight $standardViewHeight lyrics height $lyricsViewHeight.")
            //现在控件高195dp时 歌词是 26dp文字大小 往上调高度时 按比例适当增加文字大小
            val lyricsTextSize = max(lyricsViewHeight * 1f / (standardViewHeight * 1f) *  standardTextSize * 1f,standardTextSize)
            _lyricsView.setFontSize(lyricsTextSize)
        }
    }

    /**
     * 准备状态
     */
    private fun showPrepareState() {
        switchStateView(getPrepareView())
        when(viewState){
            PlayerViewState.STATE_SING_PREPARE -> { //倒数时 不用修改歌词信息
                // The tip is cleared because countDownForPreparing writes the countdown text into
                // it.
                componentLayout.findViewById<TextView>(R.id.ktv_prepare_tip).text = ""
                currentSongInfo?.let {
                    GlideUtils.loadImage(componentLayout.findViewById<CircleImageView>(R.id.ktv_prepare_singer_avatar),it.singer.avatar)
                    val prepareSongName = componentLayout.findViewById<TextView>(R.id.ktv_prepare_song_name)
                    val songText = String.format(AppContext.getString(R.string.ktv_prepare_song_name_brackets), it.songName)
                    prepareSongName.text = songText
                }
            }
            PlayerViewState.STATE_LRC_DOWNLOADING,PlayerViewState.STATE_LRC_DOWNLOADED -> { //歌词下载状态 需要修改歌手 或者歌词信息
                currentSongInfo?.let {
                    GlideUtils.loadImage(componentLayout.findViewById<CircleImageView>(R.id.ktv_prepare_singer_avatar),it.singer.avatar)
                    val prepareSongName = componentLayout.findViewById<TextView>(R.id.ktv_prepare_song_name)
                    prepareSongName.text = buildSingerSongText(it.singer.nickname,it.songName)
                }
                // The two download states show the same singer and song text and differ only in
                // this tip string.
                if(viewState == PlayerViewState.STATE_LRC_DOWNLOADED){
                    componentLayout.findViewById<TextView>(R.id.ktv_prepare_tip).text =AppContext.getString(R.string.ktv_lrc_downloaded)
                }else{
                    componentLayout.findViewById<TextView>(R.id.ktv_prepare_tip).text =AppContext.getString(R.string.ktv_lrc_downloading)
                }
            }
            else ->{}
        }
    }

    /**
     * 通过状态机判断视图是否相同
     * @param target PlayerViewState 目标状态
     * @return Boolean true 相等 false 不相等
     */
    private fun isState(target:PlayerViewState):Boolean{
        return target == viewState
    }

    /**
     * 是否显示选歌等操作的布局
     */
    private fun setOperationAreaVisibility(visibility: Int) {
        // The ?.let covers the operation area not being attached yet, such as when
        // handleCurrentSongChange clears the song before any singing.
        componentLayout.findViewById<LinearLayout>(R.id.ktv_operation_area)?.let {
            it.visibility = visibility
        }
    }


    /**
     * 更新总时长
     * @param duration Long
     */
    @MainThread
    fun updateDuration(duration:Long) {
        // Progress is ignored outside STATE_SING, including during the prepare and download
        // states.
        if(!isState(PlayerViewState.STATE_SING)){
            return
        }
        playLyrics(duration)
        // The lyrics advance on every call, but the text is rewritten only at 0 or after a gain of
        // 900 or more. Example: with last at 1000, a call at 1800 skips and 1950 rewrites and
        // stores 1950. A value below the stored one, as after a jump back, waits until it exceeds
        // it by 900 again.
        if( duration == 0L || duration - lastDurationTime >= 900L) {
            // Progress is divided by 1000 before formatting, whereas songLabel formats the song's
            // duration field unchanged.
            val durationString = TimeUtils.TimeFormatter.formatDuration(duration/1000)
            val songFormat = String.format(AppContext.getString(R.string.ktv_sing_are_process),durationString, songLabel)
            LogUtil.info(TAG,"handleDurationChange $songFormat.")
            (componentLayout.findViewById(R.id.ktv_area_song_total_duration) as TextView).text  = songFormat
            lastDurationTime = duration
        }
    }


    /**
     * Formatted total duration shown next to the progress. It stays an empty string until
     * handleCurrentSongChange sets it.
     */
    var songLabel:String? = ""
    /**
     * 当前歌曲变化
     * @param songInfo SongInfo?
     */
    fun handleCurrentSongChange(songInfo: SongInfo?) {
        LogUtil.info(TAG,"handleCurrentSongChange songInfo ${songInfo?.songName}")
        currentSongInfo = songInfo
        // Only a null song hides the operation area here; for a real song, showSingState decides
        // visibility.
        if(songInfo == null) {
            setOperationAreaVisibility(View.GONE)
        }
        songLabel = TimeUtils.TimeFormatter.formatDuration(currentSongInfo?.duration?:0)
        // Restarts the throttling so the first progress of the new song rewrites the text.
        lastDurationTime = 0
    }


    /**
     * 同步播放区房间UI
     * @param songInfo SongInfo?
     */
    fun syncPlayerArea(songInfo: SongInfo?){
        songInfo?.let {
            LogUtil.info(TAG,"syncPlayerAreaUI curViewState ${viewState} id ${it.id} name ${it.songName}")
            currentSongInfo = songInfo
            // In STATE_SING the panel is rebound at once. Other states pick up the new song the
            // next time their panel is shown.
            if(viewState == PlayerViewState.STATE_SING){
                showSingState()
            }
        }
    }

    fun loadLrc(lrcReader: LrcDownloadInfo?) {
        LogUtil.info(TAG,"thread ${Thread.currentThread().name} loadLrc lrcReader = ${lrcReader}")
        // The reader is stored before any check so that showSingState can apply it later. A null
        // reader clears the view's lyric data in every state.
        this.lyricsReader = lrcReader
        if(lrcReader == null) {
            (componentLayout.findViewById(R.id.ktv_lyrics_view) as AsyncLrcView?)?.initLrcData()
            return
        }
        // Outside STATE_SING the reader stays stored but is not bound to the view.
        if(!isState(PlayerViewState.STATE_SING)){
            LogUtil.info(TAG,"current state $viewState not at ${PlayerViewState.STATE_SING}, ignored.")
            return
        }
        (componentLayout.findViewById(R.id.ktv_lyrics_view) as AsyncLrcView?)?.let { _lyricsView->
            _lyricsView.initLrcData()
            _lyricsView.setLrcStatus(1)
            _lyricsView.setLyricsReader(lrcReader)

        }
    }

    fun countDownForPreparing(second:Int){
        // A countdown arriving after singing has begun is dropped so that the singing panel stays
        // visible.
        if(viewState == PlayerViewState.STATE_SING){
            LogUtil.info(TAG,"countDownForPreparing already in $viewState, ignored prepare state change.")
            return
        }
        // The first call shows the prepare panel and clears its tip. Later calls in the same state
        // return early in setViewState, so only the tip and song name below change.
        setViewState(PlayerViewState.STATE_SING_PREPARE)
        LogUtil.info(TAG,"countDownForPreparing currentSongInfo $currentSongInfo")
        currentSongInfo?.let {
            GlideUtils.loadImage(componentLayout.findViewById<CircleImageView>(R.id.ktv_prepare_singer_avatar),it.singer.avatar)
            val prepareTip = componentLayout.findViewById<TextView>(R.id.ktv_prepare_tip)
            prepareTip.text = buildPrepareTipText(second,it.singer.nickname)
            val prepareSongName = componentLayout.findViewById<TextView>(R.id.ktv_prepare_song_name)
            val songText = String.format(AppContext.getString(R.string.ktv_prepare_song_name_brackets), it.songName)
            prepareSongName.text = songText
        }
    }

    fun buildPrepareTipText(second: Int, userName: String): SpannableString {
        val text = String.format(AppContext.getString(R.string.ktv_prepare_tip_text),second, userName)
        val spannableString = SpannableString(text)
        // The span starts one character after the marker and ends userName.length + 2 past it, so
        // it covers the name plus one following character. Example: a marker at 5 and a
        // 4-character name give [6,11). Without the marker, indexOf returns -1 and the span
        // becomes [0, name length + 1).
        val start: Int = spannableString.indexOf("\u8bf7")
        //起始位置+1 是为了 不包含 【请】中括号土字符
        spannableString.setSpan(ForegroundColorSpan(Color.WHITE),start + 1,userName.length + start + 2,Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return spannableString
    }


    private fun switchStateView(targetView:ViewGroup) {
        // currentViewId of 0 means no panel has been shown yet. The previous panel is hidden
        // rather than removed, so its views and listeners remain.
        if(currentViewId!=0){
            componentLayout.findViewById<ConstraintLayout>(R.id.ktv_player_component_view_wrapper).findViewById<View>(currentViewId)?.visibility = View.GONE
        }
        val wrapper = componentLayout.findViewById<ConstraintLayout>(R.id.ktv_player_component_view_wrapper)
        // Each panel is added to the wrapper at most once. Later switches find it by its root id
        // and only make it visible again.
        val existView = wrapper.findViewById<View>(targetView.id)
        if(existView!=null){
            existView.visibility = View.VISIBLE
        }else{
            wrapper.addView(targetView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            targetView.visibility = View.VISIBLE
        }
        currentViewId = targetView.id
    }

    fun setPlayerSize(
        widgetWidth: Int,
        widgetHeight: Int
    ) {
        // 播放区占整体高度的比例
        val ratio = 0.8076923f
        // Example: a widgetHeight of 1000 gives the wrapper 807 and ll_choseMusic 192, since each
        // height is truncated separately. That is why the two can add up to one less than
        // widgetHeight.
        val playerViewHeight = widgetHeight * ratio
        LogUtil.info(TAG,"setSize playerViewHeight $playerViewHeight widgetWidth $widgetWidth widgetHeight $widgetHeight.")
        componentLayout.findViewById<ConstraintLayout>(R.id.ktv_player_component_view_wrapper)
            .layoutParams
            .apply {
                width = widgetWidth
                height = playerViewHeight.toInt()
                // Assigning layoutParams back makes the view lay itself out again with the changed
                // size.
                componentLayout.findViewById<ConstraintLayout>(R.id.ktv_player_component_view_wrapper).layoutParams = this
            }
        componentLayout.findViewById<LinearLayout>(R.id.ll_choseMusic)
            .layoutParams
            .apply {
                width = widgetWidth
                height = (widgetHeight - playerViewHeight).toInt()
                componentLayout.findViewById<LinearLayout>(R.id.ll_choseMusic).layoutParams = this
            }

    }


    /**
     * 事件
     */
    private var eventListener:PlayerAreaViewEventListener? = null
    /**
     * Replaces any earlier listener. Handlers already installed read eventListener at click time,
     * so they reach the new one.
     */
    fun setEventListener(listener: PlayerAreaViewEventListener) {
        eventListener = listener
    }

    /**
     * Any player state not listed here leaves the view state unchanged.
     */
    fun onPlayStateChanged(playState: KtvPlayerState) {
        when(playState){
            KtvPlayerState.IDLE -> setViewState(PlayerViewState.STATE_NO_ORDER)
            KtvPlayerState.SONG_PREPARING -> setViewState(PlayerViewState.STATE_SING_PREPARE)
            KtvPlayerState.PLAYING -> setViewState(PlayerViewState.STATE_SING)
            KtvPlayerState.LRC_DOWNLOADING -> setViewState(PlayerViewState.STATE_LRC_DOWNLOADING)
            KtvPlayerState.LRC_DOWNLOADED -> setViewState(PlayerViewState.STATE_LRC_DOWNLOADED)
            else -> {}
        }
    }

    companion object{
        val TAG = "PlayerAreaViewController"

        /**
         * Clicks in the panels are forwarded to these callbacks. onOrderSongClick is called here
         * only with its default argument, and onNextSongClick gets a callback that turns the
         * original-vocals switch off.
         */
        interface PlayerAreaViewEventListener{
            fun onOrderSongClick(onlyGetFree:Boolean = false)
            fun hasFreeOrderSongChance():Boolean
            fun onDurationTipClick()
            fun onNextSongClick(callback:()->Unit)
            fun onOriginSwitch(enable: Boolean)
        }
    }


}
