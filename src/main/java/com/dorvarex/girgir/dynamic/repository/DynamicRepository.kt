/*
 * Wraps the dynamic-feed calls to the SpfAsyncDynamic server and keeps a small in-memory cache of
 * DynamicShowInfo. One-shot methods build a protobuf request, send it through GirGirRpcService and
 * report back through a Kotlin callback. Nine of the eleven RPC methods first check connectivity;
 * when offline they show a network-error toast and call back at once without sending anything.
 * Success is judged in one of two ways: some handlers accept a transport resultCode of 200 or 0,
 * others read the response body's own resCode. List screens get Paging 3 flows whose pages come
 * from separate PagingSource classes, and getAppId supplies the environment-specific appid put on
 * most requests.
 */
package com.dorvarex.girgir.dynamic.repository

import android.util.LruCache
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import auth.IdGenerator
import axis.ServiceHub
import app.feed.BannerItem
import com.dorvarex.girgir.dynamic.BuildConfig
import com.dorvarex.girgir.dynamic.R
import com.dorvarex.girgir.dynamic.publish.DynamicPublishService
import com.dorvarex.girgir.dynamic.repository.pagingsource.DynamicListPagingSource
import com.dorvarex.girgir.dynamic.repository.pagingsource.DynamicMyListPagingSource
import com.dorvarex.girgir.dynamic.repository.pagingsource.DynamicOrtherListPagingSource
import com.dorvarex.girgir.dynamic.repository.pagingsource.PositiveEnergyPagingSource
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.orderreview.IOrderPunish
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.CheckDynamicPostPermissionReq
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.CheckDynamicPostPermissionResp
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.DeleteCommentReq
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.DeleteCommentResp
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.DeleteDynamicReq
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.DeleteDynamicResp
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.DynamicShowInfo
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.GetDynamicInfoDetailReq
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.GetDynamicInfoDetailResp
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.GetMyDynamicListV2Req
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.GetMyDynamicListV2Resp
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.GetNotifyMsgListReq
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.GetNotifyMsgListResp
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.GetTopCommentListReq
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.GetTopCommentListResp
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.LikeDynamicReq
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.LikeDynamicResp
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.PicInfo
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.PostCommentReq
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.PostCommentResp
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.PostDynamicReq
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.PostDynamicResp
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.QueryOtherDynamicListReqV3
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.QueryOtherDynamicListRespV3
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.VideoInfo
import app.env.EnvManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import log.LogUtil
import rpc.ServiceResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.util.NetworkUtils
import tv.athena.util.AppContextHolder

/**
 * As a Kotlin object there is one instance per process, so the cache below is shared by every
 * caller in the app.
 */
object DynamicRepository {
    /**
     * JvmField exposes the cache to Java callers as a plain static field with no getter. Because
     * it is a var, a caller can also replace the whole cache. Every entry then loses the sizing
     * and creation rules defined here.
     */
    @JvmField
    var dynamicShowInfoCache: LruCache<Long, DynamicShowInfo> = object : LruCache<Long, DynamicShowInfo>(5) {

        // Each entry weighs 1, so the capacity of 5 given to the constructor counts entries, not
        // bytes. For example, cache ids 1 to 5, read id 1, then cache id 6: id 2 is evicted
        // because it is now the least recently used.
        override fun sizeOf(key: Long, value: DynamicShowInfo): Int {
            return 1
        }
        // Returning null means a lookup miss builds nothing and yields null, which
        // getCachedDynamicInfo passes straight back to its caller.
        override fun create(key: Long): DynamicShowInfo? {
            return null
        }

        // Left empty, so evicting or replacing an entry triggers no extra work such as cleanup or
        // notification.
        override fun entryRemoved(
            evicted: Boolean,
            key: Long,
            oldValue: DynamicShowInfo,
            newValue: DynamicShowInfo?
        ) {

        }
    }
    /***
     * 使用Paging分页加载动态列表
     */
    fun requestDynamicListVByPaging(scope: CoroutineScope): Flow<PagingData<DifferData>> {
        // Each call builds a new Pager, so callers should collect and keep one flow per screen.
        // With initialLoadSize 20, pageSize 10 and prefetchDistance 5, the first load brings items
        // 0 to 19. Binding item 15 is within five of the end, so the next 10 are requested and 30
        // items are loaded. Placeholders are off, so the list's size is only what has loaded. The
        // factory runs again for every new PagingSource the Pager needs, such as after a refresh,
        // and each one gets the caller's scope.
        return Pager(
            config = PagingConfig(
                pageSize = 10,
                prefetchDistance = 5,//触发预加载的条目上限，举个例子，如果PagingConfig.prefetchDistance = 5, 列表中最后一个可见的item position是10，当item 15也绑定数据的时候，这时候就会触发加载下一页内容的请求
                enablePlaceholders = false,
                initialLoadSize = 20
            ),
            pagingSourceFactory = {
                LogUtil.i("DynamicRepository", "dynamicPagingList DynamicListPagingSource")
                DynamicListPagingSource(scope)
            }
        ).flow
    }
    /**
     * 获取动态详情
     */
    fun requestDynamicDetail(dynamicId: Long, callback: (GetDynamicInfoDetailResp?) -> Unit) {
        // The offline check runs before any request is built. The callback therefore fires
        // synchronously on the calling thread, with null, before this method returns. The same
        // early exit appears in most methods below.
        val isNetworkAvailable = NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)
        if (!isNetworkAvailable) {
            ToastUtil.showToastRes(R.string.network_error)
            callback.invoke(null)
            return
        }
        // nextId is fixed at 0 and pageSize at 20, so callers cannot ask this method for anything
        // past the first window of detail data.
        val req = GetDynamicInfoDetailReq()
        req.uid = IdGenerator.getUid()
        req.appid = getAppId()
        req.dynamicId = dynamicId
        req.nextId = 0L
        req.pageSize = 20

        GirGirRpcService.sendRequest(
            RpcRequest().apply {
                // The function name and server name pick the remote method. Every request in this
                // object goes to the SpfAsyncDynamic server; only the function name and request
                // type change.
                mFunctionName = "getDynamicsDetail"
                mServerName = "SpfAsyncDynamic"
                mReqParam = req
                LogUtil.i("DynamicRepository", "mFunctionName: $mFunctionName mServerName: $mServerName mReqParam: $mReqParam")
            },
            object : GirGirRpcService.CallBack<GetDynamicInfoDetailResp> {
                // A transport failure reports null, the same as the offline path. The caller
                // therefore cannot tell "no network" from "request failed" by the callback value
                // alone.
                override fun onMessageFail(errorCode: ServiceFailResult, reason: Exception?) {
                    LogUtil.i("DynamicRepository", "requestDynamicDetail onError [errorCode : ${errorCode.code} - ${errorCode.message}]$reason")
                    callback?.invoke(null)
                }

                override fun onMessageSuccess(response: ServiceResponse<GetDynamicInfoDetailResp>) {
                    LogUtil.i("DynamicRepository", "requestDynamicDetail success resCode = ${response.message.resCode}, result code = ${response.resultCode}.")
                    // Only a resultCode of 200 or 0 counts as success. Any other code gives null
                    // even though a message arrived. The body's resCode is logged above but never
                    // checked here.
                    if (response.resultCode == 200 || response.resultCode == 0) {
                        callback?.invoke(response.message)
                    } else {
                        callback?.invoke(null)
                    }
                }

                // Supplies the RPC layer with a fresh, empty response object of the type this call
                // expects. Every callback in this object follows the same pattern.
                override fun get(): GetDynamicInfoDetailResp {
                    return GetDynamicInfoDetailResp()
                }
            }
        )
    }

    fun requestMyDynamicListVByPaging(): Flow<PagingData<DifferData>> {
        // Same page sizes and prefetch rule as the main feed. Here the factory builds a
        // DynamicMyListPagingSource with no arguments, so a fresh one is created on every refresh.
        return Pager(
            config = PagingConfig(
                pageSize = 10,
                prefetchDistance = 5,//触发预加载的条目上限，举个例子，如果PagingConfig.prefetchDistance = 5, 列表中最后一个可见的item position是10，当item 15也绑定数据的时候，这时候就会触发加载下一页内容的请求
                enablePlaceholders = false,
                initialLoadSize = 20
            ),
            pagingSourceFactory = {
                LogUtil.i("DynamicRepository", "dynamicPagingList DynamicListPagingSource")
                DynamicMyListPagingSource()
            }
        ).flow
    }

    /**
     * @param callback 参数为 null 时表示 RPC 请求错误
     */
    fun checkDynamicPostPermission(callback: (CheckDynamicPostPermissionResp?) -> Unit) {
        // Unlike most methods here, there is no connectivity check. An offline call goes straight
        // to sendRequest, and the caller learns of failure only through a null from onMessageFail.
        LogUtil.i("DynamicRepository", "start checkDynamicPostPermission")
        GirGirRpcService.sendRequest(
            RpcRequest().apply {
                mFunctionName = "checkDynamicPostPermission"
                mServerName = "SpfAsyncDynamic"
                // visibleType is fixed at 0, the same value postDynamic sends. Unlike most
                // requests in this object, no uid or appid is set on this one.
                mReqParam = CheckDynamicPostPermissionReq().also {
                    it.visibleType = 0
                }
            },
            object : GirGirRpcService.CallBack<CheckDynamicPostPermissionResp> {
                override fun onMessageFail(errorCode: ServiceFailResult, reason: Exception?) {
                    LogUtil.e("DynamicRepository", "checkDynamicPostPermission error : $errorCode,msg = $reason")
                    callback.invoke(null)
                }

                // There is no resultCode or resCode check. Whatever message the server returns is
                // passed on unchanged, and the caller must read the permission fields itself.
                override fun onMessageSuccess(response: ServiceResponse<CheckDynamicPostPermissionResp>) {
                    LogUtil.i("DynamicRepository", "checkDynamicPostPermission success , result = ${response.message}")
                    callback.invoke(response.message)
                }

                override fun get(): CheckDynamicPostPermissionResp {
                    return CheckDynamicPostPermissionResp()
                }
            }
        )
    }

    /**
     * @param callback 发布动态的结果，第一个参数含义为真否请求成功
     */
    fun postDynamic(
        publishData: DynamicPublishService.PublishData,
        callback: (Boolean, PostDynamicResp?) -> Unit
    ) {
        // Pictures take priority over videos: if both lists are filled, only the pictures are
        // sent. If neither is filled, the else branch calls back with (false, null). Its return
        // exits postDynamic itself, because apply's lambda is inline, so no request is sent.
        val req = PostDynamicReq().apply {
            uid = IdGenerator.getUid()
            appid = getAppId()
            content = publishData.content
            //图片
            when {
                publishData.pics.isNotEmpty() -> {
                    // pic carries only URLs, and picInfos carries the same pictures with their
                    // sizes in the same order. Two pictures give two-element arrays in both
                    // fields. mediaType 2 matches the picture code listed in
                    // queryOtherDynamicListV3.
                    pic = publishData.pics.map { it.url }.toTypedArray()
                    mediaType = 2
                    picInfos = publishData.pics.map {
                        PicInfo().also { picItem ->
                            picItem.picUrl = it.url
                            picItem.height = it.height
                            picItem.width = it.width
                        }
                    }.toTypedArray()
                }
                publishData.videos.isNotEmpty() -> {
                    // Only the first video is sent, and any further entries in the list are
                    // ignored. Its duration is converted with toInt to fit the request field, and
                    // the sizes are copied as given.
                    val item = publishData.videos.first()
                    videoInfo = VideoInfo().apply {
                        videoUrl = item.url
                        coverUrl = item.coverUrl
                        duration = item.duration.toInt()
                        width = item.width
                        height = item.height
                    }
                    mediaType = 4
                }
                else -> {
                    callback.invoke(false, null)
                    return
                }
            }
            visibleType = 0
            // device receives the hdid from the IHiido service when that service is found. If the
            // service lookup returns null, device is set to null. Unlike most methods, postDynamic
            // has no connectivity check before sending.
            device = ServiceHub.AxisServices.getService(IHiido::class.java)?.getHdid()
        }
        GirGirRpcService.sendRequest(
            RpcRequest().apply {
                mFunctionName = "postDynamic"
                mServerName = "SpfAsyncDynamic"
                mReqParam = req
                LogUtil.i("DynamicRepository", "mFunctionName: $mFunctionName mServerName: $mServerName mReqParam: $mReqParam")
            },
            object : GirGirRpcService.CallBack<PostDynamicResp> {
                override fun onMessageFail(errorCode: ServiceFailResult, reason: Exception?) {
                    LogUtil.i("DynamicRepository", "postDynamic onError [errorCode : ${errorCode.code} - ${errorCode.message}]$reason")
                    callback.invoke(false, null)
                }

                override fun onMessageSuccess(response: ServiceResponse<PostDynamicResp>) {
                    LogUtil.i("DynamicRepository", "postDynamic onSuccess [success message = ${response.message}, result code = ${response.resultCode}.]")
                    // (true, message) is reported only for resultCode 200 or 0. Every other path,
                    // including the missing-media exit and transport failure, reports (false,
                    // null). A non-null response therefore always comes with true.
                    if (response.resultCode == 200 || response.resultCode == 0) {
                        callback.invoke(true, response.message)
                    } else {
                        callback.invoke(false, null)
                    }
                }

                override fun get(): PostDynamicResp {
                    return PostDynamicResp()
                }
            }
        )
    }

    /**
     * @param nextId 翻页参数
     * @param dynamicId 动态id
     */
    fun requestTopCommentList(
        nextId: Long,
        dynamicId: Long,
        callback: (GetTopCommentListResp?) -> Unit
    ) {
        // Offline, the callback receives null at once, and no toast is suppressed for repeated
        // calls.
        val isNetworkAvailable = NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)
        if (!isNetworkAvailable) {
            ToastUtil.showToastRes(R.string.network_error)
            callback.invoke(null)
            return
        }
        // The caller-supplied nextId is the paging cursor, while pageSize is fixed at 20. To load
        // the next batch, pass the cursor taken from the previous GetTopCommentListResp.
        val req = GetTopCommentListReq().apply {
            appid = getAppId()
            this.dynamicId = dynamicId
            uid = IdGenerator.getUid()
            this.nextId = nextId
            pageSize = 20
        }
        GirGirRpcService.sendRequest(
            RpcRequest().apply {
                mFunctionName = "getTopCommentList"
                mServerName = "SpfAsyncDynamic"
                mReqParam = req
                LogUtil.i("DynamicRepository", "mFunctionName: $mFunctionName mServerName: $mServerName mReqParam: $mReqParam")
            },
            object : GirGirRpcService.CallBack<GetTopCommentListResp> {
                override fun onMessageFail(errorCode: ServiceFailResult, reason: Exception?) {
                    LogUtil.i("DynamicRepository", "getTopCommentList onError [errorCode : ${errorCode.code} - ${errorCode.message}]$reason")
                    callback.invoke(null)
                }

                override fun onMessageSuccess(response: ServiceResponse<GetTopCommentListResp>) {
                    LogUtil.i("DynamicRepository", "deletgetTopCommentListeDynamic onSuccess [success message = ${response.message}, result code = ${response.resultCode}.]")
                    // Same rule as the other resultCode handlers: 200 or 0 passes the message on,
                    // and anything else gives null.
                    if (response.resultCode == 200 || response.resultCode == 0) {
                        callback.invoke(response.message)
                    } else {
                        callback.invoke(null)
                    }
                }

                override fun get(): GetTopCommentListResp {
                    return GetTopCommentListResp()
                }
            }
        )
    }

    /***
     * 使用Paging分页加载其他用户动态列表
     */
    fun requestOrthderDynamicListVByPaging(queryUid: Long): Flow<PagingData<DifferData>> {
        // queryUid is captured by the factory lambda, so every PagingSource this Pager creates,
        // including after a refresh, queries the same user. To show a different user, call this
        // method again and collect the new flow.
        return Pager(
            config = PagingConfig(
                pageSize = 10,
                prefetchDistance = 5,//触发预加载的条目上限，举个例子，如果PagingConfig.prefetchDistance = 5, 列表中最后一个可见的item position是10，当item 15也绑定数据的时候，这时候就会触发加载下一页内容的请求
                enablePlaceholders = false,
                initialLoadSize = 20
            ),
            pagingSourceFactory = {
                LogUtil.i("DynamicRepository", "dynamicPagingList DynamicListPagingSource")
                DynamicOrtherListPagingSource(queryUid)
            }
        ).flow
    }

    /**
     * 提交评论
     */
    fun postComment(
        content: String,
        dynamicId: Long,
        parentCommentId: Long, //父级评论id
        topCommentId: Long, //顶级评论id
        callback: (PostCommentResp?) -> Unit
    ) {
        // Offline, the comment is not sent, and the callback's null is the only sign that it was
        // dropped.
        val isNetworkAvailable = NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)
        if (!isNetworkAvailable) {
            ToastUtil.showToastRes(R.string.network_error)
            callback.invoke(null)
            return
        }

        // parentCommentId and topCommentId are sent as given, with no check between them. The
        // device hdid is filled the same way as in postDynamic.
        val req = PostCommentReq().apply {
            appid = getAppId()
            this.dynamicId = dynamicId
            this.content = content
            uid = IdGenerator.getUid()
            this.parentCommentId = parentCommentId
            this.topCommentId = topCommentId
            device = ServiceHub.AxisServices.getService(IHiido::class.java)?.getHdid()
        }
        GirGirRpcService.sendRequest(
            RpcRequest().apply {
                mFunctionName = "postComment"
                mServerName = "SpfAsyncDynamic"
                mReqParam = req
                LogUtil.i("DynamicRepository", "mFunctionName: $mFunctionName mServerName: $mServerName mReqParam: $mReqParam")
            },
            object : GirGirRpcService.CallBack<PostCommentResp> {
                override fun onMessageFail(errorCode: ServiceFailResult, reason: Exception?) {
                    LogUtil.i("DynamicRepository", "postComment onError [errorCode : ${errorCode.code} - ${errorCode.message}]$reason")
                    callback.invoke(null)
                }

                override fun onMessageSuccess(response: ServiceResponse<PostCommentResp>) {
                    LogUtil.i("DynamicRepository", "postComment onSuccess [success message = ${response.message}, result code = ${response.resultCode}.]")
                    // A non-null result reaches the caller only when resultCode is 200 or 0.
                    // Offline, transport failure and other codes all give null.
                    if (response.resultCode == 200 || response.resultCode == 0) {
                        callback.invoke(response.message)
                    } else {
                        callback.invoke(null)
                    }
                }

                override fun get(): PostCommentResp {
                    return PostCommentResp()
                }
            }
        )
    }

    /**
     * 删除动态
     **/
    fun deleteDynamic(dynamicId: Long, callback: (Int?) -> Unit) {
        val isNetworkAvailable = NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)
        if (!isNetworkAvailable) {
            ToastUtil.showToastRes(R.string.network_error)
            callback.invoke(null)
            return
        }
        // Only appid, dynamicId and the current uid are sent, so the server decides from the uid
        // whether this user may delete the dynamic.
        val req = DeleteDynamicReq().apply {
            appid = getAppId()
            this.dynamicId = dynamicId
            uid = IdGenerator.getUid()
        }
        GirGirRpcService.sendRequest(
            RpcRequest().apply {
                mFunctionName = "deleteDynamic"
                mServerName = "SpfAsyncDynamic"
                mReqParam = req
                LogUtil.i("DynamicRepository", "mFunctionName: $mFunctionName mServerName: $mServerName mReqParam: $mReqParam")
            },
            object : GirGirRpcService.CallBack<DeleteDynamicResp> {
                override fun onMessageFail(errorCode: ServiceFailResult, reason: Exception?) {
                    LogUtil.i("DynamicRepository", "deleteDynamic onError [errorCode : ${errorCode.code} - ${errorCode.message}]$reason")
                    callback.invoke(null)
                }

                override fun onMessageSuccess(response: ServiceResponse<DeleteDynamicResp>) {
                    LogUtil.i("DynamicRepository", "deleteDynamic onSuccess [success message = ${response.message}, result code = ${response.resultCode}.]")
                    if (response.resultCode == 200 || response.resultCode == 0) {
                        // The callback receives the body's resCode, not the whole response. Any
                        // non-null value, including a nonzero resCode, means the server answered.
                        // null covers being offline, transport failure and a resultCode other than
                        // 200 or 0.
                        callback.invoke(response.message.resCode)
                    } else {
                        callback.invoke(null)
                    }
                }

                override fun get(): DeleteDynamicResp {
                    return DeleteDynamicResp()
                }
            }
        )
    }

    fun deleteComment(dynamicId: Long, commentId: Long, callback: (Boolean) -> Unit) {
        // Results collapse to a Boolean, so false is reported for being offline, for transport
        // failure and for a server-side refusal alike.
        val isNetworkAvailable = NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)
        if (!isNetworkAvailable) {
            ToastUtil.showToastRes(R.string.network_error)
            callback.invoke(false)
            return
        }

        val req = DeleteCommentReq().apply {
            appid = getAppId()
            this.dynamicId = dynamicId
            this.commentId = commentId
            uid = IdGenerator.getUid()
        }

        GirGirRpcService.sendRequest(
            RpcRequest().apply {
                mFunctionName = "deleteComment"
                mServerName = "SpfAsyncDynamic"
                mReqParam = req
                LogUtil.i("DynamicRepository", "mFunctionName: $mFunctionName mServerName: $mServerName mReqParam: $mReqParam")
            },
            object : GirGirRpcService.CallBack<DeleteCommentResp> {
                override fun onMessageFail(errorCode: ServiceFailResult, reason: Exception?) {
                    LogUtil.i("DynamicRepository", "deleteComment onError [errorCode : ${errorCode.code} - ${errorCode.message}]$reason")
                    callback.invoke(false)
                }

                override fun onMessageSuccess(response: ServiceResponse<DeleteCommentResp>) {
                    LogUtil.i("DynamicRepository", "deleteComment onSuccess [code : ${response.resultCode}]")
                    // Success here depends only on the body's resCode being 0; resultCode is only
                    // logged. On a nonzero resCode, the callback gets false first, then the
                    // server's message text is shown as a toast.
                    response.message?.also { rsp ->
                        if (rsp.resCode == 0) {
                            callback.invoke(true)
                        } else {
                            callback.invoke(false)
                            ToastUtil.showShortToast(rsp.message)
                        }
                    }
                }

                override fun get(): DeleteCommentResp {
                    return DeleteCommentResp()
                }
            }
        )
    }

    /***
     * 使用Paging分页加载正能量列表
     */
    fun requestPositiveEnergyByPaging(): Flow<PagingData<BannerItem>> {
        // Emits BannerItem pages instead of DifferData, from a PositiveEnergyPagingSource. It uses
        // the same initial size, page size and prefetch distance as the feed flows above.
        return Pager(
            config = PagingConfig(
                pageSize = 10,
                prefetchDistance = 5,//触发预加载的条目上限，举个例子，如果PagingConfig.prefetchDistance = 5, 列表中最后一个可见的item position是10，当item 15也绑定数据的时候，这时候就会触发加载下一页内容的请求
                enablePlaceholders = false,
                initialLoadSize = 20
            ),
            pagingSourceFactory = {
                LogUtil.i("DynamicRepository", "requestPositiveEnergyByPaging")
                PositiveEnergyPagingSource()
            }
        ).flow
    }

    /**
     * 弹出动态或评论的举报弹窗
     */
    fun showDynamicReportDialog(
        dynamicId: Long? = 0L,
        commentId: Long? = 0L,
        reason: String? = ""
    ) {
        // Does nothing if there is no live top activity, and the dialog call is skipped if
        // IOrderPunish is not registered. The defaults 0L and "" are forwarded as they are, and
        // because the parameters are nullable, an explicit null is forwarded too.
        val activity = AppManager.getNotDestroyedTopActivity() ?: return
        ServiceHub.AxisServices.getService(IOrderPunish::class.java)
            ?.showDynamicReportDialog(
                activity,
                appId = getAppId(),
                scheme = 8,
                dynamicId = dynamicId,
                commentId = commentId,
                reason = reason
            )
    }
    fun getAppId():Long {
        // The environment is read on every call, so a runtime switch takes effect on the next
        // request. TEST and DEV each map to their own BuildConfig appid, and every other Env value
        // falls back to the product appid.
        return when (EnvManager.getEnv()) {
            Env.TEST -> BuildConfig.service_appid_test.toLong()
            Env.DEV -> BuildConfig.service_appid_dev.toLong()
            else -> BuildConfig.service_appid_product.toLong()
        }
    }

    fun requestNotifyMsgList(
        callback: (GetNotifyMsgListResp?) -> Unit
    ) {
        val isNetworkAvailable = NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)
        if (!isNetworkAvailable) {
            ToastUtil.showToastRes(R.string.network_error)
            callback.invoke(null)
            return
        }
        // nextId and type are both fixed at 0, so callers have no way to ask this method for a
        // later page or another message type.
        val req = GetNotifyMsgListReq()
        req.appid = getAppId()
        req.uid = IdGenerator.getUid()
        req.nextId = 0
        req.type = 0

        GirGirRpcService.sendRequest(
            RpcRequest().apply {
                mFunctionName = "getNotifyMsgList"
                mServerName = "SpfAsyncDynamic"
                mReqParam = req
                LogUtil.i("DynamicRepository", "mFunctionName: $mFunctionName mServerName: $mServerName mReqParam: $mReqParam")
            },
            object : GirGirRpcService.CallBack<GetNotifyMsgListResp> {
                override fun onMessageFail(errorCode: ServiceFailResult, reason: Exception?) {
                    LogUtil.i("DynamicRepository", "fetchDynamicNotifies onError [errorCode : ${errorCode.code} - ${errorCode.message}]$reason")
                    callback.invoke(null)
                }

                override fun onMessageSuccess(response: ServiceResponse<GetNotifyMsgListResp>) {
                    LogUtil.i("DynamicRepository", "fetchDynamicNotifies onSuccess [code : ${response.resultCode}]")
                    // Same 200-or-0 rule as requestDynamicDetail. Offline, transport failure and
                    // other codes all give null.
                    if (response.resultCode == 200 || response.resultCode == 0) {
                        callback.invoke(response.message)
                    } else {
                        callback.invoke(null)
                    }
                }

                override fun get(): GetNotifyMsgListResp {
                    return GetNotifyMsgListResp()
                }
            }
        )
    }

    fun requestMyDynamicListV2(
        page: Long,
        pageSize: Long,
        callback: (GetMyDynamicListV2Resp?) -> Unit
    ){
        val isNetworkAvailable = NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)
        if (!isNetworkAvailable) {
            ToastUtil.showToastRes(R.string.network_error)
            callback.invoke(null)
            return
        }

        GirGirRpcService.sendRequest(
            RpcRequest().apply {
                mFunctionName = "getMyDynamicListV2"
                mServerName = "SpfAsyncDynamic"
                // Only page and pageSize are set, exactly as the caller passes them. No appid or
                // uid is added here, unlike most requests in this object.
                mReqParam = GetMyDynamicListV2Req().also { req ->
                    req.page = page
                    req.pageSize = pageSize
                }
                LogUtil.i("DynamicRepository", "mFunctionName: $mFunctionName mServerName: $mServerName mReqParam: $mReqParam")
            },
            object : GirGirRpcService.CallBack<GetMyDynamicListV2Resp> {
                override fun onMessageFail(errorCode: ServiceFailResult, reason: Exception?) {
                    LogUtil.i("DynamicRepository", "requestMyDynamicList onError [errorCode : ${errorCode.code} - ${errorCode.message}]$reason")
                    callback?.invoke(null)
                }

                override fun onMessageSuccess(response: ServiceResponse<GetMyDynamicListV2Resp>) {
                    LogUtil.i("DynamicRepository", "requestMyDynamicList success message = ${response.message}, result code = ${response.resultCode}.")
                    // Success depends on the body's resCode being 0, as in
                    // queryOtherDynamicListV3. The transport resultCode is only logged.
                    response.message?.also { resp ->
                        if (resp.resCode == 0) {
                            callback?.invoke(response.message)
                        } else {
                            callback?.invoke(null)
                        }
                    }
                }

                override fun get(): GetMyDynamicListV2Resp {
                    return GetMyDynamicListV2Resp()
                }
            }
        )
    }

    fun queryOtherDynamicListV3(page: Long, queryUid: Long, pageSize: Long, callback: (QueryOtherDynamicListRespV3?) -> Unit) {
        val isNetworkAvailable = NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)
        if (!isNetworkAvailable) {
            ToastUtil.showToastRes(R.string.network_error)
            callback.invoke(null)
            return
        }
        // queryUid picks whose dynamics are listed, and page and pageSize come straight from the
        // caller. No appid is set on this request.
        val v3 = QueryOtherDynamicListReqV3().also { req ->
            req.queryUid = queryUid
            req.page = page
            req.pageSize = pageSize
            // 2 为图片，4 为视频
            req.mediaType = arrayOf(2, 4).toIntArray()
        }
        GirGirRpcService.sendRequest(
            RpcRequest().apply {
                mFunctionName = "queryOtherDynamicListV3"
                mServerName = "SpfAsyncDynamic"
                mReqParam = v3
                LogUtil.i("DynamicRepository", "mFunctionName: $mFunctionName mServerName: $mServerName mReqParam: $mReqParam")
            },
            object : GirGirRpcService.CallBack<QueryOtherDynamicListRespV3> {
                override fun onMessageFail(errorCode: ServiceFailResult, reason: Exception?) {
                    LogUtil.i("DynamicRepository", "queryOtherDynamicListV3 onError [errorCode : ${errorCode.code} - ${errorCode.message}]$reason")
                    callback?.invoke(null)
                }

                override fun onMessageSuccess(response: ServiceResponse<QueryOtherDynamicListRespV3>) {
                    LogUtil.i("DynamicRepository", "queryOtherDynamicListV3 success resCode = ${response.message.resCode}, result code = ${response.resultCode}.")
                    // The message's resCode alone decides the outcome. 0 passes the whole response
                    // on, and anything else gives null.
                    response.message?.also { v3 ->
                        if (v3.resCode == 0) {
                            callback?.invoke(response.message)
                        } else {
                            callback?.invoke(null)
                        }
                    }
                }

                override fun get(): QueryOtherDynamicListRespV3 {
                    return QueryOtherDynamicListRespV3()
                }
            }
        )
    }

    /**
     * 点赞动态
     */
    fun likeDynamic(dynamicId: Long?, opeType: Int, callback: (Boolean) -> Unit) {
        val isNetworkAvailable = NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)
        if (!isNetworkAvailable) {
            ToastUtil.showToastRes(R.string.network_error)
            callback.invoke(false)
            return
        }
        val req = LikeDynamicReq().apply {
            appid = getAppId()
            // A null dynamicId is sent as 0 rather than rejected. opeType is passed through
            // unchanged, and its values are defined by the server.
            this.dynamicId = dynamicId ?: 0
            this.opeType = opeType
            uid = IdGenerator.getUid()
        }
        GirGirRpcService.sendRequest(
            RpcRequest().apply {
                mFunctionName = "likeDynamic"
                mServerName = "SpfAsyncDynamic"
                mReqParam = req
                LogUtil.i("DynamicRepository", "mFunctionName: $mFunctionName mServerName: $mServerName mReqParam: $mReqParam")
            },
            object : GirGirRpcService.CallBack<LikeDynamicResp> {
                override fun onMessageFail(errorCode: ServiceFailResult, reason: Exception?) {
                    LogUtil.i("DynamicRepository", "likeDynamic onError [errorCode : ${errorCode.code} - ${errorCode.message}]$reason")
                    callback.invoke(false)
                }

                override fun onMessageSuccess(response: ServiceResponse<LikeDynamicResp>) {
                    LogUtil.i("DynamicRepository", "likeDynamic onSuccess [code : ${response.resultCode}]")
                    // Success depends only on the body's resCode being 0. On a nonzero resCode,
                    // the callback gets false and then the server's message is shown as a toast,
                    // as in deleteComment.
                    response.message?.also { rsp ->
                        if (rsp.resCode == 0) {
                            callback.invoke(true)
                        } else {
                            callback.invoke(false)
                            ToastUtil.showShortToast(rsp.message)
                        }
                    }
                }

                override fun get(): LikeDynamicResp {
                    return LikeDynamicResp()
                }
            }
        )
    }

    /**
     * 缓存dynamicShowInfo
     */
    fun cacheDynamicInfo(
        dynamicId: Long,
        dynamic: DynamicShowInfo
    ) {
        // Putting an id that is already cached replaces its value and marks it most recently used.
        // It is then the last of the five entries to be evicted.
        dynamicShowInfoCache.put(dynamicId,dynamic)
    }

    fun getCachedDynamicInfo(dynamicId: Long):DynamicShowInfo? {
        // The index operator calls LruCache.get. A hit refreshes the entry's recency, and a miss
        // returns null because create returns null.
        return dynamicShowInfoCache[dynamicId]
    }

}
