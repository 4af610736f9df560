/*
 * Builds the room information overlay and connects it to an activity-scoped RoomInfoDataSource and
 * to the shared room state in ZeusRoom, ZeusSession and zeusViewModel. Clicks on RoomInfoView go
 * to the data source or to service dialogs. The data source answers through LiveData, whose
 * observers here update the view, open cover, permission and phone-binding dialogs, or start the
 * live permission request. When ZeusSession.sid is 0 the prepare stage is shown with cover, title,
 * room-type tabs and a camera preview through ThunderManager. Otherwise the living view is shown
 * directly. The fields videoMode, lastPreviewTime and followStatusData hold state across
 * callbacks, and the preview is stopped while an image is picked and again in onDestroy.
 */
package com.duowan.voice.room.roominfo

import android.Manifest
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.duowan.voice.room.LiveBaseFragment
import com.duowan.voice.room.entity.ChannelInfoWithLiveBzType
import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.room.roominfo.view.RoomInfoView
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.zeus.ThunderManager
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.dorvarex.girgir.certification.api.ICertificationService
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.dialog.NoLivePermissionDialog
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.caldetor.api.ICaldeTorService
import com.dorvarex.girgir.framework.kt.firstNonZeroId
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.isNetworkAvailable
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.framework.util.ResourceHelper
import com.dorvarex.girgir.framework.util.ViewLayoutUtils
import com.dorvarex.girgir.framework.widget.dialog.ButtonItem
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.framework.widget.dialog.dismiss
import com.dorvarex.girgir.framework.widget.dialog.showLoading
import com.dorvarex.girgir.framework.widget.tab.TabContainer
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.login.IAccountService
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.url.api.IUrlProviderService
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import com.dorvarex.girgir.webview.api.IWebViewService
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.builder.ImageCameraBuilder
import com.yy.imagepicker.image.builder.ImagePickerBuilder
import com.yy.imagepicker.image.builder.Mode
import com.yy.imagepicker.image.callback.CameraCallback
import com.yy.imagepicker.image.callback.PickerCallback
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveroom
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientUser
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.athena.live.utils.DimensUtils
import tv.athena.util.FP
import tv.athena.util.NetworkUtils
import tv.athena.util.AppContextHolder
import tv.athena.util.file.FileDeleter
import auth.IdGenerator
import service.ServiceHub
import app.log.LogFacade
import storage.AppStorage
import prepare.PrepareStatUtil
import prepare.VideoPermissionsUtils
import java.util.ArrayList

class RoomInfoComponent : LiveBaseFragment() {
    val TAG: String = "RoomInfoComponent"
    /**
     * Scoped to the hosting activity, so every fragment of that activity that asks for
     * RoomInfoDataSource gets this same instance and its LiveData values.
     */
    private val dataSourceLazy = activityViewModels<RoomInfoDataSource>()
    private val roomInfoDataSource: RoomInfoDataSource by dataSourceLazy
    private var roomInfoView: RoomInfoView? = null
    /**
     * Created only on first use, which happens in the phone-binding flow of showOneKeyBindDialog.
     */
    private val prepareStatUtilLazy = lazy { PrepareStatUtil() }
    private val prepareStatUtil by prepareStatUtilLazy
    private val videoPermissionsUtilsLazy = lazy { VideoPermissionsUtils() }

    /** 预览启动的间隔控制 */
    private var lastPreviewTime: Long = 0L
    /**
     * Minimum gap between two preview starts in startPreviewForPrepare. lastPreviewTime holds the
     * wall-clock time of the last start that passed this check.
     */
    private val previewIntervalMs = 500L

    /** 是否是视频模式 */
    private var videoMode = false

    /** 当前观察的关注状态 */
    private var followStatusData: LiveData<Boolean>? = null
    /**
     * Adds RoomInfoView to the fragment root and registers every observer that lives for the whole
     * fragment view. It then picks the living or prepare layout from ZeusSession.sid. Observers
     * use viewLifecycleOwner, so they are dropped when the view is destroyed and registered again
     * when it is recreated.
     */
    override fun initView() {
        LogFacade.info(TAG, "initViews")
        val context = requireActivity()
        roomInfoView = RoomInfoView(context)
        val root = rootView
        if (root is ViewGroup) {
            root.addView(roomInfoView)
        }
        //监听连麦状态，开播中显示直播视图
        ZeusRoom.linkStatus.observe(viewLifecycleOwner) { linkStatus ->
            onLinkStatusChanged(linkStatus)
        }

        // Each callback either logs only, forwards to the data source, or opens a service screen.
        // Results come back through the LiveData observers registered below.
        roomInfoView?.setActionListener(object : RoomInfoView.RoomInfoClickListener {
            override fun onBeautyClick() {
                LogFacade.info(TAG, "onBeautyClick")
                showBeautyStickerMenu()
            }

            override fun onPrepareCloseClick() {
                LogFacade.info(TAG, "onPrepareCloseClick")
                // Closes the link for the current user's own uid.
                RoomConsole.closeLink(IdGenerator.getUid(), true)
            }

            override fun onPrepareCoverClick() {
                LogFacade.info(TAG, "onPrepareCoverClick")
                roomInfoDataSource.onCoverClick()
            }

            override fun onPrepareTitleClick() {
                LogFacade.info(TAG, "onPrepareTitleClick")
                roomInfoDataSource.onTitleClick()
            }

            override fun onRoomInfoClick() {
                LogFacade.info(TAG, "onRoomInfoClick")
            }

            override fun onRoomOwnerClick(uid: Long) {
                LogFacade.info(TAG, "onRoomOwnerClick $uid")
                val hiidoService: IHiido? =
                    ServiceHub.getService(IHiido::class.java)
                // Sends a statistics event that carries the clicked uid, then shows the user
                // dialog for that uid.
                hiidoService?.sendEvent("56003", "0002", uid.toString())
                zeusViewModel.showUserDialog(uid)
            }

            override fun onRoomProtocolClick() {
                LogFacade.info(TAG, "onRoomProtocolClick")
                val webViewService =
                    ServiceHub.getService(IWebViewService::class.java)
                // The URL is read from IUrlProviderService at click time. If either service is not
                // registered, nothing opens.
                webViewService?.openWebView(
                    activity,
                    ServiceHub.getService(IUrlProviderService::class.java)?.userTermsUrl
                )
            }

            override fun onRoomSelectTypeChanged(liveBzType: Int) {
                LogFacade.info(TAG, "onRoomSelectTypeChanged liveBzType:$liveBzType")

            }

            override fun onStartLiveClick(title: String) {
                LogFacade.info(TAG, "onStartLiveClick title:$title")
                // checkTitle runs only when getRoomTypes() holds a non-empty list. With a null or
                // empty list the click only logs and returns, so no title check and no live
                // permission request can start before the tabs exist.
                if (roomInfoDataSource.getRoomTypes().value != null) {
                    val roomTypes = roomInfoDataSource.getRoomTypes().value
                    if (!(roomTypes?.isEmpty()).isTrue()) {
                        roomInfoDataSource.checkTitle(title)
                        return
                    }
                }
                LogFacade.info(TAG, "roomTypes is empty return")
            }

            override fun onTabSelect(curIndex: Int) {
                LogFacade.info(TAG, "onTabSelect $curIndex")
                // The data source receives the raw tab index. The media type is resolved from the
                // same index right after.
                roomInfoDataSource.changeBusinessType(curIndex)
                val mediaType = ZeusHelper.resolveMediaType(curIndex)
                // videoMode is true only when the resolved media type is 1. The same flag later
                // decides whether the image-picker callbacks restart the preview.
                videoMode = mediaType == 1
                roomInfoView?.onSelectTypeChange(videoMode)
                if (videoMode) {
                    //是视频模式
                    roomInfoView?.preview?.visibility = View.GONE
                    roomInfoView?.preview?.removeAllViews()
                    // 切换为视频房间时重置预览，并设置 setPreviewZOrderOnTop（false）
                    ThunderManager.stopPreview(true)
                    ThunderManager.setPreviewZOrderOnTop(false)
                } else {
                    //是语音模式
                    startPreviewForPrepare()
                }
            }

        })

        //点击空白处收起软键盘
        val containerView =
            activity?.window?.decorView?.findViewById<ViewGroup>(android.R.id.content)
        // The listener is set on the activity's content root, which outlives this fragment's view.
        // onDestroyView clears it so the root does not keep a reference to this fragment.
        containerView?.setOnClickListener { view ->
            onContainerClick(view)
        }

        // Each emission of true opens the photo-or-album dialog once. onShowPhotoSelect resets the
        // value to false.
        roomInfoDataSource.coverClickLiveData.observe(viewLifecycleOwner) { showCover ->
            onShowPhotoSelect(showCover)
        }
        //设置封面
        roomInfoDataSource.coverUrlLiveData.observe(viewLifecycleOwner) { coverUrl ->
            showCover(coverUrl)
        }
        //设置标题
        roomInfoDataSource.titleLiveData.observe(viewLifecycleOwner) { title ->
            onTitleChanged(title)
        }
        //加载弹框
        roomInfoDataSource.loadingLiveData.observe(viewLifecycleOwner) { show ->
            showLoadingDialog(show)
        }
        //标题被禁用
        roomInfoDataSource.titleClickLiveData.observe(viewLifecycleOwner) { show ->
            onTitleBannedChanged(show)
        }
        // Owner and channel updates come from the shared zeusViewModel, not from the data source.
        // onChannelChanged writes them back into the data source's cover and title LiveData.
        zeusViewModel.run {
            userInfo.observe(viewLifecycleOwner) { userInfo ->
                onOwnerInfo(userInfo)
            }
            channelInfo.observe(viewLifecycleOwner) { channelInfo ->
                onChannelChanged(channelInfo)
            }
        }
        LogFacade.info(TAG, "sid ${ZeusSession.sid}")
        // A non-zero sid means a channel session already exists, so the prepare observers in
        // showPrepare are never registered.
        if (ZeusSession.sid != 0L) {
            roomInfoView?.showLivingView()
        } else {
            //默认值
            roomInfoDataSource.initDefaultValues()
            roomInfoView?.showPrepareView()
            showPrepare()
        }
        LogFacade.info(TAG, "initViews end")
        roomInfoView?.let {
            // Pushes the overlay down by the status bar height so it starts below the status bar.
            ViewLayoutUtils.setTopMarginPx(it, DimensUtils.getStatusBarHeight(AppContextHolder.appContext).toFloat())
        }
    }

    override fun initData() {}

    /**
     * 美颜+贴纸
     */
    private fun showBeautyStickerMenu() {
        // Does nothing when the fragment is not attached to an activity. Each item passes the
        // activity to the matching open method.
        activity?.run {
            CommonBottomDialog.Builder(this)
                .addItem(getString(R.string.beauty_setting)) {
                    openBeautyFragment(this)
                }
                .addItem(getString(R.string.sticker_setting)) {
                    //贴纸
                    openStickerFragment(this)
                }
                .build()
                .show()
        }

    }

    /**
     * 点击内容区域收起软键盘
     */
    private fun onContainerClick(view: View) {
        LogFacade.info(TAG, "click containerView hideSoftInput")
        hideSoftInput(view)
    }

    private fun hideSoftInput(view: View) {
        // The soft keyboard is hidden for the window that holds the clicked view. Nothing happens
        // when the fragment is detached.
        activity?.run {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE)
            val inputMethodManager = inputManager as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun onShowPhotoSelect(needShow: Boolean) {
        LogFacade.info(TAG, "showPhotoSelectDialogLiveData $needShow")
        // LiveData replays its last value to a new observer, for example after the view is
        // recreated. Resetting it to false before the dialog opens keeps a stale true from opening
        // the dialog again.
        if (needShow) {
            // update livedata
            //拍照/相册点击
            roomInfoDataSource.coverClickLiveData.value = false
            showCoverSelectDialog()
        }
    }

    /**
     * 弹出拍照和相册选择
     */
    private fun showCoverSelectDialog() {
        // Two buttons lead to the same selectCoverImage flow. Only the camera-or-album flag
        // differs.
        activity?.run {
            val r = ResourceHelper
            CommonBottomDialog.Builder(this)
                .addButton(ButtonItem(r.getString(R.string.login_take_photo)) {
                    //拍照
                    onTakePhotoClick()
                })
                .addButton(ButtonItem(r.getString(R.string.login_album)) {
                    //相册
                    onAlbumClick()
                })
                .build().show()
        }
    }

    private fun onTakePhotoClick() {
        selectCoverImage(true)
    }

    private fun onAlbumClick() {
        selectCoverImage(false)
    }

    /**
     * Stops the preview before the camera or gallery takes over. Every callback that is overridden
     * restarts it afterwards when videoMode is false. A non-empty path is only used when the
     * network is available. It is then shown locally in the view at once and also handed to
     * uploadCoverUrl. Without a network the picked file is deleted and a network error toast is
     * shown.
     */
    private fun selectCoverImage(isTakePhoto: Boolean) {
        activity?.run {
            // 停止预览
            ThunderManager.stopPreview()
            if (isTakePhoto) {
                val builder = ImageCameraBuilder().apply {
                    needCrop = true
                    callback = object : CameraCallback {
                        override fun onSuccess(imageFilePath: String) {
                            //语音房需要重启预览
                            if (!videoMode) {
                                startPreviewForPrepare()
                            }
                            LogFacade.info(TAG, "imageFilePath: $imageFilePath")
                            if (!FP.isEmpty(imageFilePath)) {
                                if (!NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)) {
                                    ToastUtils.showToastRes(R.string.network_error)
                                    FileDeleter.instance.delete(imageFilePath)
                                } else {
                                    roomInfoView?.loadCover(imageFilePath)
                                    roomInfoDataSource.uploadCoverUrl(imageFilePath)
                                }

                            }
                        }

                        override fun onFail() {
                            if (!videoMode) {
                                startPreviewForPrepare()
                            }
                        }

                        override fun onPermissionDenied() {
                            if (!videoMode) {
                                startPreviewForPrepare()
                            }
                        }
                    }
                }
                builder.build(this)
            } else {
                // Configured for a single picture with cropping. Only the first entry of the
                // returned list is used, and an empty list changes nothing but the preview.
                val builder = ImagePickerBuilder().apply {
                    pickerParam.run {
                        mode = Mode.PICTURE
                        isMultiSelectAble = false
                        needCrop = true
                        callback = object : PickerCallback {
                            override fun onSuccess(selectList: ArrayList<ImageItem>) {
                                //语音房需要重启预览
                                if (!videoMode) {
                                    startPreviewForPrepare()
                                }
                                if (selectList.isNotEmpty()) {
                                    val imageFilePath = selectList[0].path
                                    LogFacade.info(TAG, "imageFilePath: $imageFilePath")
                                    if (!FP.isEmpty(imageFilePath)) {
                                        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)) {
                                            ToastUtils.showToastRes(R.string.network_error)
                                            FileDeleter.instance.delete(imageFilePath)
                                        } else {
                                            roomInfoView?.loadCover(imageFilePath)
                                            roomInfoDataSource.uploadCoverUrl(imageFilePath)
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
                builder.build(this)
            }
        }

    }

    private fun onTitleBannedChanged(isTitleBanned: Boolean?) {
        LogFacade.info(TAG, "isTitleBanned: $isTitleBanned")
        // The flag is only logged. Each emission, whatever its value, calls bannedTitle.
        roomInfoView?.bannedTitle()
    }

    private fun showLoadingDialog(show: Boolean) {
        LogFacade.info(TAG, "showLoadingDialog: $show")
        // The loading dialog is shown or dismissed on the current activity, which may be null when
        // the fragment is detached.
        if (show) {
            showLoading(activity)
        } else {
            dismiss(activity)
        }
    }

    private fun onTitleChanged(title: String?) {
        LogFacade.info(TAG, "titleLiveData $title")
        //设置标题
        if (!title.isNullOrEmpty()) {
            roomInfoView?.setTitle(title)
        }
    }

    fun showCover(url: String) {
        LogFacade.info(TAG, "showCover: $url")
        roomInfoView?.loadCover(url)
    }

    private fun onChannelChanged(channelInfo: Lpfm2ClientLiveroom.ChannelInfo?) {
        LogFacade.info(TAG, "getChannelChangedInfo $channelInfo")
        // Writing cover and title into the data source's LiveData also triggers the showCover and
        // onTitleChanged observers. The cover therefore reaches the view twice, once here through
        // updateChannelInfo's sibling calls and once through those observers.
        channelInfo?.run {
            roomInfoDataSource.coverUrlLiveData.value = uploadCoverUrl
            roomInfoDataSource.titleLiveData.value = title
            roomInfoView?.updateChannelInfo(
                firstNonZeroId(sid, sid),
                title
            )
        }
    }

    private fun onOwnerInfo(
        userInfo: Lpfm2ClientUser.UserInfo?
    ) {

        LogFacade.info(TAG, "getOwUserInfo $userInfo")
        // A uid of 0 changes nothing. For any other uid, the observer on the previous owner's
        // follow LiveData is removed first, so a change of owner never leaves two follow sources
        // updating the same button.
        userInfo?.run {
            val uid = this.uid
            if (uid != 0L) {
                roomInfoView?.updateOwnerInfo(uid)
                followStatusData?.removeObservers(viewLifecycleOwner)
                // When the owner is the logged-in user, follow status is set to true directly and
                // followStatusData keeps the previous reference, which has no observers left.
                if (IdGenerator.getUid() == uid) {
                    roomInfoView?.updateFollowStatus(true)
                } else {
                    val followService =
                        ServiceHub.getService(IFollowService::class.java)
                    val followLiveData = followService?.getFollowStatusData(uid, true)
                    followStatusData = followLiveData
                    followLiveData?.observe(viewLifecycleOwner, Observer<Boolean> { result ->
                        onFollowStatusChanged(result)
                    })
                }
            }
        }
    }

    private fun onFollowStatusChanged(isFollowed: Boolean) {
        LogFacade.info(TAG, "isFollowed update:$isFollowed")
        roomInfoView?.updateFollowStatus(isFollowed)
    }

    private fun onLinkStatusChanged(linkStatus: LinkStatus?) {
        LogFacade.info(TAG, "linkStatus: $linkStatus")
        // Only LIVING switches the layout. Every other status, including null, leaves the current
        // view as it is.
        if (linkStatus === LinkStatus.LIVING) {
            //正在开播中
            roomInfoView?.showLivingView()
        }
    }

    private fun showPrepare() {
        LogFacade.info(TAG, "showPrepare")

        // These observers drive the prepare flow: tab selection, the title check, the permission
        // request and its result. They are registered only while no channel session exists. The
        // statistics event below is sent in either case.
        if (ZeusSession.sid == 0L) {
            roomInfoDataSource.channelInfoLiveData.observe(viewLifecycleOwner) { channelInfo ->
                onChannelInfoChanged(channelInfo)
            }

            roomInfoDataSource.titleCheckedLiveData.observe(viewLifecycleOwner) { isChecked ->
                onPermissionResult(isChecked)
            }

            roomInfoDataSource.permissionResultLiveData.observe(viewLifecycleOwner) { result ->
                onLivePermissionResult(result)
            }

            roomInfoDataSource.getRoomTypes().observe(viewLifecycleOwner) { roomTypes ->
                onRoomTypesChanged(roomTypes)
            }

            roomInfoDataSource.needChangeSeatTypeLiveData.observe(viewLifecycleOwner) { needChange ->
                onRoomTypeSelected(needChange)
            }
        }
        ServiceHub.getService(IHiido::class.java)?.sendEvent("20702", "0003")
    }

    /**
     * 根据当前频道信息选中对应的房间类型Tab
     */
    private fun onRoomTypeSelected(needChange: Boolean?) {
        // Returns at once when no channel info is held. indexOfFirst gives -1 when no room type
        // matches liveBzType, and the 0 fallback applies only when the room-type list itself is
        // null. Example: types [21, 23] with liveBzType 23 selects index 1.
        val channelInfo = roomInfoDataSource.channelInfoLiveData.value ?: return
        val currentIndex = roomInfoDataSource.getRoomTypes().value?.indexOfFirst {
            channelInfo.info?.liveBzType == it
        } ?: 0
        roomInfoView?.findViewById<TabContainer>(R.id.tabContainer)?.setSelectTab(currentIndex)
            .also {
                LogFacade.info(TAG, "getRoomTypes setSelectTab $currentIndex")
            }
    }

    private fun onRoomTypesChanged(roomTypes: List<Int>?) {
        LogFacade.info(TAG, "getRoomTypes $roomTypes")
        // A null or empty list leaves the tabs untouched.
        if (roomTypes.isNullOrEmpty()) return
        roomInfoView?.initTab(roomTypes)
        // 选中当前频道类型对应的Tab
        val currentIndex = Ref.IntRef()
        roomInfoDataSource.channelInfoLiveData.value?.also {
            currentIndex.element = roomInfoDataSource.getRoomTypes().value?.indexOfFirst { type ->
                it.info?.liveBzType == type
            } ?: 0
        }
        // The delay lets the tabs built by initTab exist before a selection is made.
        // selectTabByIndex returns quietly if the fragment has been detached by then.
        roomInfoView?.findViewById<TabContainer>(R.id.tabContainer)
            ?.postDelayed({
                selectTabByIndex(currentIndex)
            }, 300L)
        LogFacade.info(TAG, "getRoomTypes setSelectTab ${currentIndex.element}")
    }

    /**
     * 频道信息变化时切换房间类型Tab
     */
    private fun onChannelInfoChanged(currentRoom: ChannelInfoWithLiveBzType?) {
        if (currentRoom != null) {
            //类型23、24均选中类型23对应的Tab
            val isSpecialRoomType = currentRoom.info?.liveBzType == 23 || currentRoom.info?.liveBzType == 24
            val currentIndex =
                roomInfoDataSource.getRoomTypes().value?.indexOfFirst {
                    if (isSpecialRoomType) {
                        it == 23
                    } else {
                        currentRoom.info?.liveBzType == it
                    }
                } ?: 0
            //切换房间设置Tab
            roomInfoView?.findViewById<TabContainer>(R.id.tabContainer)
                ?.postDelayed({
                    selectTab(currentIndex)
                }, 300L)
            LogFacade.info(TAG, "channelInfo setSelectTab $currentIndex")
        }
    }

    /**
     * Fires after the title check reports true. The value is reset to false first so a replayed
     * true cannot start a second request. Then network, login and media permissions are checked
     * with audio included, and only when they are granted does the data source request the live
     * permission.
     */
    private fun onPermissionResult(ok: Boolean) {
        LogFacade.info(TAG, "checkPermissionAndStart $ok")
        if (ok) {
            // update livedata
            roomInfoDataSource.titleCheckedLiveData.value = false
            checkPermissionAndStart(true) {
                roomInfoDataSource.requestLivePermission()
            }
        }
    }

    private fun onLivePermissionResult(result: Lpfm2ClientLivepublish.LivePermissionResp?) {
        LogFacade.info(TAG, "mLivePermissionResult $result")
        // Any non-null response is handled as a failed open and then cleared to null, so a
        // recreated observer does not show the same dialog again.
        result?.run {
            handleOpenLiveFailed(this)
            // update livedata
            roomInfoDataSource.permissionResultLiveData.value = null
        }
    }
    //region -------------------------------------------    开播失败处理 相关  ---------------------------------
    /**
     * 处理开播失败
     * code == 102 时引导绑定手机号，否则显示无开播权限弹窗
     */
    private fun handleOpenLiveFailed(result: Lpfm2ClientLivepublish.LivePermissionResp) {
        LogFacade.info(TAG, "handleOpenLiveFailed $result")
        // A null extend is parsed as an empty string. Any code other than 102, including no code at
        // all, leads to the no-permission dialog.
        val code = JsonUtils.fromJson<NoLivePermissionDialog.LivePermissionDuration>(
            result.extend ?: "",
            NoLivePermissionDialog.LivePermissionDuration::class.java
        )?.code
        //弹窗提示不同的文案
        if (code == 102) {
            showOneKeyBindDialog()
        } else {
            showNoLivePermissionDialog(result)
        }
    }

    /**
     * 一键绑定手机号、跳转绑定手机号界面
     */
    private fun showOneKeyBindDialog() {
        // Tries a one-key phone bind first. The fallback dialog is shown when the account service
        // is missing or oneKeyBind returns false. Its cancel reports click 2, and its confirm
        // reports click 1 and opens the bind-phone screen. prepareStatUtil.report() runs whenever
        // an activity exists, whichever path was taken.
        val activity = activity
        if (activity != null) {
            val bindPhoneService = ServiceHub.getService(IAccountService::class.java)
            val isSuccess = bindPhoneService?.oneKeyBind(activity, 1) ?: false
            if (!isSuccess) {
                CommonDialog.Builder().apply {
                    val r = ResourceHelper
                    title(r.getString(R.string.one_key_bind_title_broad_cast))
                    cancel(r.getString(R.string.login_userinfo_return_btn_cancel))
                    confirmText(r.getString(R.string.bangdingshoujihao_go))
                    cancelListener(object : CommonDialog.Builder.OnCancelListener {
                        override fun onCancel() {
                            prepareStatUtil.reportClick(2)
                        }
                    })
                    confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                        override fun onConfirm() {
                            prepareStatUtil.reportClick(1)
                            val bindPhoneService = ServiceHub.getService(IAccountService::class.java)
                            bindPhoneService?.bindPhone(activity, 1)
                        }
                    })
                }.build().show(activity)
            }
            prepareStatUtil.report()
        }
        LogFacade.info(TAG, "initViews")
    }
    //endregion

    /**
     * 显示无开播权限弹窗
     */
    private fun showNoLivePermissionDialog(result: Lpfm2ClientLivepublish.LivePermissionResp) {
        // The raw extend string of the response is used as the dialog message. The confirm
        // listener is set after show and acts only on ids 100, 104 and 107: 100 finishes the
        // activity, 104 starts ICaldeTorService and 107 starts certification. Any other id does
        // nothing.
        val activity = activity ?: return
        val dialog = NoLivePermissionDialog()
        dialog.setMessage(result.extend)
        dialog.show(activity)
        dialog.setOnConfirmListener(object : NoLivePermissionDialog.OnConfirmListner {
            override fun onConfirmClick(id: Int) {
                when (id) {
                    100 -> {
                        this@RoomInfoComponent.activity?.finish()
                    }
                    104 -> {
                        ServiceHub.getService(ICaldeTorService::class.java)?.startCaldeTor(
                            this@RoomInfoComponent.activity, ICaldeTorService.From.FEMALE_LIVE_PERMISSION)
                    }
                    107 -> {
                        ServiceHub.getService(ICertificationService::class.java)?.startCertification(
                            this@RoomInfoComponent.activity)
                    }
                }
            }
        })
    }

    /**
     * Checks run in order, and each failure ends the call: no network shows a toast; not logged in
     * opens the login screen. The return statements leave checkPermissionAndStart itself, because
     * run is inline. The callback is registered before the request, so a grant reaches onGranted.
     */
    fun checkPermissionAndStart(isAudioAndVideo: Boolean = false, onGranted: () -> Unit) {
        LogFacade.info(TAG, "checkPermissionAndStart")
        activity?.run {
            if (!NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)) {
                ToastUtils.showToastRes(R.string.network_error)
                return
            }
            if (!IdGenerator.isLogin()) {
                ServiceHub.getService(ILoginService::class.java)?.login(this)
                return
            }
            // A media type of 2 asks for the camera, and for audio as well only when
            // isAudioAndVideo is true. Any other type asks for audio only. Example: type 2 with
            // the default false requests just CAMERA, which is the case for
            // startPreviewForPrepare.
            val isVideo = ZeusHelper.getMediaType() == 2
            LogFacade.info(TAG, "isVideo:$isVideo")
            val permissionUtil = PermissionDialogUtil
            permissionUtil.registerPermissionCallback2(this, object : PermissionDialogUtil.Callback {
                override fun onSuccess() {
                    LogFacade.info(TAG, "permission onSuccess")
                    onGranted()
                }

                override fun onNeverAskAgain() {
                    LogFacade.info(TAG, "permission onNeverAskAgain")
                    if (isVideo) {
                        // requireActivity throws if the fragment is no longer attached when this
                        // callback runs.
                        permissionUtil.showCameraPermissionDialog(requireActivity())
                    } else {
                        permissionUtil.showAudioPermissionDialog(requireActivity())
                    }
                }

                override fun onCancel() {
                    LogFacade.info(TAG, "permission onCancel")
                }

            })

            val permission = ArrayList<String>()
            if (isVideo) {
                permission.add(Manifest.permission.CAMERA)
                if (isAudioAndVideo) {
                    permission.add(Manifest.permission.RECORD_AUDIO)
                }
            } else {
                permission.add(Manifest.permission.RECORD_AUDIO)
            }
            // The camera title and explanation are used only when camera is requested and not yet
            // granted. In every other case the recording texts are shown, even when camera is in
            // the list.
            val isShowCameraPermission =
                isVideo && !permissionUtil.isPermissionGranted(
                    this,
                    Manifest.permission.CAMERA
                )
            PermissionDialogUtil.requestPermissionWithTitles(
                this,
                permission.toTypedArray(),
                title = if (isShowCameraPermission) {
                    R.string.camera_permission_titles
                } else {
                    R.string.recording_permission_title
                }, content = if (isShowCameraPermission) {
                    R.string.camera_permission_explain
                } else {
                    R.string.recording_permission_explain
                }
            )
        }
    }

    private fun openBeautyFragment(context: FragmentActivity) {
        ServiceHub.getService(IVideoBeautyService::class.java)?.getBeautyApi()?.showBeautyFragment(context)
    }

    private fun openStickerFragment(context: FragmentActivity) {
        // Without a network the sticker panel is not opened and no flag is stored.
        if (isNetworkAvailable()) {
            LogFacade.info(TAG, "showStickerFragment")
            ServiceHub.getService(IVideoBeautyService::class.java)?.getStickerApi()?.showStickerFragment(context)
            //记录贴纸预览已展示
            AppStorage.getConfigStore()!!.putBoolean("${IdGenerator.getUid()}sticker_preview_shown", true)
        } else {
            ToastUtils.showToastRes(R.string.network_error)
        }
    }

    /** 显示预览区域，间隔限制内不重复启动，延迟后在视频模式下启动预览 */
    private fun startPreviewForPrepare() {
        // The container is made visible on every call, even when the throttle below returns early.
        // Example: calls at 1000 ms and 1300 ms start only once, and a call at 1600 ms starts
        // again.
        roomInfoView?.preview?.visibility = View.VISIBLE
        if (System.currentTimeMillis() - lastPreviewTime < previewIntervalMs) {
            return
        }
        lastPreviewTime = System.currentTimeMillis()
        // The 300 ms delay runs in the fragment's lifecycleScope, so it is cancelled when the
        // fragment is destroyed. The media type is read after the delay, not when the call is
        // made.
        lifecycleScope.launch {
            delay(300L)
            if (ZeusHelper.getMediaType() == 2) {
                // 只有视频模式才启动预览
                checkPermissionAndStart {
                    roomInfoView?.preview?.let {
                        ThunderManager.startPreview(it)
                    }
                }
            }
        }
    }

    private fun selectTab(currentIndex: Int) {
        // Called from a delayed task. The check skips the selection when the fragment has been
        // detached or the tab container is not in the view.
        if (activity == null) {
            return
        }
        val tabContainer = roomInfoView?.findViewById<TabContainer>(R.id.tabContainer) ?: return
        tabContainer.setSelectTab(currentIndex)
    }

    /**
     * Same as selectTab, but the index is read from the IntRef at run time, not when the task was
     * posted.
     */
    private fun selectTabByIndex(currentIndex: Ref.IntRef) {
        if (activity == null) {
            return
        }
        val tabContainer = roomInfoView?.findViewById<TabContainer>(R.id.tabContainer) ?: return
        tabContainer.setSelectTab(currentIndex.element)
    }

    override fun onDestroyView() {
        // Removes the click listener set in initView before the view is torn down.
        activity?.window?.decorView?.findViewById<ViewGroup>(android.R.id.content)
            ?.setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Stops the engine preview when the fragment itself is destroyed. Destroying only the view
        // does not stop it.
        ThunderManager.stopPreview()
        super.onDestroy()
    }

}
