/*
 * Keeps a room's activity-banner state in three LiveData fields: an entrance URL, a list of
 * activity entries, and change notices. Construction subscribes to Sly messages and joins a
 * broadcast group chosen by environment, and onCleared undoes both and cancels polling.
 * queryActivityBannerStatus fetches once right away and then repeats the fetch on a 15-second
 * ticker through BannerRepository. Each response rewrites the entrance URL and the list, and
 * buildBannerUrl appends room and user query parameters to every URL. Pushed notices with
 * updateType 0 go straight to noticeLiveData, and any other type triggers a fresh fetch.
 */
package com.duowan.voice.room.banner

import androidx.lifecycle.ViewModel
import com.duowan.voice.videochat.VideoChatGroupType
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.util.tickerFlow
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.service.request.BroadcastGroupManager
import com.yy.liveplatform.proto.nano.GirgirLpfActivity
import app.crash.TryCatchUtils
import env.EnvSetting
import kotlin.time.DurationUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import log.LogUtil
import service.PushMessage
import service.RevenueBroadcastEvent
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import auth.UserSession

class BannerDataSource : ViewModel() {
    val tag = "BannerDataSource"
    val entranceUrlLiveData = SafeLiveData<String>()
    val noticeLiveData = SafeLiveData<GirgirLpfActivity.ActivityWindowListNotice>()
    val activityInfoLiveData = SafeLiveData<MutableList<GirgirLpfActivity.ActivityInfo>>()
    /**
     * Handle to the polling coroutine; it is replaced on each queryActivityBannerStatus call and
     * cancelled in onCleared.
     */
    private var queryJob: Job? = null
    private val bannerRepository by lazy { BannerRepository() }

    init {
        Sly.subscribe(this)
        // Production builds join the product broadcast group and all other environments join the
        // test group.
        val groupType = if (EnvSetting.env == Env.PRODUCT) {
            VideoChatGroupType.PRODUCT
        } else {
            VideoChatGroupType.broadcast_group_type_test
        }
        BroadcastGroupManager.joinGroup(groupType.toLong(), 0L)
    }

    override fun onCleared() {
        super.onCleared()
        queryJob?.cancel()
        Sly.unsubscribe(this)
        // Repeats the environment choice from init so the group left is the same one that was
        // joined.
        val groupType = if (EnvSetting.env == Env.PRODUCT) {
            VideoChatGroupType.PRODUCT
        } else {
            VideoChatGroupType.broadcast_group_type_test
        }
        BroadcastGroupManager.leaveGroup(groupType.toLong(), 0L)
    }

    private fun queryIfActivityWindowPresent() {
        val isAnchor = ZeusHelper.isSelfAdminOrHost()
        val sid = ZeusSession.sid
        val roomInfo = ZeusRoom.getRoomInfo()
        // Falls back to 0 when room info or owner is missing, so the URLs still carry an ownerId
        // parameter.
        val ownerId = roomInfo?.owner?.uid ?: 0L
        bannerRepository.checkActivityWindowPresent(isAnchor, sid) { isOk, response ->
            if (isOk && response != null) {
                // The entrance URL is set only when the call succeeded, code is 0 and ifPresent is
                // true; any other outcome clears it to an empty string.
                entranceUrlLiveData.value =
                    if (response.code == 0 && response.ifPresent) {
                        buildBannerUrl(
                            AppConfigV2.getString(AppConfigKey.ROOM_BANNER_ENTRANCE_URL),
                            sid,
                            ownerId
                        )
                    } else {
                        ""
                    }
                val newList = response.activityInfos
                // When the list size differs from the stored one, a notice with updateType 1 is
                // posted. On the first response nothing is stored yet, so no notice is posted.
                // Example: 2 stored entries and 3 new ones posts a notice.
                if (activityInfoLiveData.value != null) {
                    val indexNum = activityInfoLiveData.value?.size
                    if (indexNum != (newList?.size ?: 0)) {
                        val data = GirgirLpfActivity.ActivityWindowListNotice().apply {
                            updateType = 1
                        }
                        noticeLiveData.value = data
                    }
                }
                // Each entry's url gets the same sid, ownerId and userId parameters as the
                // entrance URL.
                newList?.forEach {
                    it.url = buildBannerUrl(it.url, sid, ownerId)
                }
                // A null list is stored as an empty list, so the next size comparison sees 0.
                activityInfoLiveData.value = newList?.toMutableList() ?: ArrayList()
            } else {
                entranceUrlLiveData.value = ""
            }
        }
    }

    /**
     * Uses & when the url already has a query and ? otherwise. Example: "a?x=1" with sid 5 and
     * owner 7 becomes "a?x=1&sid=5&ownerId=7&isLivingAnchor=0&userId=…".
     */
    private fun buildBannerUrl(url: String, sid: Long, ownerId: Long): String {
        return "$url${if (url.contains("?")) "&" else "?"}sid=$sid&ownerId=$ownerId&isLivingAnchor=0&userId=${UserSession.getUserId()}"
    }

    /**
     * 查询是否需要展示活动 banner
     */
    fun queryActivityBannerStatus() {
        LogUtil.info(tag, "start queryActivityBannerStatus")
        queryIfActivityWindowPresent()
        // Cancelling first keeps a single poller running when this method is called repeatedly.
        queryJob?.cancel()
        queryJob = GlobalScope.launch(Dispatchers.Main) {
            // Each tick runs another fetch. An error in the flow is logged by catch and ends the
            // polling.
            tickerFlow(15L, DurationUnit.SECONDS)
                .onStart {
                    LogUtil.info(tag, "queryActivityBannerStatus job start.")
                }.onEach {
                    queryIfActivityWindowPresent()
                }.catch { t ->
                    LogUtil.info(tag, "queryActivityBannerStatus fetch job cancelled")
                }.launchIn(this)
        }
    }

    @MessageBinding
    fun activityWindowListBroadcast(event: RevenueBroadcastEvent) {
        // Only the lpfActivity service's activityWindowListBroadcast method is handled; other
        // revenue broadcasts are ignored.
        if (event.serviceName == "lpfActivity" && event.methodName == "activityWindowListBroadcast") {
            TryCatchUtils.tryCatch({
                val data = GirgirLpfActivity.ActivityWindowListNotice.parseFrom(event.payload)
                LogUtil.info(tag, "service activityWindowListBroadcast $data")
                // Notices of type 0 are published as received; any other type triggers a full
                // re-query instead.
                if (data.updateType == 0) {
                    noticeLiveData.value = data
                } else {
                    queryIfActivityWindowPresent()
                }
            })
        }
    }

    @MessageBinding
    fun activityWindowListUnicast(event: PushMessage) {
        // Mirrors activityWindowListBroadcast for unicast push messages from the lpfActivity
        // service.
        if (event.serviceName == "lpfActivity" && event.funcName == "") {
            TryCatchUtils.tryCatch({
                val data = GirgirLpfActivity.ActivityWindowListNotice.parseFrom(event.payload)
                LogUtil.info(tag, "service activityWindowListUnicast $data")
                if (data.updateType == 0) {
                    noticeLiveData.value = data
                } else {
                    queryIfActivityWindowPresent()
                }
            })
        }
    }
}
