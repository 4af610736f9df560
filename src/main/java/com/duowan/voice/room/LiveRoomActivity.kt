/*
 * Hosts the live voice/video room screen. onCreate reads ChatParams from the intent, starts the
 * live SDK and adds the info and link fragments right away, then adds the rest of the room's
 * fragments the first time ZeusRoom.linkStatus reports LIVING; END finishes the activity. A fresh
 * entry asks RoomConsole to join the room, while a return from minimized state instead replays the
 * enter-room notifications with a stored sid. Two guard flags keep the room fragments and the KTV
 * music to one add per instance, whichever observer fires first. Back press minimizes a living
 * room and closes the link otherwise, and the screen is kept on only between onStart and onStop.
 */
package com.duowan.voice.room

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import axis.ServiceHub
import log.LogUtil
import auth.UserSession
import com.duowan.voice.commoncomponent.beauty.StickerComponent
import com.duowan.voice.commoncomponent.game.GameComponent
import com.duowan.voice.commoncomponent.music.MusicComponent
import com.duowan.voice.room.banner.BannerComponent
import com.duowan.voice.room.bottom.BottomBtnComponent
import com.duowan.voice.room.chat.ChatComponent
import com.duowan.voice.room.exitminimize.ExitMinimizeComponent
import com.duowan.voice.room.exitminimize.ExitMinimizeDataSource
import com.duowan.voice.room.more.MoreOptionComponent
import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.room.roominfo.RoomInfoComponent
import com.duowan.voice.room.roomlink.RoomLinkComponent
import com.duowan.voice.room.roomrevenue.RoomRevenueComponent
import com.duowan.voice.room.roomuserinfo.RoomUserInfoComponent
import com.duowan.voice.room.share.LiveShareFragment
import com.duowan.voice.room.ktv.RoomKtvHost
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.ChatParams
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.videochat.base.DataSourceManager
import com.duowan.voice.videochat.event.VCCancelInviteEvent
import com.duowan.voice.videochat.link.ILinkDS
import com.duowan.voice.zeus.ThunderManager
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.duowan.voice.zeus.repo.ZeusAllRepository
import com.duowan.voice.zeus.thunder.LiveSdkManager
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.VibratorUtil
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.dorvarex.girgir.service.request.RequestManager
import com.dorvarex.girgir.store.IMediaStore
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import roomtype.RoomTypeMapper
import tv.athena.annotation.MessageBinding

/**
 *@Description: 游戏视频聊天房面
 */
class LiveRoomActivity : BaseActivity() {

    /**
     * 房间连线
     */
    private val roomLinkComponent by lazy { RoomLinkComponent() }

    /**
     *  KTV点歌
     */
    private val musicComponent by lazy { MusicComponent() }

    /**
     * 房间信息
     */
    private val roomInfoComponent by lazy { RoomInfoComponent() }

    /**
     * 游戏
     */
    private val gameComponent by lazy { GameComponent() }

    /**
     * 房间分享
     */
    private val liveShareFragment by lazy { LiveShareFragment() }

    /**
     * 最小化退出
     */
    private val exitMinimizeComponent by lazy { ExitMinimizeComponent() }

    /**
     * 更多选项
     */
    private val moreOptionComponent by lazy { MoreOptionComponent() }

    /**
     * 房间用户信息
     */
    private val roomUserInfoComponent by lazy { RoomUserInfoComponent() }

    /**
     * 聊天区
     */
    private val chatComponent by lazy { ChatComponent() }

    /**
     * 底部按钮
     */
    private val bottomBtnComponent by lazy { BottomBtnComponent() }

    /**
     * 房间收益
     */
    private val roomRevenueComponent by lazy { RoomRevenueComponent() }

    /**
     * 房间banner
     */
    private val bannerComponent by lazy { BannerComponent() }

    /**
     * 贴纸
     */
    private var stickerComponent: StickerComponent? = null

    /**
     * Set once addRoomFragments has run; the businessType observer checks it so a late KTV type
     * adds music only after the room fragments exist, leaving the earlier case to
     * addRoomFragments.
     */
    private var hasAddedFragments = false

    /**
     * Shared by both callers of addKtvMusic so the music fragment and RoomKtvHost are set up at
     * most once, even if the room type is reported more than once.
     */
    private var hasAddedKtvMusic = false

    /**
     * Acts only on a cancellation whose inviteUid matches the link data source's target uid; if no
     * ILinkDS is registered, the safe call makes the comparison against null.
     */
    @MessageBinding
    fun cancelInviteEvent(event: VCCancelInviteEvent) {
        LogUtil.info(TAG, "cancelInviteEvent() event: ${event.isCancelInvite}")
        if (event.isCancelInvite) {
            val peerUid = event.inviteUid
            if (peerUid == DataSourceManager
                    .getDataSource(ILinkDS::class.java)?.getTargetUserUid()
            ) {
                LogUtil.info(TAG, "cancelInviteEvent finish activity")
                DataSourceManager
                    .getDataSource(ILinkDS::class.java)?.stopChat(true)
                finish()
            }
        }
    }

    override fun finish() {
        super.finish()
        LogUtil.info(TAG, "finish")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.info(TAG, "onActivityResult() requestCode: $requestCode  $this")
        // The overlay grant is read back from Settings.canDrawOverlays rather than from
        // resultCode, and that API exists only from Android M.
        if (requestCode == 10001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                LogUtil.info(TAG, "onActivityResult() canDrawOverlays")
                lifecycleScope.launch {
                    ExitMinimizeDataSource.minimize()
                }
            } else {
                ToastUtils.showShortToast("悬浮窗权限开启失败，无法使用最小化功能")
            }
        }
    }

    /**
     * The order matters: a minimized room closes the link and finishes even if it is LIVING; a
     * LIVING room only minimizes and stays open. super.onBackPressed is never called, so back
     * never pops the fragment back stack.
     */
    override fun onBackPressed() {
        val linkStatus = ZeusRoom.linkStatus.value
        LogUtil.info(TAG, "onBackPressed $linkStatus")
        when {
            ExitMinimizeDataSource.isMinimized() -> {
                RoomConsole.closeLink(UserSession.getUid(), true)
                finish()
            }

            LinkStatus.LIVING == linkStatus -> {
                LogUtil.info(TAG, "onBackPressed minimize amIOnSeat:${ZeusRoom.isUserOnMic(UserSession.getUid())}")
                lifecycleScope.launch {
                    ExitMinimizeDataSource.minimize(true)
                }
            }

            else -> {
                // The activity stays open here; the linkStatus observer finishes it if the status
                // then turns END.
                RoomConsole.closeLink(UserSession.getUid(), true)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtil.info(TAG, "onConfigurationChanged $newConfig")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_video_room)
        // The provider hands out this activity. onDestroy resets it to null while it still hands
        // out this activity, so the destroyed activity is not returned afterwards.
        ZeusRoom.activityProvider = {
            this
        }
        LogUtil.info(TAG, "onCreate $this")
        // A recreated instance, for example after the process was killed in the background,
        // finishes instead of restoring; the provider set above is cleared again in onDestroy.
        if (savedInstanceState != null) {
            LogUtil.errorMessage(TAG, "结束页后台被杀再回来，savedInstanceState != null return")
            finish()
            return
        }

        // Runs on every fresh creation, including one that then finishes because the params are
        // missing.
        KeepAliveRoom.instance.start()
        // The as? cast yields null both when the extra is absent and when it is not a ChatParams.
        val params = intent.getSerializableExtra("vc_params") as? ChatParams

        if (params == null) {
            LogUtil.errorMessage(TAG, "chatParams is null")
            finish()
            return
        } else {
            val isFromMinimize = intent.getBooleanExtra("key_is_from_minimize", false)
            LogUtil.info(TAG, "initViewModel isFromMinimize:$isFromMinimize chatParams:$params  \n$this")
            LiveSdkManager.instance.initialize()
            LogUtil.info(TAG, "sid: ${params.sid} linkStatus=${ZeusRoom.linkStatus.value}")
            // LiveData hands the observer the current value as soon as the activity is started, so
            // a room that is already LIVING, such as one restored from minimize, gets its
            // fragments at once.
            ZeusRoom.linkStatus.observe(this, Observer {
                LogUtil.info(TAG, "observe linkStatus=$it")
                when (it) {
                    LinkStatus.LIVING -> { addRoomFragments() }
                    LinkStatus.END -> { finish() }
                    else -> {}
                }
            })

            // The server's room type may come after the room's fragments were added: a KTV room
            // adds its music then.
            ZeusRoom.businessTypeLiveData.observe(this, Observer {
                // A null type is mapped as 0; the music goes into its own transaction because the
                // room fragments' transaction is already committed.
                if (hasAddedFragments && RoomTypeMapper.fromValue(it ?: 0).isKtvRoom()) {
                    supportFragmentManager.beginTransaction().apply { addKtvMusic(this) }.commit()
                }
            })

            // Runs on both paths, so the info and link fragments exist before any join or
            // enter-room call below.
            initComponents(params)

            if (!isFromMinimize) {
                ZeusRoom.updateChatParams(params)
                ZeusRoom.updateBusinessType(params.businessType)
                // Joins only for a nonzero sid; with sid 0 no join is started from here.
                if (params.sid.compareTo(0) != 0) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        RoomConsole.joinRoom()
                    }
                }
            } else {
                // Returning from minimize skips joinRoom and does not update the chat params or
                // business type. The mic stream list is reset, and the sid falls back to
                // ZeusSession.sid when the params carry 0: params.sid 0 with ZeusSession.sid 123
                // sends 123 to all four enter-room calls.
                ZeusRoom.micStreamInfos = ArrayList()
                val sid = if (params.sid.compareTo(0) == 0) {
                    ZeusSession.sid
                } else {
                    params.sid
                }
                ServiceHub.getService(IMediaStore::class.java)?.dispatchEnterRoom(sid)
                RequestManager.onEnterRoom(LiveSdkManager.instance.currentSdk(), sid)
                ThunderManager.onJoinRoomSuccessFlow(sid.toString(), UserSession.getUid().toString())
                ZeusAllRepository.onEnterRoom(sid.toString())
            }
        }
    }

    /**
     * 添加房间腰部的fragment
     */
    private fun addRoomFragments() {
        // The guard matters because LIVING can be observed more than once.
        if (hasAddedFragments) {
            return
        }
        hasAddedFragments = true

        // One transaction adds nine fragments, or ten with KTV music. The back stack entry is
        // never popped by back press, since onBackPressed is overridden.
        supportFragmentManager.beginTransaction().apply {
            if (ZeusRoom.businessType.isKtvRoom()) {
                addKtvMusic(this)
            }
            add(R.id.fl_game, gameComponent)
            add(R.id.fl_share, liveShareFragment)
            add(R.id.fl_exit_minimize, exitMinimizeComponent)
            add(R.id.fl_room_user_info, roomUserInfoComponent)
            add(R.id.fl_bottom_btn, bottomBtnComponent)
            add(R.id.fl_chat, chatComponent)
            add(R.id.fl_more_option, moreOptionComponent)
            add(R.id.fl_revenue, roomRevenueComponent)
            add(R.id.fl_banner, bannerComponent)
            setReorderingAllowed(true)
            addToBackStack(null)
        }.commit()
    }

    /** A KTV room's music: its fragment and the KTV module in fl_music, once. */
    private fun addKtvMusic(transaction: FragmentTransaction) {
        // Only adds to the caller's transaction, and the caller commits it. RoomKtvHost starts on
        // the fl_music view immediately, before that commit runs.
        if (hasAddedKtvMusic) {
            return
        }
        hasAddedKtvMusic = true
        transaction.add(R.id.fl_music, musicComponent)
        RoomKtvHost(this).start(findViewById(R.id.fl_music))
    }

    private fun initComponents(params: ChatParams) {
        // The sticker component is created once per activity, initialized here and released in
        // onDestroy.
        if (stickerComponent == null) {
            stickerComponent = StickerComponent(params, this).apply {
                initialize()
            }
        }

        // Committed during onCreate, before linkStatus can add the room fragments.
        supportFragmentManager.beginTransaction().apply {
            add(R.id.fl_info, roomInfoComponent)
            add(R.id.rl_chat, roomLinkComponent)
            setReorderingAllowed(true)
            addToBackStack(null)
        }.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check leaves the provider alone when a newer instance has already replaced
        // it with its own.
        if (ZeusRoom.activityProvider?.invoke() === this) {
            ZeusRoom.activityProvider = null
        }

        // Cleared here as well as in onStop. The root layout's views, stickers, vibration, the
        // Thunder view and audio playback for this context are then released.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        findViewById<ConstraintLayout?>(R.id.fl_root)?.removeAllViews()
        stickerComponent?.release()

        LogUtil.info(TAG, "onDestroy $this")
        VibratorUtil.cancel()
        ThunderManager.destroyView()
        ServiceHub.getService(IMediaService::class.java)?.stopAudioPlay(this)
    }

    override fun onPause() {
        super.onPause()
        LogUtil.info(TAG, "onPause")
    }

    override fun onStart() {
        super.onStart()
        LogUtil.info(TAG, "onStart")
        // The screen stays on only while the room is visible; onStop clears the flag again.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onStop() {
        super.onStop()
        LogUtil.info(TAG, "onStop")
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    companion object {
        private const val TAG = "LiveRoomActivity"

        /**
         * Starts from the top activity that is not destroyed, or else from the application
         * context. FLAG_ACTIVITY_NEW_TASK is set because a non-activity context cannot start an
         * activity without it. When no context is available at all, the safe call skips the start
         * silently.
         */
        fun startLiveRoom(params: ChatParams, isFromMinimize: Boolean? = false) {
            LogUtil.info(TAG, "LiveRoomActivity real startActivity $params")
            var act: Context? = AppManager.getNotDestroyedTopActivity()
            if (act == null) {
                LogUtil.info(TAG, "act is null")
                act = AppContextHolder.getAppContext()
            }
            LogUtil.info(TAG, "new 1v1 start context: $act")

            act?.apply {
                val intent = Intent(act, LiveRoomActivity::class.java)
                intent.putExtra("vc_params", params)
                intent.putExtra("key_is_from_minimize", isFromMinimize)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
    }
}
