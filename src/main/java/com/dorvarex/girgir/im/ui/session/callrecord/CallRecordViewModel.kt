/*
 * Holds the state for the call-record screen: a list of recommended callers, a paged call history,
 * and flags that tell the UI when refresh, load-more and emptiness change. It subscribes to the
 * Sly bus when created and unsubscribes in onCleared. On login it reloads everything, and when a
 * 1v1 call ends it puts a local record at the top of the history. Paging goes through
 * queryCallRecordInner, where each request carries a rising task id so that load-more results sent
 * before the latest accepted refresh are dropped. Calls, profiles and user lookups use services
 * from ServiceHub, and nothing happens when a service is absent.
 */
package com.dorvarex.girgir.im.ui.session.callrecord

import android.content.Context
import androidx.lifecycle.ViewModel
import auth.IdGenerator
import axis.ServiceHub
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.api.VideoChatFrom
import com.duowan.voice.videochat.api.VoiceVideoChatEndEvent
import com.girgir.proto.nano.GirgirLiveplay.CallRecordItem
import com.girgir.proto.nano.GirgirLiveplay.RecommendCallItem
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.profile.api.IUserService
import login.LoginSuccessEvent
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

class CallRecordViewModel : ViewModel() {

    private val tag = "CallRecordViewModel"

    init {
        Sly.subscribe(this)
    }

    //推荐通话列表
    val recommendCalls = SafeLiveData<ArrayList<RecommendCallItem>>(arrayListOf())

    //通话记录列表
    val callRecords = SafeLiveData<ArrayList<CallRecordItem>>(arrayListOf())

    //当前分页信息
    var currentPage = 1
    private var pageSize = 20

    val refreshFinished = SafeLiveData<Boolean>()
    val loadMoreFinished = SafeLiveData<Boolean>()
    val empty = SafeLiveData<Boolean>()

    //请求序号，用来丢弃过期请求返回的结果
    private var page = 0
    /**
     * Task id of the last successful refresh; load-more results with an id at or below it are
     * discarded.
     */
    var lastTaskId = -1

    private var lastRefreshTime: Long = 0

    override fun onCleared() {
        super.onCleared()
        Sly.unSubscribe(this)
    }

    /**
     * Keeps only incoming records that started strictly before the last record already shown. For
     * example, if the last start time is 1000, incoming 1200 and 900 become just 900. With no
     * records shown, the list is returned unchanged.
     */
    private fun ArrayList<CallRecordItem>.filterEarlierRecords(): ArrayList<CallRecordItem> {
        val last = callRecords.value?.lastOrNull()
        last?.let {
            return ArrayList(filter {
                it.startTime < last.startTime
            })
        } ?: kotlin.run {
            return this
        }
    }

    @MessageBinding
    fun onLoginEvent(event: LoginSuccessEvent) {
        // Both lists are cleared before reloading, and manual = true forces the recommendation
        // query past the one-minute throttle.
        recommendCalls.value = arrayListOf()
        initAndUpDateReComData(true)
        callRecords.value = arrayListOf()
        refreshCallRecords()
    }

    @MessageBinding
    fun on1v1ChatEndEvent(event: VoiceVideoChatEndEvent) {
        ServiceHub.AxisServices.getService(IUserService::class.java)?.getUserInfo(event.uid, object : IDataCallback<GirgirUser.UserInfo> {
            override fun onDataNotAvailable(requstCode: Int, desc: String) {

            }

            override fun onDataLoaded(result: GirgirUser.UserInfo) {
                val list = callRecords.value
                list?.let {
                    // The new record goes at index 0, and the same list is set again so observers
                    // are notified. If callRecords has no value, nothing is added.
                    list.add(0, CallRecordItem().apply {
                        uid = result.uid
                        nickName = result.nickName
                        avatarUrl = result.avatarUrl
                        online = true
                        videoMatch = event.businessType.isNewVQMVideo()
                        // Audio 1v1 calls are type 0; every other business type is 1.
                        type = if (event.businessType == BusinessType.AUDIO_1V1) 0 else 1
                        // The duration is multiplied by 1000 to give milliseconds, so 30 puts the
                        // start 30,000 ms before now.
                        startTime = System.currentTimeMillis() - event.duration * 1000
                        endTime = System.currentTimeMillis()
                    })
                    callRecords.value = list
                }
            }

        }, callbackMode = 2)
    }

    fun startVideoCall(context: Context, uid: Long) {
        // A null service makes the check false, and the else branch then does nothing as well.
        if (ServiceHub.AxisServices.getService(IVideoChatService::class.java)?.isIn1v1Function() == true) {
            ToastUtils.showShortToast("正在通话中，此功能暂无法使用")
        } else {
            ServiceHub.AxisServices.getService(IVideoChatService::class.java)?.startCall(context, uid, VideoChatFrom.INVITE_FROM_PROFILE, BusinessType.VIDEO_1V1)
        }
    }

    fun startAudioCall(context: Context, uid: Long) {
        //这里的参数来源相当于个人详情页
        if (ServiceHub.AxisServices.getService(IVideoChatService::class.java)?.isIn1v1Function() == true) {
            ToastUtils.showShortToast("正在通话中，此功能暂无法使用")
        } else {
            ServiceHub.AxisServices.getService(IVideoChatService::class.java)?.startCall(context, uid, VideoChatFrom.INVITE_FROM_PROFILE, BusinessType.AUDIO_1V1)
        }
    }

    fun prepareCall(context: Context, uid: Long) {
    }


    fun startChat(context: Context, uid: Long) {
        // Opens the user's profile, not a chat screen, with from = "14".
        ServiceHub.AxisServices.getService(IUserService::class.java)?.toProfile(uid, from = "14")
    }

    /**
     * 加载下一页
     */
    fun loadNextPage() {
        // For example, with currentPage 1 this asks for page 2. currentPage only becomes 2 if the
        // result is accepted.
        queryCallRecordInner(currentPage + 1, isRefresh = false, taskId = ++page)
    }

    /**
     * 重新加载第一页
     */
    fun refreshCallRecords() {
        queryCallRecordInner(1, isRefresh = true, taskId = ++page)
    }

    /**
     * 推荐用户
     */
    fun initAndUpDateReComData(manual: Boolean) {
        //未登录不拉数据
        if (IdGenerator.getUid() == 0L) return
        val oneMinute = 1 * 60 * 1000
        val time = System.currentTimeMillis()
        when {
            manual -> {
                ChatRepository.queryRecommendCall { success, reComCall, _ ->
                    if (success) {
                        recommendCalls.value = reComCall
                        lastRefreshTime = System.currentTimeMillis()
                    } else {
                        if (com.dorvarex.girgir.framework.util.isNetworkAvailable())
                            // The error toast shows only while the network is up, so offline
                            // failures stay silent on the manual path.
                            ToastUtils.showShortToast(AppContextHolder.getString(R.string.network_error))
                    }
                }
            }
            // lastRefreshTime starts at 0, so the first non-manual call always queries; after
            // that, only once a minute has passed since the last success.
            time - lastRefreshTime > oneMinute -> {
                ChatRepository.queryRecommendCall { success, reComCall, _ ->
                    if (success) {
                        recommendCalls.value = reComCall
                        lastRefreshTime = System.currentTimeMillis()
                        // On the timed path, a short result of fewer than 4 items also shows a
                        // success toast.
                        if (reComCall.size < 4) {
                            ToastUtils.showShortToast("刷新成功")
                        }
                    } else {
                        ToastUtils.showShortToast(AppContextHolder.getString(R.string.network_error))
                    }
                }
            }
            else -> {
                val list = recommendCalls.value
                // Setting the same value again re-emits it without a network request; a null list
                // counts as 4 items, so no toast appears.
                recommendCalls.value = list
                if ((list?.size ?: 4) < 4) {
                    ToastUtils.showShortToast("刷新成功")
                }
            }
        }
    }

    /**
     * @param page 请求的页数
     * @param isRefresh 是否是刷新
     * @param taskId 用来控制快速刷新时的同步问题，早于最近一次刷新发出的加载更多请求结果会被丢弃
     */
    private fun queryCallRecordInner(page: Int, isRefresh: Boolean, taskId: Int) {
        ChatRepository.queryCallRecord(page, pageSize) { success, data, _ ->
            if (success) {
                if (isRefresh) {
                    // For example, if a load-more sends task 3 and a refresh sends task 4, a
                    // successful refresh sets lastTaskId to 4 and the later task-3 result is
                    // ignored.
                    lastTaskId = taskId
                    callRecords.value = data
                    empty.value = data.isEmpty()
                    refreshFinished.value = true
                    loadMoreFinished.value = true
                    // A refresh always resets paging to page 1.
                    currentPage = 1
                } else {
                    //只有晚于最近一次刷新发出的请求才更新UI
                    if (taskId > lastTaskId) {
                        val filterRecords = data.filterEarlierRecords()
                        val list = callRecords.value
                        list?.addAll(filterRecords)
                        callRecords.value = list
                        empty.value = filterRecords.isEmpty()

                        if (filterRecords.isEmpty())
                            ToastUtils.showShortToast("没有更多数据了")


                        currentPage = page
                    }
                    // The load-more indicator is released even when a result is discarded.
                    loadMoreFinished.value = true
                }
            } else {
                if (isRefresh) {
                    refreshFinished.value = true
                } else {
                    loadMoreFinished.value = true
                }
                if (com.dorvarex.girgir.framework.util.isNetworkAvailable())
                    ToastUtils.showShortToast(AppContextHolder.getString(R.string.network_error))
            }
        }
    }
}
