/*
 * Puts an exit bar under the status bar of the room screen and lets the user either leave the room
 * or shrink it into a floating window. Minimizing can start from the bar's confirm dialog or from
 * ExitMinimizeDataSource's minimize flow. It checks overlay permission and refuses while the user
 * is the current singer, then finishes the activity and shows MiniRoomFloatView through
 * FloatWindowManager. Clicking that float, or a restore emission, closes it and reopens
 * LiveRoomActivity from ZeusRoom.chatParams. Shared state lives in ZeusRoom fields (miniRoomView,
 * linkStatus, chatParams, roomInfo) and in the minimized flag of ExitMinimizeDataSource, which
 * initEvent resets at the end of every initView.
 */
package com.duowan.voice.room.exitminimize

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import auth.getUid
import app.axis.AxisServices
import com.duowan.voice.commoncomponent.music.MusicDataSource
import com.duowan.voice.commoncomponent.music.MusicRepo
import com.duowan.voice.room.KeepAliveRoom
import com.duowan.voice.room.LiveBaseFragment
import com.duowan.voice.room.LiveRoomActivity
import com.duowan.voice.room.exitminimize.view.MiniRoomFloatView
import com.duowan.voice.room.exitminimize.view.RoomExitMinimizeView
import com.duowan.voice.room.exitminimize.view.RoomExitOptionDialog
import com.duowan.voice.room.operate.MinimizeStateManager
import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.ThunderManager
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.dorvarex.girgir.commonresource.dialog.CommonDialog.Builder
import com.dorvarex.girgir.commonresource.widget.FloatWindowManager
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.ResourceUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.ViewLayoutUtils
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.hiido.api.IHiido
import kotlinx.coroutines.launch
import app.log.LogFacade
import tv.athena.live.utils.DimensUtils
import tv.athena.util.AppContextHolder

class ExitMinimizeComponent : LiveBaseFragment() {

    override fun getLogTag(): String = TAG

    private val TAG = "ExitMinimizeComponent"

    /**
     * Top bar built in initView; it is null before that and again after onDestroyView.
     */
    private var minimizeView: RoomExitMinimizeView? = null
    /**
     * Scoped to the host activity, so this is the same MusicDataSource instance the activity's
     * other fragments use.
     */
    private val musicDataSource: MusicDataSource by activityViewModels()

    /**
     * The listener and children are cleared before the reference is dropped, so the view no longer
     * holds the anonymous listener that captures this fragment.
     */
    override fun onDestroyView() {
        minimizeView?.setActionListener(null)
        minimizeView?.removeAllViews()
        minimizeView = null
        super.onDestroyView()
    }

    /**
     * Clears the minimized flag and GlobalRoomManager state, then starts two collectors on the
     * fragment's lifecycleScope, which stop when the fragment is destroyed.
     */
    private fun initEvent() {
        ExitMinimizeDataSource.setMinimized(false)
        GlobalRoomManager.reset()

        lifecycleScope.launch {
            // The emitted value becomes byConfirm, so an emission of true makes a cancelled
            // permission dialog also close the link.
            ExitMinimizeDataSource.getMinimizeShared().collect {
                minimizeRoom(it)
            }
        }

        lifecycleScope.launch {
            ExitMinimizeDataSource.getRestoreShared().collect {
                restoreRoom()
            }
        }
    }

    /**
     * Undoes minimizeRoom in roughly reverse order: it pauses live audio, detaches listeners,
     * closes the float, relaunches the room and drops the mini view.
     */
    private fun restoreRoom() {
        LogFacade.info(TAG, "restore")
        MusicRepo.setPauseLiveAudio(true)
        activity?.let {
            minimizeView?.setActionListener(null)
            ZeusRoom.linkStatus.removeObservers(it)
        }
        FloatWindowManager.get().closeBaseFloat()
        val chatParams = ZeusRoom.chatParams
        // If chatParams is null, the float is still closed but no room screen is opened.
        chatParams?.let { params ->
            LiveRoomActivity.startLiveRoom(params, true)
        }
        ZeusRoom.miniRoomView?.removeAllViews()
        ZeusRoom.miniRoomView = null
    }


    override fun initView() {
        LogFacade.info(TAG, "initViews")
        activity?.let {
            LogFacade.info(TAG, "initViews start")
            minimizeView = RoomExitMinimizeView(it)
            (rootView as? ViewGroup)?.addView(minimizeView)
            // The top margin equals the status bar height, so the bar sits just below the status
            // bar.
            ViewLayoutUtils.setTopMarginPx(
                minimizeView,
                DimensUtils.getStatusBarHeight(AppContextHolder.getAppContext()).toFloat()
            )

            minimizeView?.let { itView ->
                itView.setActionListener(object :
                    RoomExitMinimizeView.ExitMinimizeClickListener {

                    override fun onMoreClick() {
                        LogFacade.info(TAG, "onMoreClick")
                        AxisServices.getService(IHiido::class.java)
                            ?.sendEvent(
                                "20701",
                                "0020"
                            ) //退出房间小窗按钮
                        showBackCheckDialog()
                    }
                })
            }

            // Observing with viewLifecycleOwner ties this observer to the view, and it is removed
            // when the view is destroyed.
            ZeusRoom.linkStatus.observe(viewLifecycleOwner) { state ->
                minimizeView?.updateLinkStatus(state)
            }
            LogFacade.info(TAG, "initViews end")
        }

        // Runs even when activity is null, so the event collectors start without the bar.
        initEvent()
    }

    private fun showBackCheckDialog() {
        LogFacade.info(TAG, "showBackCheckDialog")
        // Leaving the room takes one of two paths. KTV rooms go through
        // musicDataSource.closeRoomLinCancelSong, and all other rooms close the link directly with
        // RoomConsole.closeLink.
        RoomExitOptionDialog().setActionListener(object : RoomExitOptionDialog.ActionListener {
            override fun onExitClick() {
                LogFacade.info(TAG, "onExitClick")
                AxisServices.getService(IHiido::class.java)
                    ?.sendEvent(
                        "56003",
                        "0005",
                        "1"
                    )//退出状态确认弹窗退出按钮
                if (ZeusRoom.businessType.isKtvRoom()){
                    musicDataSource.closeRoomLinCancelSong()
                }else{
                    RoomConsole.closeLink(getUid(), true)
                }
            }

            override fun onMinimizeClick() {
                LogFacade.info(TAG, "onMinimizeClick")
                AxisServices.getService(IHiido::class.java)
                    ?.sendEvent(
                        "56003",
                        "0005",
                        "0"
                    ) //退出状态确认弹窗最小化按钮
                // Called with the default byConfirm = false, so cancelling the permission dialog
                // from here keeps the user in the link.
                minimizeRoom()
            }
        }).show(requireActivity())
    }

    /**
     * byConfirm is nullable, and only a literal true closes the link when the permission dialog is
     * cancelled.
     */
    fun minimizeRoom(byConfirm: Boolean? = false) {
        LogFacade.info(TAG, "minimize $activity")
        // Overlay permission is checked at runtime only from API 23 (M). On older versions this
        // block is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                LogFacade.info(TAG, "show draw overlay permission dialog")
                Builder()
                        .title("浮窗权限未获取")
                        .content("你的手机没有授权心动牵手获得浮窗权限，房间最小化不能正常使用")
                        .confirmText("去开启")
                        .cancel("晚点再说")
                        .cancelOnTouchOutside(false)
                        .cancelListener(object : Builder.OnCancelListener {
                            override fun onCancel() {
                                LogFacade.info(
                                    TAG,
                                    "minimize onCancel $byConfirm"
                                )
                                if (byConfirm == true) {
                                    RoomConsole.closeLink(getUid(), true)
                                }
                            }
                        })
                        .confirmListener(object : Builder.OnConfirmListener {
                            override fun onConfirm() {
                                LogFacade.info(TAG, "onConfirm $context")
                                val permissionIntent =
                                    Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION")
                                permissionIntent.data =
                                    Uri.parse("package:" + AppContextHolder.packageName)
                                activity?.startActivityForResult(
                                    permissionIntent, 10001
                                )
                            }
                        })
                        .build()
                        .show(activity)
                return
            }
        }
        val currentUid = getUid()
        val singerUid = musicDataSource.currentSingerUid().value
        // If the current singer's uid equals this user's uid (for example 1001 == 1001), a toast
        // is shown and the room stays open.
        if (singerUid != null && singerUid!! == currentUid) {//当前用户为演唱者
            ToastUtils.showShortToast("当前正在演唱，无法最小化房间。")
            return
        }
        // For a seated audio user, local video stops, live audio stays unpaused so the room keeps
        // playing, and the minimized state is saved.
        if (BooleanUtils.isTrue(ZeusHelper.isUidSeatedAudio(getUid()))) {
            ThunderManager.getEngine()?.stopLocalVideoStream(true)
            MusicRepo.setPauseLiveAudio(false)
            MinimizeStateManager.saveMinimizedState()
        }
        // The activity finishes before the float is built. The float uses the application context,
        // so it outlives the activity.
        activity?.finish()

        LogFacade.info(TAG, "minimize initView")
        ZeusRoom.miniRoomView = MiniRoomFloatView(AppContextHolder.getAppContext(), null)
        ExitMinimizeDataSource.setMinimized(true)
        val roomInfo = ZeusRoom.roomInfo
        // If roomInfo or baseInfo is missing, the float shows empty name and avatar strings.
        val roomName = roomInfo?.baseInfo?.roomName ?: ""
        val avatar = roomInfo?.baseInfo?.avatar ?: ""
        ZeusRoom.miniRoomView?.init()
        ZeusRoom.miniRoomView?.updateData(roomName, avatar)
        FloatWindowManager.get().showBaseFloat(ZeusRoom.miniRoomView, true)
        // Because the room activity has finished, the exit confirmation opens on the topmost
        // activity that is not destroyed.
        ZeusRoom.miniRoomView?.findViewById<ImageView>(R.id.mini_exit_room)
                ?.setOnClickListener {
                    LogFacade.info(TAG, "minimizeView?.iv_close click ${AppManager.getnotDestroyedTopActivity()}")
                    Builder()
                            .content(
                                ResourceUtils.getString(com.dorvarex.girgir.commonresource.R.string.call_quittheroom)
                            )
                            .confirmListener(object : Builder.OnConfirmListener {
                                override fun onConfirm() {
                                    // The confirm handler closes the link, closes the float and
                                    // empties the mini view, but it leaves ZeusRoom.miniRoomView
                                    // set.
                                    KeepAliveRoom.isForegroundServiceRunning()
                                    RoomConsole.closeLink(getUid(), true)
                                    FloatWindowManager.get().closeBaseFloat()
                                    ZeusRoom.miniRoomView?.removeAllViews()
                                }
                            })
                            .build()
                            .show(AppManager.getnotDestroyedTopActivity())
                }
        // Clicks on the float body outside the exit button restore the room through restoreRoom.
        ZeusRoom.miniRoomView?.let {
            ClickUtils.setOnSingleClickListener(it) {
                LogFacade.info(TAG, "cv_minimize onClick")
                restoreRoom()
            }
        }
        LogFacade.info(TAG, "minimize showFloatWindow")
    }

    override fun initData() {
    }

    companion object
}
