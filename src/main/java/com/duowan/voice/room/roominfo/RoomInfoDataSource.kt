/*
 * A ViewModel for the screen where the user sets up a room before starting a live broadcast. It
 * holds the title, cover, loading state and click signals in LiveData for the UI to observe. The
 * live path is requestLivePermission, then needChangeSeatType, then startLive, which hands off to
 * RoomConsole. getRoomTypes loads config first and then the last channel info.
 * channelInfoLiveData, the ZeusRoom business type and the ZeusSession sid are the shared state; a
 * null channel info counts as a changed business type.
 */
package com.duowan.voice.room.roominfo

import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import axis.ServiceHub
import com.duowan.voice.room.entity.ChannelInfoWithLiveBzType
import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.ThunderManager
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.duowan.voice.zeus.repo.ZeusAllRepository
import com.duowan.voice.zeus.repo.ZeusUsersRepository
import com.dorvarex.girgir.commonresource.util.UploadUtil
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.ConfigManager
import com.dorvarex.girgir.login.IBizSwitchService
import com.dorvarex.girgir.profile.api.IUserService
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import livetype.LiveTypeCache
import log.LogUtil
import roomtype.RoomTypeMapper
import storage.AppStorage
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk
import tv.athena.util.AppContextHolder
import tv.athena.util.file.FileUtil

class RoomInfoDataSource : ViewModel() {
    companion object {
        private const val TAG = "RoomInfoDataSource"
    }

    /**
     * Set only by a successful upload. getCoverUrl reads it before coverUrlLiveData, which may
     * instead hold the avatar from initDefaultValues.
     */
    private var coverUrl: String? = null

    val titleLiveData = SafeLiveData<String>()

    val coverUrlLiveData = SafeLiveData<String>()

    var coverClickLiveData = SafeLiveData<Boolean>()

    val loadingLiveData = SafeLiveData<Boolean>()

    val titleClickLiveData = SafeLiveData<Boolean>()

    private val roomTypesLiveData = SafeLiveData<List<Int>>()

    val channelInfoLiveData = SafeLiveData<ChannelInfoWithLiveBzType>()

    val titleCheckedLiveData = SafeLiveData<Boolean>()

    val permissionResultLiveData = SafeLiveData<Lpfm2ClientLivepublish.LivePermissionResp?>()

    val needChangeSeatTypeLiveData = SafeLiveData<Boolean>()

    /**
     * Created lazily on first use and cancelled in onCleared. The SupervisorJob keeps one failed
     * child from cancelling the others.
     */
    private val scope by lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob() + CoroutineName("RoomInfoDataSource"))
    }

    override fun onCleared() {
        scope.cancel()
        super.onCleared()
    }

    fun onCoverClick() {
        LogUtil.i(TAG, "onCoverClick")
        val bizSwitchService = ServiceHub.AxisServices.getService(IBizSwitchService::class.java)
        // When the service is absent, the check is skipped and the click goes through.
        if (bizSwitchService != null && !bizSwitchService.isBizAvailable(100)) {
            bizSwitchService.toastBizUnavailable()
            LogUtil.i(TAG, "toastBizUnavailable")
            return
        }
        coverClickLiveData.value = true
    }

    fun requestLivePermission() {
        // Both callbacks below clear the loading flag, whichever way the request ends.
        loadingLiveData.value = true
        LiveSdk.getLivePublishApi().checkLivePermission(
            ZeusRoom.getBusinessType().value,
            object : ILiveCallback<Lpfm2ClientLivepublish.LivePermissionResp> {
                override fun onDataLoaded(result: Lpfm2ClientLivepublish.LivePermissionResp) {
                    LogUtil.i(TAG, "requestLivePermission success,result:$result")
                    loadingLiveData.value = false
                    // Only a response that grants permission goes on to the seat-type check and
                    // then startLive; otherwise the response is published so the UI can react to
                    // the denial.
                    if (result.hasPermission) {
                        needChangeSeatType {
                            startLive()
                        }
                    } else {
                        permissionResultLiveData.value = result
                    }
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    LogUtil.i(TAG, "requestLivePermission fail,errorCode:$errorCode,desc:$desc")
                    loadingLiveData.value = false
                    // Null here marks a failed request, which differs from a denied response,
                    // where the response object itself is published.
                    permissionResultLiveData.value = null
                    ToastUtils.showShortToast(desc)
                }
            })
    }

    fun changeBusinessType(businessType: Int) {
        ZeusRoom.updateBusinessType(RoomTypeMapper.fromValue(businessType))
        val bz = channelInfoLiveData.value
        // Falls back to sid 0 when channel info has not been loaded yet.
        ZeusSession.setSid(bz?.info?.sid ?: 0L)
    }

    /**
     * The callback only ever receives true, and it runs only when the business type is unchanged
     * or nobody is on a seat. For example, last type 1 and new type 2 with a userCount of 3 shows
     * the toast and sets the flag, and startLive is never reached.
     */
    fun needChangeSeatType(callback: (Boolean) -> Unit) {
        val bz = channelInfoLiveData.value
        val lastLiveBzType = bz?.info?.liveBzType
        val newLiveBzType = ZeusRoom.getBusinessType().value
        LogUtil.i(TAG, "last live bz type ${lastLiveBzType}, new biz type $newLiveBzType.")
        if (lastLiveBzType == null || lastLiveBzType != newLiveBzType) {
            scope.launch {
                // The first component of the query result is taken as userCount; only page 1 with
                // size 10 is requested.
                val (userCount) = ZeusUsersRepository().queryUsers(
                    sessionId = ZeusSession.getSid(),
                    pageNo = 1,
                    pageSize = 10,
                )
                LogUtil.i(TAG, "needChangeSeatType sid ${ZeusSession.getSid()} userCount${userCount}")
                // A nonzero count shows the toast and sets needChangeSeatTypeLiveData without
                // running the callback.
                if (userCount > 0) { // 已经有上麦歌友了
                    ToastUtils.showToastRes(R.string.room_cannot_switch_seattype)
                    needChangeSeatTypeLiveData.value = true
                } else {
                    callback(true)
                }
            }
        } else {
            callback(true)
        }
    }

    private fun startLive() {
        LogUtil.i(
            TAG,
            "startLive businessType${ZeusRoom.getBusinessType()} sid${ZeusSession.getSid()}"
        )
        // An empty string is sent when no cover is set, and the default title is used when none is
        // set.
        val coverUrl = coverUrlLiveData.value ?: ""
        val title = titleLiveData.value ?: getDefaultTitle()
        LogUtil.i(TAG, "startLiveRequest,mTitle:$title ,coverUrl:$coverUrl")
        // Saves the chosen business type under "key_room_type"; nothing is saved if the store is
        // null.
        AppStorage.store.get()
            ?.putInt("key_room_type", ZeusRoom.getBusinessType().value)
        ThunderManager.stopPreview(true)
        val bizType = ZeusRoom.getBusinessType()
        // Uses the same comparison as needChangeSeatType, so RoomConsole is told whether the seat
        // type has to change.
        val needRequestChangeSeatType =
            channelInfoLiveData.value == null || channelInfoLiveData.value?.info?.liveBzType != bizType.value
        viewModelScope.launch {
            RoomConsole.startLive(
                title,
                coverUrl,
                0,
                getMediaType(),
                needRequestChangeSeatType
            )
        }
    }

    /**
     * Unlike onCoverClick, this method emits titleClickLiveData only when the business is
     * unavailable; when it is available, nothing is emitted.
     */
    fun onTitleClick() {
        LogUtil.i(TAG, "onTitleClick")
        val bizSwitchService = ServiceHub.AxisServices.getService(IBizSwitchService::class.java)
        if (bizSwitchService != null && !bizSwitchService.isBizAvailable(100)) {
            bizSwitchService.toastBizUnavailable()
            titleClickLiveData.value = true
            LogUtil.i(TAG, "toastBizUnavailable")
        }
    }

    /**
     * 获取媒体类型
     *
     * @return mt_av 返回 0，mt_aud 返回 1
     */
    private fun getMediaType(): Int {
        val audioBizType = ZeusHelper.getMediaType()
        // Any media type other than 2 maps to 1.
        return if (audioBizType == 2) {
            LogUtil.i(TAG, "getMediaType mt_av")
            0
        } else {
            LogUtil.i(TAG, "getMediaType mt_aud")
            1
        }
    }

    fun checkTitle(title: String) {
        LogUtil.i(TAG, "checkTitle:$title")
        // Only a truly empty title is replaced, so a title of spaces is kept. The title is set
        // before the checked flag so observers read the new value.
        titleLiveData.value = if (title.isEmpty()) getDefaultTitle() else title
        titleCheckedLiveData.value = true
    }

    fun uploadCoverUrl(filePath: String) {
        LogUtil.i(TAG, "uploadCoverUrl filePath $filePath")
        // Both upload callbacks clear the loading flag.
        loadingLiveData.value = true
        UploadUtil.architecture.venusNear().venusFar(
            filePath,
            "video_cover",
            "",
            object : UploadUtil.UploadCallBack {
                override fun onSuccess(url: String?) {
                    LogUtil.i(TAG, "uploadUrl success,url:$url")
                    // The URL may be null, and it is stored in both places.
                    coverUrlLiveData.value = url
                    coverUrl = url
                    loadingLiveData.value = false
                    ServiceHub.AxisServices.getService(IHiido::class.java)
                        ?.sendEvent("20702", "0004", "1")
                }

                override fun onFail() {
                    LogUtil.i(TAG, "uploadUrl fail")
                    // The local file is deleted on failure, and the previous cover is left
                    // unchanged.
                    FileUtil.deleteFile(filePath)
                    loadingLiveData.value = false
                }
            })
    }

    fun initDefaultValues() {
        val userService = ServiceHub.AxisServices.getService(IUserService::class.java)
        // If the service or the current user is missing, the cover is left unchanged.
        userService?.getCurrentUserInfo()?.run {
            coverUrlLiveData.value = avatarUrl
        }
        titleLiveData.value = getDefaultTitle()
    }

    fun getTitle(): String = titleLiveData.value ?: ""

    fun getCoverUrl(): String {
        // Lookup order is uploaded URL, then LiveData value, then current avatar, then an empty
        // string. For example, with no upload and an empty LiveData value, the avatar is returned.
        val url = coverUrl ?: coverUrlLiveData.value
        if (TextUtils.isEmpty(url)) {
            return ServiceHub.AxisServices.getService(IUserService::class.java)
                ?.getCurrentUserInfo()?.avatarUrl
                ?: ""
        }
        return url ?: ""
    }

    private fun getDefaultTitle(): String {
        val userInfo = ServiceHub.AxisServices.getService(IUserService::class.java)
            ?.getCurrentUserInfo()
        // The nickname is used first, then the uid as text, then an empty string. An empty
        // nickname is not null, so it stays empty.
        var subName = userInfo?.nickName
        if (subName == null) {
            subName = userInfo?.uid?.toString() ?: ""
        }
        // For example, the name "abcdefgh" becomes "abcdef..." before it is formatted into the
        // title resource.
        if (subName.length > 6) {
            subName = subName.substring(0, 6) + "..."
        }
        val context = AppContextHolder.getAppContext()
        return context.getString(R.string.live_title_default, subName)
    }

    /**
     * 获取房间类型列表
     */
    fun getRoomTypes(): SafeLiveData<List<Int>> {
        // Config is requested only while no list is held. Its callback stores the room types and
        // then calls getChannelInfoList, so channel info always loads after the config.
        if (roomTypesLiveData.value == null) {
            ConfigManager.requestConfig({ info ->
                roomTypesLiveData.value = info.roomTypes
                getChannelInfoList()
            }, false)
        }
        return roomTypesLiveData
    }

    /**
     * 获取推流下发的频道信息
     */
    fun getChannelInfoList() {
        viewModelScope.launch {
            // A null response, or one without channelInfo, leaves the cache and
            // channelInfoLiveData unchanged. Otherwise the last liveBzType is cached and the info
            // is wrapped for the type comparisons above.
            val bizResp = ZeusAllRepository.fetchChannelInfo()
            bizResp?.let {
                LogUtil.i("RoomInfoDataSource", "getChannelInfoList: $it")
                bizResp.channelInfo?.let { data ->
                    LiveTypeCache.saveLastLiveBzType(data.liveBzType)
                    channelInfoLiveData.value = ChannelInfoWithLiveBzType(bizResp.channelInfo)
                }
            }
        }
    }
}
