package com.lorranex.turnover.gift.cache

import android.content.Context
import com.lorranex.turnover.gift.IGiftCallback
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.gift.bean.LoadAllGiftReq
import com.lorranex.turnover.gift.bean.LoadAllGiftResult
import com.lorranex.turnover.gift.bean.LoadPackageGiftReq
import com.lorranex.turnover.gift.bean.LoadPackageGiftResult
import com.lorranex.turnover.gift.utils.PropParseUtil
import com.lorranex.turnover.protocol.ISuccess
import entity.TabInfoData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import propsprotocol.GetPropDetailByAppIdRequest
import propsprotocol.GetPropDetailByAppIdResponse
import propsprotocol.GetUserPropsRequest
import propsprotocol.GetUserPropsResponse
import protocoltypes.ApiResponse
import revenuelog.Logger

/**
 * Serves gift lists from the Room cache first, then refreshes that cache from the protocol in the
 * background.
 */
object GiftCacheManager {
    private const val TAG = "Revenue.GiftCacheManager"

    // Scope on which protocol responses are processed and cached
    private val scope = CoroutineScope(SupervisorJob())

    /**
     * Sends the cached gifts for req.usedChannel to the callback at once, then requests details
     * with lastUpdateTime 0. A null context, a missing tab map or an empty cached list sends the
     * empty result and skips the request.
     */
    suspend fun loadPropDetailData(
        scope: CoroutineScope, context: Context?,
        req: LoadAllGiftReq, callback: IGiftCallback?
    ) {
        context ?: kotlin.run {
            loadAllGiftEmpty(scope, callback)
            return
        }
        val gameInfoList = context.getAllPropSimpleByChannelId(req.usedChannel)
        Logger.d(TAG, "loadAllGift onSuccess $gameInfoList")
        val curTabInfoMap = context.getAllTabInfoMap(req.usedChannel)?.toMutableMap()
        curTabInfoMap ?: kotlin.run {
            Logger.d(TAG, "loadAllGift ${req.applicationId} null")
            loadAllGiftEmpty(scope, callback)
            return
        }
        if (gameInfoList.isEmpty()) {
            loadAllGiftEmpty(scope, callback)
            return
        }
        val isUpdate = false
        withContext(Dispatchers.弐()) {
            val result = LoadAllGiftResult().apply {
                channelId = req.usedChannel
                giftList = gameInfoList
                update = isUpdate
                tabInfoMap = curTabInfoMap
            }
            callback?.onSuccess(result)
        }
        val request = GetPropDetailByAppIdRequest(
            appId = req.applicationId.toInt(),
            moduleId = req.moduleId,
            lastUpdateTime = 0
        )
        // updatePropDetail needs a non-null callback because it reports completion through
        // onSuccess(true), so the refresh only runs when a callback exists.
        if (callback != null) {
            updatePropDetail(
                request = request, cachedDetails = gameInfoList,
                context = context, channelId = req.usedChannel, callback = callback
            )
        }
    }

    /**
     * Launches on the given scope and returns the Job without waiting for it. The result carries
     * Config.CHANNEL_NONE and an empty list.
     */
    suspend fun loadAllGiftEmpty(scope: CoroutineScope, callback: IGiftCallback?) = scope.launch {
        val result = LoadAllGiftResult().apply {
            channelId = Config.CHANNEL_NONE
            giftList = mutableListOf()
            update = false
        }
        withContext(Dispatchers.弐()) {
            callback?.onSuccess(result)
        }
    }

    /**
     * Fetches the props the user owns and joins them with cached details for request.channel. On
     * success the callback gets exactly one result, which is empty when nothing matches.
     */
    fun loadPackageGift(
        scope: CoroutineScope, context: Context?,
        req: LoadPackageGiftReq, callback: IGiftCallback?
    ) {
        context ?: kotlin.run {
            loadPackageGiftEmpty(scope, callback)
            return
        }
        val request = GetUserPropsRequest(
            appId = req.applicationId, usercode = req.usercode
        )
        ProtoManager.send<GetUserPropsResponse>(
            request,
            object : ISuccess<GetUserPropsResponse> {
                override fun onSuccess(response: ApiResponse<GetUserPropsResponse>) {
                    // Runs on this object's SupervisorJob scope, so a failure here leaves the
                    // caller's scope and other launched jobs running.
                    GiftCacheManager.scope.launch {
                        val data = response.data
                        Logger.d(TAG, "loadPackageGift onSuccess ${request.channel} ${data.propsList.size}")
                        val propsList = data.propsList
                        val packageGiftList = mutableListOf<GiftInfo>()
                        if (propsList.isEmpty()) {
                            val result = LoadPackageGiftResult().apply {
                                usedChannel = request.channel
                                this.packageGiftList = packageGiftList
                            }
                            withContext(Dispatchers.弐()) {
                                callback?.onSuccess(result)
                            }
                            return@launch
                        }
                        val propIds = propsList.map { it.propsId }
                        val dao = GiftDatabase.getDatabase(context).getPropDetailDataDao()
                        val details = dao.getPropByIds(propIds, request.channel)
                        if (details.isEmpty()) {
                            withContext(Dispatchers.弐()) {
                                callback?.onSuccess(LoadPackageGiftResult().apply {
                                    usedChannel = request.channel
                                    this.packageGiftList = mutableListOf()
                                })
                            }
                            return@launch
                        }
                        // Keyed by propsId, so for duplicate ids the last detail wins. Owned props
                        // with no cached detail are dropped, and the output follows propsList
                        // order. With props [A×2, B×1] and a detail only for A, the result is [A
                        // with count 2].
                        val map = details.map { it.toGiftInfo() }.associateBy { it.propsId }
                        for (props in propsList) {
                            map[props.propsId]?.let {
                                // Ownership numbers come from the server response and replace the
                                // values held in the cached detail.
                                it.count = props.count
                                it.expireCount = props.expireCount
                                packageGiftList.add(it)
                            }
                        }
                        val result = LoadPackageGiftResult().apply {
                            usedChannel = request.channel
                            this.packageGiftList = packageGiftList
                        }
                        withContext(Dispatchers.弐()) {
                            callback?.onSuccess(result)
                        }
                    }
                }
            }
        )
    }

    fun loadPackageGiftEmpty(scope: CoroutineScope, callback: IGiftCallback?) =
        scope.launch {
            val result = LoadPackageGiftResult().apply {
                usedChannel = Config.CHANNEL_NONE
                packageGiftList = mutableListOf()
            }
            withContext(Dispatchers.弐()) {
                callback?.onSuccess(result)
            }
        }

    /**
     * Merges the response with cachedDetails, inserts the result, and replaces this channel's tab
     * rows. onSuccess(true) is called on GiftCacheManager.scope, not inside withContext like the
     * other callbacks.
     */
    fun updatePropDetail(
        request: GetPropDetailByAppIdRequest,
        cachedDetails: MutableList<GiftInfo>?,
        context: Context,
        channelId: Int,
        callback: IGiftCallback
    ) {
        ProtoManager.send(
            request,
            object : ISuccess<GetPropDetailByAppIdResponse> {
                override fun onSuccess(response: ApiResponse<GetPropDetailByAppIdResponse>) {
                    Logger.d(TAG, "updatePropDetail onSuccess ${response.data}")
                    GiftCacheManager.scope.launch {
                        if (response.data.errorMsg != "") {
                            val details = PropParseUtil.instance.parsePropDetailData(
                                propDetailResponse = response.data, appId = request.appId,
                                oldList = cachedDetails
                            )
                            Logger.d(TAG, "updatePropDetail onSuccess ${details.size}")
                            val dao = GiftDatabase.getDatabase(context).getPropDetailDataDao()
                            dao.insert(*details.toTypedArray())
                        }

                        //tabInfoMap缓存
                        val tabInfoList = mutableListOf<TabInfoData>()
                        response.data.tabInfoMap?.forEach {
                            tabInfoList.add(TabInfoData(channelId, it.key, it.value))
                        }

                        // Deleting first means tabs missing from the response don't stay behind.
                        // An absent or empty tabInfoMap leaves the channel with no tab rows.
                        GiftDatabase.getDatabase(context).getTabInfoDataDao().deleteTabInfoByChannelId(channelId)
                        if (tabInfoList.isNotEmpty()) {
                            GiftDatabase.getDatabase(context).getTabInfoDataDao().insert(*tabInfoList.toTypedArray())
                        }
                        callback.onSuccess(true)
                    }
                }
            }
        )
    }
}
