/*
 * Serves the home screen as a singleton gateway. It builds RPC requests, sends them through
 * GirGirRpcService and hands results back by callback, by suspend function or by paging flow.
 * Besides the plain queries it runs an activity-ad pipeline. A login event loads today's show
 * count from preferences. Coming to the foreground copies unshown banners from actAdMap into
 * waitingBanners. Each resume of MainActivity moves banners that match the current tab into
 * pendingBanners and enqueues a dialog, and onActAdShow finally records the banner as shown. The
 * two banner maps are read and written only under actAdMutex, and onStartup must run first because
 * it wires the lifecycle and event-bus hooks that drive the pipeline.
 */
package com.dorvarex.girgir.home.data.source

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.duowan.voice.videochat.api.IVideoChatService
import com.girgir.proto.nano.FindYouMission
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirSearch
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.framework.util.PreferenceHelper
import com.dorvarex.girgir.framework.util.DispatcherUtil
import com.dorvarex.girgir.framework.util.TimeUtils
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.home.dialogs.ActivityDialog
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import com.dorvarex.girgir.service.request.RequestCallback
import com.dorvarex.girgir.service.request.RequestHelper
import com.dorvarex.girgir.service.request.Result2
import com.hjq.permissions.XXPermissions
import com.norvino.queue.Priority
import com.norvino.queue.task.DialogTaskBuilder
import com.yy.hiidostatis.defs.obj.Property
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import com.yy.spf.proto.nano.SpfMission
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.withLock
import app.log.LogFacade
import axis.ServiceHub
import app.cache.CacheDirs
import app.scene.ExtraScene
import app.feed.BaseListItem
import auth.IdGenerator
import transfer.DownloadIdGenerator
import account.KickOutEvent
import account.LoginSuccessEvent
import account.LogoutEvent
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.util.AppContextHolder
import com.norvino.queue.queue.QueueManager
import com.dorvarex.girgir.home.FlavorDiffConfigUtils
import com.dorvarex.girgir.home.data.pagingsource.PartnerUserPagingSource
import com.dorvarex.girgir.home.data.pagingsource.RecommendPagingSource

@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
object HomeRepository {

    /**
     * One scope on the IO dispatcher, shared by all background work here. SupervisorJob keeps one
     * failed launch from cancelling the others, and lazy creation defers the scope to its first
     * use.
     */
    private val scope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }

    /**
     * Start of the current day's login window in ms. It comes from preferences when the stored
     * time is today, otherwise it is the login moment; onActAdShow writes it back together with
     * the count.
     */
    private var lastLoginTime: Long = 0L
    /**
     * Set to the time of the most recent recorded ad show, and reset to zero on logout or
     * kick-out.
     */
    private var lastActAdTime: Long = 0L

    /**
     * Persisted with lastLoginTime as "time-count" under actAdKey. It starts at 1 on a fresh day
     * and grows by one for each login on the same day and for each recorded show.
     */
    private var actAdShowCount: Int = 0

    /** 已启动的 Activity 数量，用于判断前后台 */
    private var activityCount: Int = 0

    /**
     * Banner lists read by fetchActivityAd, which only walks its values. The LinkedHashMap's
     * insertion order sets the order in which banners enter waitingBanners.
     */
    private val actAdMap: Map<Long, List<GirgirLiveplay.Banner>> by lazy {
        LinkedHashMap<Long, List<GirgirLiveplay.Banner>>()
    }

    /**
     * Set on login and cleared on logout or kick-out. The foreground, resume and MainActivity
     * check paths all read it before touching ads.
     */
    private var loginHandled = AtomicBoolean(false)

    /**
     * Guards waitingBanners and pendingBanners. The mutex is not reentrant, so code that already
     * holds it must only call helpers that do not lock again.
     */
    private var actAdMutex = Mutex()

    /** 等待展示的活动广告，key 为 [bannerKey] */
    private val waitingBanners: MutableMap<String, GirgirLiveplay.Banner> = LinkedHashMap()

    /** 已加入弹窗队列的活动广告 */
    private val pendingBanners: MutableMap<String, GirgirLiveplay.Banner> = LinkedHashMap()

    /**
     * Emptied on logout and kick-out directly on the calling thread, without waiting for the
     * launched clear of the banner maps.
     */
    private var pendingHolders: MutableList<PendingHolder> = ArrayList()

    /**
     * 存储登陆成功时间和次数
     * */
    @MessageBinding
    @Suppress("unused")
    fun onLoginEvent(event: LoginSuccessEvent) {
        // The stored value has the form "time-count". If the time falls on today, the count
        // resumes from it, otherwise it restarts at 1. For example, stored "T-2" with T earlier
        // today gives lastLoginTime = T and count 3, and "now-3" is written. A time from yesterday
        // gives count 1 and "now-1". An empty value, as on this uid's first login, keeps the
        // defaults.
        val actAdKey = actAdKey()
        val actad = PreferenceHelper.getInstance().getString(actAdKey, "")
        val now = System.currentTimeMillis()
        lastLoginTime = now
        actAdShowCount = 1
        loginHandled.set(true)
        if (actad.isNotEmpty()) {
            // arr[0] is parsed as the epoch time and arr[1] as the count, so the value must keep
            // exactly the "time-count" form that this object writes.
            val arr = actad.split("-")
            val last = arr[0].toLong()
            val isToday = TimeUtils.isToday(last)
            val count = arr[1].toInt()
            if (isToday) {
                lastLoginTime = last
                actAdShowCount = count + 1
            }
        }
        // This writes now rather than lastLoginTime, so the stored time moves forward with every
        // login while the same-day count carries on.
        PreferenceHelper.getInstance().putString(actAdKey, "$now-$actAdShowCount")
        LogFacade.info(TAG, "onLoginEvent key:$actAdKey, count:$actAdShowCount time:$lastLoginTime")
    }

    @MessageBinding
    @Suppress("unused")
    fun onLogoutEvent(event: LogoutEvent) {
        LogFacade.info(TAG, "onLogoutEvent ")
        lastActAdTime = 0L
        loginHandled.set(false)
        // The map clear runs later on the IO scope under the mutex, so a showActAdDialog pass that
        // already holds the lock finishes first. loginHandled is already false, so resume checks
        // from here on skip ads at once.
        scope.launch {
            actAdMutex.withLock {
                pendingBanners.clear()
                waitingBanners.clear()
            }
        }
        pendingHolders.clear()
    }

    @MessageBinding
    @Suppress("unused")
    fun onKickOutEvent(event: KickOutEvent) {
        LogFacade.info(TAG, "onKickOutEvent ")
        // Same reset as onLogoutEvent: ad timing, login flag, both banner maps and pendingHolders.
        lastActAdTime = 0L
        loginHandled.set(false)
        scope.launch {
            actAdMutex.withLock {
                pendingBanners.clear()
                waitingBanners.clear()
            }
        }
        pendingHolders.clear()
    }

    private const val TAG = "HomeRepository"

    /**
     * 下载备用人脸模型
     */
    fun tryDownloadBackupFaceModel(context: Context) {
        // The gates run in order: remote config flag, storage permission, no existing zip, and a
        // cache directory that exists or can be created. Any failing gate logs and returns without
        // downloading.
        val isAllowDownload = AppConfigV2.getBoolean(AppConfigKey.DOWNLOAD_BACKUP_FACE_MODEL)
        if (!isAllowDownload) {
            LogFacade.info(TAG, "tryDownloadBackupFaceModel isAllowDownload $isAllowDownload.")
            return
        }
        if (!XXPermissions.isGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            LogFacade.info(TAG, "tryDownloadBackupFaceModel permission not granted, abort!")
            return
        }
        val file = CacheDirs.getCacheDir(context, "face_model")
        val modelPath = "$file${File.separator}face_model.zip"
        // Only the final zip path is checked, so once the file exists later calls return here.
        if (File(modelPath).exists()) {
            LogFacade.info(TAG, "tryDownloadBackupFaceModel faceModel exists, abort download!")
            return
        }
        if (!file.exists()) {
            file.mkdirs()
        }
        if (!file.exists()) {
            LogFacade.info(TAG, "tryDownloadBackupFaceModel create the backup face model dir failed. abort!")
            return
        }
        val url = "https://models.example/" + "face_model.zip"
        val cacheDirPath = file.absolutePath
        LogFacade.info(TAG, "tryDownloadBackupFaceModel with cacheDir $cacheDirPath, url $url.")
        // The analytics event is sent before the download is handed off, so it marks an attempt
        // rather than a finished download.
        val property = Property()
        property.putString("modelDownloadStatus", "1")
        ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("4444", "0001", property)
        val info = DownloadInfo(url, cacheDirPath, "face_model.zip", false, DownloadIdGenerator.nextId())
        // Both services are looked up as nullable; if either is missing, that step is skipped
        // without any log. The callbacks only log, and nothing retries after a failure.
        ServiceHub.AxisServices.getService(IFileTransferService::class.java)?.downloadFile(
            info,
            object : IFileTransferCallback {
                override fun onComplete(resultMsg: String) {
                    LogFacade.info(TAG, "tryDownloadBackupFaceModel download complete.")
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    LogFacade.info(TAG, "tryDownloadBackupFaceModel download failed $errorCode $errorMsg.")
                }

                override fun onProgressChange(progress: Int) {
                }
            }
        )
    }

    /**
     * 获取首页配置
     */
    fun getIndexConfig(dataCallback: IDataCallback<GirgirUser.GetIndexConfigResp>?) {
        // Sends an empty request and passes the response, or the error code and reason, straight
        // to the callback. With a null callback the request is still sent but the result is
        // dropped.
        val req = GirgirUser.GetIndexConfigReq()
        val request = RpcRequest().apply {
            functionName = "getIndexConfig"
            serverName = "girgirUser"
            reqParam = req
        }
        LogFacade.info(
            TAG,
            "mFunctionName: ${request.functionName} mServerName: ${request.serverName} mReqParam: ${request.reqParam}"
        )
        GirGirRpcService.request(
            request, object : RequestCallback<GirgirUser.GetIndexConfigResp> {
                override fun onSuccessResponse(response: GirgirUser.GetIndexConfigResp) {
                    dataCallback?.onDataLoaded(response)
                }

                override fun onErrorResponse(code: Int, reason: String) {
                    dataCallback?.onDataNotAvailable(code, reason)
                }
            }
        )
    }

    /**
     * 获取提现差额
     */
    suspend fun getWithdrawalDifference(): SpfMission.GetWithdrawalDifferenceResp? =
        suspendCancellableCoroutine { cont ->
            scope.launch {
                // Bridges the callback RPC into a suspend call: an error resumes with null instead
                // of throwing. The isActive check avoids resuming a continuation that is cancelled
                // or already resumed. The launched job belongs to this object's scope, so
                // cancelling the caller does not stop the request.
                GirGirRpcService.request(RpcRequest().apply {
                    functionName = "getWithdrawalDifference"
                    serverName = "spfMission"
                    reqParam = SpfMission.GetWithdrawalDifferenceReq()
                }, object : RequestCallback<SpfMission.GetWithdrawalDifferenceResp> {
                    override fun onSuccessResponse(response: SpfMission.GetWithdrawalDifferenceResp) {
                        if (cont.isActive) cont.resume(response)
                    }

                    override fun onErrorResponse(code: Int, reason: String) {
                        if (cont.isActive) cont.resume(null)
                    }
                })
            }
        }

    /**
     * 获取新手提现任务
     */
    suspend fun getNewbieWithdrawalTasks(): SpfMission.GetWithdrawalTaskResp? =
        suspendCancellableCoroutine { cont ->
            scope.launch {
                // Same callback-to-suspend bridge as getWithdrawalDifference; a null result means
                // the request failed.
                GirGirRpcService.request(RpcRequest().apply {
                    functionName = "getWithdrawalTask"
                    serverName = "spfMission"
                    reqParam = SpfMission.GetWithdrawalTaskReq()
                }, object : RequestCallback<SpfMission.GetWithdrawalTaskResp> {
                    override fun onSuccessResponse(response: SpfMission.GetWithdrawalTaskResp) {
                        if (cont.isActive) cont.resume(response)
                    }

                    override fun onErrorResponse(code: Int, reason: String) {
                        if (cont.isActive) cont.resume(null)
                    }
                })
            }
        }

    /**
     * A uid of zero or less is reported as -1 "empty uid" with no request. With onlyCache true and
     * a non-empty cache, the answer comes from recommendCache alone. With onlyCache true and an
     * empty cache, the method only logs and falls through to a network fetch.
     */
    fun getRecommendUserList(
        page: Int,
        params: Map<String, String>,
        dataCallback: IDataCallback<List<GirgirUser.RecommendUserInfo>>?, onlyCache: Boolean? = false
    ) {
        if (IdGenerator.getUid() <= 0L) {
            dataCallback?.onDataNotAvailable(-1, "empty uid")
            return
        }

        if (BooleanUtils.isTrue(onlyCache) && recommendCache.isNotEmpty()) {
            LogFacade.info(TAG, "getRecommendUserList return cache ${recommendCache.size}.")
            // The cached users come back in the map's iteration order, which is the order of their
            // last put, not the server's order.
            dataCallback?.onDataLoaded(recommendCache.map { it.value })
            return
        } else if (BooleanUtils.isTrue(onlyCache)) {
            LogFacade.info(TAG, "attempt fetch cache recommend users, but cache is empty.")
        }

        val req = GirgirUser.GetRecommendUsersReq()
        req.params = params
        req.page = page
        val request = RpcRequest().also {
            it.functionName = "getRecommendUsers"
            it.serverName = "girgirUser"
            it.reqParam = req
        }
        LogFacade.info(
            TAG,
            "mFunctionName: ${request.functionName} mServerName: ${request.serverName} mReqParam: ${request.reqParam}"
        )
        GirGirRpcService.request(request, object : RequestCallback<GirgirUser.GetRecommendUsersResp> {
            override fun onSuccessResponse(response: GirgirUser.GetRecommendUsersResp) {
                val users = response.users.toList()
                // Each user is stored under its uid, so a user seen again replaces the old entry
                // and moves to the end. The cache builds up across pages.
                users.forEach { recommendCache[it.uid] = it }
                dataCallback?.onDataLoaded(users)
            }

            override fun onErrorResponse(code: Int, reason: String) {
                dataCallback?.onDataNotAvailable(code, reason)
            }
        })
    }

    /**
     * The arguments are initial capacity 30, load factor 0.75 and true for access order: putting
     * or getting an existing uid moves that entry to the end, and no size limit is set.
     */
    private val recommendCache = LinkedHashMap<Long, GirgirUser.RecommendUserInfo>(30, 0.75f, true)

    /**
     * The callback runs only when the response carries a room. Errors and a missing room produce
     * no call at all, so callers cannot use the callback as a completion signal.
     */
    fun getNewUserRecommendRoom(callback: (FindYouMission.NewUserRecommendRoom) -> Unit) {
        val req = FindYouMission.GetNewUserRecommendRoomReq()
        val request = RpcRequest().apply {
            functionName = "getNewUserRecommendRoom"
            serverName = "findYouMission"
            reqParam = req
        }
        LogFacade.info(
            TAG,
            "mFunctionName: ${request.functionName} mServerName: ${request.serverName} mReqParam: ${request.reqParam}"
        )
        GirGirRpcService.request(
            request, object : RequestCallback<FindYouMission.GetNewUserRecommendRoomResp> {
                override fun onSuccessResponse(response: FindYouMission.GetNewUserRecommendRoomResp) {
                    response.room?.let { callback(it) }
                }

                override fun onErrorResponse(code: Int, reason: String) {
                }
            }
        )
    }

    /**
     * Entry point for MainActivity itself, with the same checks as checkActAd. The tab position is
     * logged on the caller's thread, then read again on the IO scope before showActAdDialog.
     */
    fun checkActAdShow(activity: MainActivity) {
        LogFacade.info(TAG, "checkActAdShow position:" + activity.currentTabPosition)
        scope.launch {
            if (loginHandled.get() && activity.currentTabPosition != -1) {
                showActAdDialog(activity)
            }
        }
    }

    suspend fun fetchPreMaskedInfo(): GirgirLiveplay.GetPreMaskedInfoResp? =
        suspendCancellableCoroutine { cont ->
            LogFacade.debug(TAG, "fetchPreMaskedInfo on ${Thread.currentThread().name}.")
            // The caller's thread is logged before the hop, and the RPC is issued from the IO
            // scope. As in the other bridges, null means failure.
            scope.launch {
                GirGirRpcService.request(RpcRequest().apply {
                    functionName = "getPreMaskedInfo"
                    serverName = "girgirLivePlay"
                    reqParam = GirgirLiveplay.GetPreMaskedInfoReq()
                }, object : RequestCallback<GirgirLiveplay.GetPreMaskedInfoResp> {
                    override fun onSuccessResponse(response: GirgirLiveplay.GetPreMaskedInfoResp) {
                        if (cont.isActive) cont.resume(response)
                    }

                    override fun onErrorResponse(code: Int, reason: String) {
                        if (cont.isActive) cont.resume(null)
                    }
                })
            }
        }

    /**
     * Runs on every activity resume; for anything other than MainActivity it only logs. A tab
     * position of -1 or a logged-out state skips the dialog.
     */
    private fun checkActAd(activity: Activity) {
        if (activity !is MainActivity) {
            LogFacade.info(TAG, "checkActAd is not mainActivity")
            return
        }
        scope.launch {
            if (loginHandled.get() && activity.currentTabPosition != -1) {
                showActAdDialog(activity)
            }
        }
    }

    /**
     * 按当前 tab 展示等待中的活动广告
     */
    private suspend fun showActAdDialog(activity: MainActivity) {
        // With no tabs configured there is no tab name to map, so nothing is shown.
        if (FlavorDiffConfigUtils.mainTabs.isEmpty()) {
            LogFacade.info(TAG, "showActAdDialog mainTabs empty")
            return
        }
        val tabPosition = activity.currentTabPosition
        // currentTabPosition must be a valid index into FlavorDiffConfigUtils.mainTabs here, or the lookup throws.
        val tabName = FlavorDiffConfigUtils.mainTabs[tabPosition].tabName
        // Maps the tab name to the numeric code that banners list in their position field. For
        // example, the ROOM tab gives 1, and a banner whose position holds [1, 3] matches it.
        // Unknown tabs give -1, which matches only banners that list -1.
        val position = when (tabName) {
            FragmentTab.HOME.value -> 2
            FragmentTab.DYNAMIC.value -> 4
            FragmentTab.IM.value -> 3
            FragmentTab.ROOM.value -> 1
            FragmentTab.ME.value -> 7
            else -> -1
        }
        // Matched entries leave waitingBanners and enter pendingBanners before the dialog is
        // queued. This way a later resume or fetchActivityAd cannot queue the same key again while
        // it waits. filterValues returns a new map, so removing from waitingBanners inside the
        // loop is allowed.
        actAdMutex.withLock {
            val matched = waitingBanners.filterValues { it.position.contains(position) }
            LogFacade.info(
                TAG,
                "showActAdDialog mapSize:${matched.size} , waitingSize:${waitingBanners.size} pendingSize:${pendingBanners.size}"
            )
            for (entry in matched) {
                val banner = entry.value
                pendingBanners[entry.key] = banner
                waitingBanners.remove(entry.key)
                // Calls the two-argument overload, which takes no lock, so calling it while
                // holding the non-reentrant mutex does not deadlock.
                showActAdDialog(tabPosition, entry.value)
            }
        }
    }

    /**
     * Builds a NORMAL-priority ActivityDialog task whose show condition accepts only a
     * MainActivity. The banner fields and tab index go into the bundle under fixed string keys.
     * After enqueueing, the key stays in pendingBanners until onActAdShow removes it.
     */
    private suspend fun showActAdDialog(tabPosition: Int, banner: GirgirLiveplay.Banner) {
        LogFacade.info(TAG, "showActAdDialog banner:$banner")
        val builder = DialogTaskBuilder()
            .dialog(ActivityDialog::class.java)
            .scene(ExtraScene::class.java)
            .priority(Priority.NORMAL)
            .showCondition { it is MainActivity }
        val bundle = Bundle()
        bundle.putString("PIC_URL", banner.imageUrl)
        bundle.putString("SKIP_URL", banner.skipUrl)
        bundle.putLong("ID", banner.id)
        bundle.putLong("END_TIME", banner.endTime)
        bundle.putInt("POP_TIME", banner.popTime)
        bundle.putInt("TAB_POSITION", tabPosition)
        val task = builder.arguments(bundle).build()
        QueueManager.enqueue(task)
    }

    /**
     * Same pass-through pattern as getIndexConfig: an empty request, with the response or the
     * error handed to the optional callback.
     */
    fun getConfigInfos(dataCallback: IDataCallback<GirgirLiveplay.GetConfigInfosResp>?) {
        val req = GirgirLiveplay.GetConfigInfosReq()
        val request = RpcRequest().apply {
            functionName = "getConfigInfos"
            serverName = "girgirLivePlay"
            reqParam = req
        }
        LogFacade.info(
            TAG,
            "mFunctionName: ${request.functionName} mServerName: ${request.serverName} mReqParam: ${request.reqParam}"
        )
        GirGirRpcService.request(
            request, object : RequestCallback<GirgirLiveplay.GetConfigInfosResp> {
                override fun onSuccessResponse(response: GirgirLiveplay.GetConfigInfosResp) {
                    dataCallback?.onDataLoaded(response)
                }

                override fun onErrorResponse(code: Int, reason: String) {
                    dataCallback?.onDataNotAvailable(code, reason)
                }
            }
        )
    }

    /**
     * 查询告白礼物消息
     */
    suspend fun queryConfessionGiftMessages(): Result2<GirgirNotice.QueryConfessionGiftMessageResp>? {
        // When no user is logged in (uid of zero or less), this returns null rather than a
        // Result2, so callers must handle both null and Failure.
        if (IdGenerator.getUid() <= 0L) {
            LogFacade.info(
                TAG, "queryConfessionGiftMessages with 0 uid, ignored."
            )
            return null
        }
        LogFacade.info(
            TAG, "queryConfessionGiftMessages with uid = ${IdGenerator.getUid()}"
        )
        val rpcRequesttId = RpcRequest().apply {
            functionName = "queryConfessionGiftMessageList"
            serverName = "girgirNotice"
            reqParam = GirgirNotice.QueryConfessionGiftMessageReq()
        }
        // RequestHelper receives a factory for an empty response and extractors for the response's
        // code and message fields. A Failure is logged. A success whose body carries a non-empty
        // message is logged as well but is still returned unchanged.
        val result = RequestHelper.request(
            rpcRequesttId,
            { GirgirNotice.QueryConfessionGiftMessageResp() },
            { it.code },
            { it.message }
        )
        if (result is Result2.Failure) {
            LogFacade.info(TAG, "queryConfessionGiftMessages failed code = ${result.code}, reason = ${result.message}")
        }
        if (result.getOrNull()?.message.isNullOrEmpty().not()) {
            LogFacade.info(TAG, "queryConfessionGiftMessages error message = ${result.getOrNull()?.message
                ?: ""}")
        }
        return result
    }

    /**
     * Counts activities that are started and not yet stopped. The step from 0 to 1 means the app
     * came to the foreground and triggers onAppFrontGround before the increment. Every resume
     * checks for waiting ads.
     */
    fun registerActivityCallbacks() {
        (AppContextHolder.getAppContext() as Application).registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                }

                override fun onActivityStarted(activity: Activity) {
                    // For example, activity A starts (0 → 1) and calls onAppFrontGround. B starts
                    // on top (1 → 2) and does not. Once both have stopped the count is 0, so the
                    // next start counts as foreground again.
                    if (activityCount == 0) {
                        onAppFrontGround(activity)
                    }
                    activityCount++
                }

                override fun onActivityResumed(activity: Activity) {
                    checkActAd(activity)
                }

                override fun onActivityPaused(activity: Activity) {
                }

                override fun onActivityStopped(activity: Activity) {
                    activityCount--
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityDestroyed(activity: Activity) {
                }
            }
        )
    }

    /**
     * 获取房间列表
     *
     * @param offset 偏移量
     * @param dataCallback 数据回调
     */
    fun getRoomListV2(offset: Int, dataCallback: IDataCallback<GirgirLiveplay.GetRoomListV2Resp>?) {
        // Requires a positive uid and asks for a fixed page of 20 rooms from offset; the caller
        // advances offset between pages.
        if (IdGenerator.getUid() <= 0L) {
            dataCallback?.onDataNotAvailable(-1, "empty uid")
            return
        }
        val req = GirgirLiveplay.GetRoomListV2Req()
        req.offset = offset
        req.count = 20
        val request = RpcRequest().also {
            it.functionName = "getRoomListV2"
            it.serverName = "girgirLivePlay"
            it.reqParam = req
        }
        LogFacade.info(
            TAG,
            "mFunctionName: ${request.functionName} mServerName: ${request.serverName} mReqParam: ${request.reqParam}"
        )
        GirGirRpcService.request(request, object : RequestCallback<GirgirLiveplay.GetRoomListV2Resp> {
            override fun onSuccessResponse(response: GirgirLiveplay.GetRoomListV2Resp) {
                dataCallback?.onDataLoaded(response)
            }

            override fun onErrorResponse(code: Int, reason: String) {
                dataCallback?.onDataNotAvailable(code, reason)
            }
        })
    }

    /**
     * Has no uid check and no request log; the response's banners are copied into a List for the
     * callback.
     */
    fun getBannerList(position: Int, dataCallback: IDataCallback<List<GirgirLiveplay.Banner>>?) {
        val req = GirgirLiveplay.GetBannerListReq()
        req.position = position
        GirGirRpcService.request(RpcRequest().also {
            it.functionName = "getBannerList"
            it.serverName = "girgirLivePlay"
            it.reqParam = req
        }, object : RequestCallback<GirgirLiveplay.GetBannerListResp> {
            override fun onSuccessResponse(response: GirgirLiveplay.GetBannerListResp) {
                dataCallback?.onDataLoaded(response.banners.toList())
            }

            override fun onErrorResponse(code: Int, reason: String) {
                dataCallback?.onDataNotAvailable(code, reason)
            }
        })
    }

    /**
     * 查询一对一用户余额
     * @param callback 回调，参数为余额与费用标准
     */
    fun checkUserBalance(
        callback: (GirgirLiveplay.QueryOne2oneUserAccountBalanceResp?, LpfExtbzPayphone.CostStandard?) -> Unit
    ) {
        // Cost is fetched first, then the balance. A failed query gives null (a failed cost: both
        // null, the balance not asked); nothing happens when the video chat service is absent.
        ServiceHub.AxisServices.getService(IVideoChatService::class.java)?.let { service ->
            service.getVideoChatCost(IdGenerator.getUid()) { cost ->
                if (cost == null) return@getVideoChatCost callback(null, null)
                service.queryOne2oneUserAccountBalance { balance -> callback(balance, cost) }
            }
        }
    }

    /**
     * Each refresh creates a fresh PagingSource through the factory lambda. The first load asks
     * for 20 items and later pages for 10. The next page is fetched once the user comes within 6
     * items of the loaded edge. The scope parameter shadows this object's own scope and is the one
     * given to the PagingSource.
     */
    fun requestPartnerByPaging(scope: CoroutineScope): Flow<PagingData<BaseListItem>> {
        return Pager(
            PagingConfig(pageSize = 10, prefetchDistance = 6, enablePlaceholders = false, initialLoadSize = 20)
        ) { PartnerUserPagingSource(scope) }.flow
    }

    /**
     * Same paging settings as requestPartnerByPaging, but backed by RecommendPagingSource.
     */
    fun requestRecommendByPaging(scope: CoroutineScope): Flow<PagingData<BaseListItem>> {
        return Pager(
            PagingConfig(pageSize = 10, prefetchDistance = 6, enablePlaceholders = false, initialLoadSize = 20)
        ) { RecommendPagingSource(scope) }.flow
    }

    /**
     * 获取派对房间列表
     * @param offset 偏移量
     * @param callback 查询回调
     */
    fun getPartyRoomList(offset: Int, callback: IDataCallback<GirgirLiveplay.GetPartyRoomListResp>?) {
        // Same uid gate and page size of 20 as getRoomListV2; the callback may be null.
        if (IdGenerator.getUid() <= 0L) {
            callback?.onDataNotAvailable(-1, "empty uid")
            return
        }
        val req = GirgirLiveplay.GetPartyRoomListReq()
        req.offset = offset
        req.count = 20
        val request = RpcRequest().also {
            it.functionName = "getPartyRoomList"
            it.serverName = "girgirLivePlay"
            it.reqParam = req
        }
        LogFacade.info(
            TAG,
            "mFunctionName: ${request.functionName} mServerName: ${request.serverName} mReqParam: ${request.reqParam}"
        )
        GirGirRpcService.request(request, object : RequestCallback<GirgirLiveplay.GetPartyRoomListResp> {
            override fun onSuccessResponse(response: GirgirLiveplay.GetPartyRoomListResp) {
                callback?.onDataLoaded(response)
            }

            override fun onErrorResponse(code: Int, reason: String) {
                callback?.onDataNotAvailable(code, reason)
            }
        })
    }

    /**
     * 获取约会房间列表
     * @param offset 偏移量
     * @param callback 回调
     */
    fun getDateRoomList(offset: Int, callback: IDataCallback<GirgirLiveplay.GetDateRoomListResp>?) {
        // Same uid gate and page size of 20 as getPartyRoomList; only the request and response
        // types differ.
        if (IdGenerator.getUid() <= 0L) {
            callback?.onDataNotAvailable(-1, "empty uid")
            return
        }
        val req = GirgirLiveplay.GetDateRoomListReq()
        req.offset = offset
        req.count = 20
        val request = RpcRequest().also {
            it.functionName = "getDateRoomList"
            it.serverName = "girgirLivePlay"
            it.reqParam = req
        }
        LogFacade.info(
            TAG,
            "mFunctionName: ${request.functionName} mServerName: ${request.serverName} mReqParam: ${request.reqParam}"
        )
        GirGirRpcService.request(request, object : RequestCallback<GirgirLiveplay.GetDateRoomListResp> {
            override fun onSuccessResponse(response: GirgirLiveplay.GetDateRoomListResp) {
                callback?.onDataLoaded(response)
            }

            override fun onErrorResponse(code: Int, reason: String) {
                callback?.onDataNotAvailable(code, reason)
            }
        })
    }

    /**
     * Never reports failure: an error yields an empty list, so an empty result looks the same as a
     * failed call. The operate type is fixed at 5 for every call.
     */
    fun queryGameplayAndActivityDetails(
        callback: (ArrayList<GirgirLiveplay.GameplayAndActivityDetail>) -> Unit
    ) {
        val request = RpcRequest()
        request.serverName = "girgirLivePlay"
        request.functionName = "queryGameplayAndActivityDetails"
        val req = GirgirLiveplay.QueryGameplayAndActivityDetailReq()
        req.operateType = 5
        request.reqParam = req
        GirGirRpcService.request(request, object : RequestCallback<GirgirLiveplay.QueryGameplayAndActivityDetailResp> {
            override fun onSuccessResponse(response: GirgirLiveplay.QueryGameplayAndActivityDetailResp) {
                callback(ArrayList(response.details.toList()))
            }

            override fun onErrorResponse(code: Int, reason: String) {
                callback(ArrayList())
            }
        })
    }

    /**
     * 搜寻用户
     * @param content 关键词
     * @param page 查询页面
     * @param callback 查询回调
     */
    fun searchUsers(content: String, page: Int, callback: IDataCallback<GirgirSearch.SearchUsersResp>?) {
        // No uid check; the keyword and page number go to the server as given, including an empty
        // keyword.
        val req = GirgirSearch.SearchUsersReq()
        req.page = page
        req.param = content

        val request = RpcRequest().also {
            it.functionName = "searchUsers"
            it.serverName = "girgirSearch"
            it.reqParam = req
        }
        LogFacade.info(
            TAG,
            "mFunctionName: ${request.functionName} mServerName: ${request.serverName} mReqParam: ${request.reqParam}"
        )
        GirGirRpcService.request(request, object : RequestCallback<GirgirSearch.SearchUsersResp> {
            override fun onSuccessResponse(response: GirgirSearch.SearchUsersResp) {
                callback?.onDataLoaded(response)
            }

            override fun onErrorResponse(code: Int, reason: String) {
                callback?.onDataNotAvailable(code, reason)
            }
        })

    }

    /**
     * Unlike the other list calls, this one takes a non-null callback; the room array is copied
     * into a fresh mutable list.
     */
    fun searchRecommendRooms(callback: IDataCallback<MutableList<GirgirLiveplay.RecommendRoomInfoForSearch>>) {
        val req = GirgirLiveplay.GetRecommendRoomListForSearchReq()
        val request = RpcRequest().apply {
            functionName = "getRecommendRoomListForSearch"
            serverName = "girgirLivePlay"
            reqParam = req
        }
        LogFacade.info(
            TAG,
            "mFunctionName: ${request.functionName} mServerName: ${request.serverName} mReqParam: ${request.reqParam}"
        )
        GirGirRpcService.request(request, object : RequestCallback<GirgirLiveplay.GetRecommendRoomListForSearchResp> {
            override fun onSuccessResponse(response: GirgirLiveplay.GetRecommendRoomListForSearchResp) {
                callback.onDataLoaded(response.roomList.toMutableList())
            }

            override fun onErrorResponse(code: Int, reason: String) {
                callback.onDataNotAvailable(code, reason)
            }
        })
    }

    fun onStartup() {
        // 监听 app 前后台
        registerActivityCallbacks()
        Sly.register(this)
    }

    /**
     *  预获取的 mask 信息
     */
    @Volatile
    private var preMaskedInfoLiveData = SafeLiveData<GirgirLiveplay.GetPreMaskedInfoResp>()

    fun getPreMaskedInfoLiveData() = preMaskedInfoLiveData

    /**
     * 获取新用户任务组
     */
    suspend fun fetchNewbieMissionGroup(): SpfMission.GetRegisterMissionGroupProgressInfoResp? =
        suspendCancellableCoroutine { cont ->
            scope.launch(DispatcherUtil.getDispatcher()) {
                // Unlike the other bridges, this one launches on the dispatcher returned by
                // DispatcherUtil rather than the scope's IO dispatcher; null still means failure.
                GirGirRpcService.request(RpcRequest().apply {
                    functionName = "getRegisterMissionGroupProgressInfo"
                    serverName = "spfMission"
                    reqParam = SpfMission.GetRegisterMissionGroupProgressInfoReq()
                }, object : RequestCallback<SpfMission.GetRegisterMissionGroupProgressInfoResp> {
                    override fun onSuccessResponse(response: SpfMission.GetRegisterMissionGroupProgressInfoResp) {
                        if (cont.isActive) cont.resume(response)
                    }

                    override fun onErrorResponse(code: Int, reason: String) {
                        if (cont.isActive) cont.resume(null)
                    }
                })
            }
        }

    /**
     * 把未展示过的活动广告放入等待队列
     */
    fun fetchActivityAd() {
        // Reads the comma-joined string of shown keys and queues every banner that is neither in
        // it nor already pending. A key that is already waiting is overwritten by the banner with
        // the same key. The shown check is a substring test on the joined string.
        scope.launch {
            actAdMutex.withLock {
                val showed = PreferenceHelper.getInstance().getString(actAdShowedKey(), "")
                for (banners in actAdMap.values) {
                    for (banner in banners) {
                        // For example, uid 100 with banner id 5, popTime 3 and endTime 1700 gives
                        // the key "100-5-3-1700".
                        val key = bannerKey(banner.id, banner.popTime, banner.endTime)
                        if (!showed.contains(key) && !pendingBanners.containsKey(key)) {
                            waitingBanners[key] = banner
                        }
                    }
                }
            }
        }
    }

    private fun actAdKey(): String {
        // The key is per uid, so show counts of different accounts stay apart; uid 100 gives
        // "100-actad-count".
        return "${IdGenerator.getUid()}-actad-count"
    }

    private fun bannerKey(id: Long, popTime: Int, endTime: Long): String {
        // The key includes popTime and endTime, so the same banner id with a new pop time or end
        // time counts as a new, unshown ad.
        return "${IdGenerator.getUid()}-$id-$popTime-$endTime"
    }

    private fun onAppFrontGround(activity: Activity) {
        // Checks the login flag on the IO scope; fetchActivityAd then launches its own job to take
        // the mutex.
        scope.launch {
            if (loginHandled.get()) {
                fetchActivityAd()
            }
        }
    }

    private fun actAdShowedKey(): String {
        // Per-uid preference key holding the comma-joined list of banner keys already shown.
        return "${IdGenerator.getUid()}-actad-showed"
    }

    /**
     * 记录活动广告已展示
     */
    fun onActAdShow(id: Long, popTime: Int, endTime: Long) {
        // Drops the key from pendingBanners, raises the count and saves it with lastLoginTime,
        // then appends the key to the shown list. For example, with count 3 and lastLoginTime T it
        // writes "T-4". An empty shown list plus key K becomes ",K", and after key K2 it becomes
        // ",K,K2".
        scope.launch {
            actAdMutex.withLock {
                val key = bannerKey(id, popTime, endTime)
                pendingBanners.remove(key)
                lastActAdTime = System.currentTimeMillis()
                actAdShowCount += 1
                PreferenceHelper.getInstance().putString(actAdKey(), "$lastLoginTime-$actAdShowCount")
                val showed = PreferenceHelper.getInstance().getString(actAdShowedKey(), "")
                PreferenceHelper.getInstance().putString(actAdShowedKey(), "$showed,$key")
            }
        }
    }

}
