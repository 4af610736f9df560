/*
 * Keeps a local Room cache of gift props per channel and answers callers through IGiftCallback.
 * Network calls go through Turnover.getService(); their success listeners move onto the shared IO
 * scope, read or write GiftDatabase, and then mostly switch to Dispatchers.Main before calling
 * back, while errors go to GiftErrorCallback. The query methods launch on that same scope and
 * return at once, so their results arrive later. Per-channel md5 strings are held in md5Map, which
 * restoreMd5Map refills from SharedPreferences.
 */
package com.lorranex.turnover.gift.cache

import android.content.Context
import com.lorranex.turnover.Turnover
import com.lorranex.turnover.gift.GiftEnvironment
import com.lorranex.turnover.gift.IGiftCallback
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.gift.bean.LoadAllGiftReq
import com.lorranex.turnover.gift.bean.LoadAllGiftResult
import com.lorranex.turnover.gift.bean.LoadPackageGiftResult
import com.lorranex.turnover.gift.cache.getPropByIds as queryPropByIds
import com.lorranex.turnover.gift.cache.loadAllGift as loadAllGiftTask
import com.lorranex.turnover.gift.cache.getVisiblePropList as queryVisiblePropList
import com.lorranex.turnover.gift.utils.PropParseUtil
import com.lorranex.turnover.protocol.ISuccess
import entity.PropSimple
import entity.PropDetail
import entity.PropVersionInfo
import entity.TabInfoData
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import proto.GetPropDetailByAppIdRequest
import proto.GetPropDetailByAppIdResponse
import proto.GetPropSimpleByAppIdRequest
import proto.GetUserPropsRequest
import proto.GetUserPropsResponse
import protocolresult.ApiResponse
import revenuelog.Logger
import java.util.concurrent.ConcurrentHashMap

object GiftCacheManager {
    private const val TAG = "Revenue.GiftCacheManager"

    /**
     * Resolved when the object is first touched; it is null if GiftEnvironment has no config or
     * context at that moment, and then restoreMd5Map does nothing.
     */
    internal var preferences = GiftEnvironment.instance.config?.context?.getSharedPreferences("Revenue_GiftCache", Context.MODE_PRIVATE)
    /**
     * Filled by restoreMd5Map from the JSON stored under key_md5_map; a concurrent map, so reads
     * from other threads need no lock.
     */
    internal var md5Map: ConcurrentHashMap<String, String> = ConcurrentHashMap<String, String>(12)

    /**
     * 内部加载全量礼物资源接口
     */
    internal fun loadAllGiftInternal(context: Context, req: LoadAllGiftReq, md5: String?,
        callback: IGiftCallback<LoadAllGiftResult>?) {

        RevenueLog.Logger.info("Revenue.GiftCacheManager", "loadAllGiftInternal ${req.usedChannel}, $md5")

        // A null md5 is sent as an empty string, and the same substituted value is handed to
        // LoadAllGiftSuccessListener so the request and the listener agree.
        val request = GetPropSimpleByAppIdRequest().also {
            it.appId = 1
            it.recvUid = req.uid
            it.usedChannel = req.usedChannel
            it.md5 = md5 ?: ""
        }
        // The success listener gets md5, req, context and callback; any failure is routed to
        // GiftErrorCallback wrapping the same callback, and req.header is passed through
        // unchanged.
        Turnover.getService().getPropSimpleByAppId(
            request, LoadAllGiftSuccessListener(md5 ?: "", req, context, callback)
            ,
            GiftErrorCallback(callback),
            req.header)
    }



    /**
     * 加载全量礼物
     */
    fun loadAllGift(context: Context, req: LoadAllGiftReq, callback: IGiftCallback<LoadAllGiftResult>?) {
        RevenueLog.Logger.info("Revenue.GiftCacheManager", "loadAllGift $req")

        // Runs the package-level loadAllGift (imported under an alias) on the IO scope, so this
        // call returns before any work is done.
        scope.launch { loadAllGiftTask(req, context, callback) }
    }

    /**
     * Although marked suspend, it only launches on the given scope and returns the Job; the
     * callback then gets CHANNEL_NONE, an empty list and isUpdate false on the main thread.
     */
    suspend fun loadAllGiftEmpty(scope: CoroutineScope, callback: IGiftCallback<LoadAllGiftResult>?) = scope.launch {
        val result = LoadAllGiftResult().apply {
            channelId = Config.CHANNEL_NONE
            giftList = mutableListOf()
            isUpdate = false
        }
        withContext(Dispatchers.Main) {
            callback?.onSuccess(result)
        }
    }

    /**
     * 加载背包礼物
     *
     * Fetches the props the user owns and joins them with cached details for request.scene (the
     * gift channel). On success the callback gets exactly one result, which is empty when nothing
     * matches. Failures go to GiftErrorCallback. The callback may be null.
     */
    fun loadPackageGift(
        context: Context?,
        request: GetUserPropsRequest, callback: IGiftCallback<LoadPackageGiftResult>?
    ) {
        // With no context there is no database to join against, so no request is sent and an empty
        // CHANNEL_NONE result is delivered instead.
        context ?: kotlin.run {
            loadPackageGiftEmpty(scope, callback)
            return
        }
        Turnover.getService().getUserProps(
            request,
            object : ISuccess<GetUserPropsResponse?> {
                override fun onSuccess(response: ApiResponse<GetUserPropsResponse?>) {
                    // The response is handled on the IO scope because the detail lookup below is a
                    // database query.
                    GiftCacheManager.scope.launch {
                        // A null body is treated as an empty response, which takes the empty-list
                        // path just below.
                        val data = response.data ?: GetUserPropsResponse()
                        Logger.d(TAG, "loadPackageGift onSuccess ${request.scene} ${data.propsList.size}")
                        val propsList = data.propsList
                        val packageGiftList = mutableListOf<GiftInfo>()
                        // Nothing owned means no database read: the result carries request.scene
                        // and an empty list.
                        if (propsList.isEmpty()) {
                            val result = LoadPackageGiftResult().apply {
                                usedChannel = request.scene
                                this.packageGiftList = packageGiftList
                            }
                            withContext(Dispatchers.Main) {
                                callback?.onSuccess(result)
                            }
                            return@launch
                        }
                        val propIds = propsList.map { it.propsId }
                        val dao = GiftDatabase.getDatabase(context).getPropDetailDataDao()
                        val details = dao.getPropByIds(propIds, request.scene)
                        // Owned props with no cached details still succeed, with request.scene as
                        // channel; this differs from the null-context path, which reports
                        // CHANNEL_NONE.
                        if (details.isEmpty()) {
                            withContext(Dispatchers.Main) {
                                callback?.onSuccess(LoadPackageGiftResult().apply {
                                    usedChannel = request.scene
                                    this.packageGiftList = mutableListOf()
                                })
                            }
                            return@launch
                        }
                        // Only owned props that have a cached detail are kept, in propsList order.
                        // Example: props A(count 3) and B(count 1), details only for A, gives [A
                        // with count 3]. A propsId repeated in propsList adds the same GiftInfo
                        // object again, and both entries carry the last count.
                        val map = details.map { it.toGiftInfo() }.associateBy { it.propsId }
                        for (props in propsList) {
                            map[props.propsId]?.let {
                                it.count = props.count
                                it.expireCount = props.expireCount
                                packageGiftList.add(it)
                            }
                        }
                        val result = LoadPackageGiftResult().apply {
                            usedChannel = request.scene
                            this.packageGiftList = packageGiftList
                        }
                        withContext(Dispatchers.Main) {
                            callback?.onSuccess(result)
                        }
                    }
                }
            },
            GiftErrorCallback(callback)
        )
    }

    /**
     * Not suspend, unlike loadAllGiftEmpty; it launches on the given scope and returns the Job.
     */
    fun loadPackageGiftEmpty(scope: CoroutineScope, callback: IGiftCallback<LoadPackageGiftResult>?) =
        scope.launch {
            val result = LoadPackageGiftResult().apply {
                usedChannel = Config.CHANNEL_NONE
                packageGiftList = mutableListOf()
            }
            withContext(Dispatchers.Main) {
                callback?.onSuccess(result)
            }
        }

    /**
     * 更新
     *
     * Asks the details of the listed props of usedChannel, merges the answer with the list (its
     * visibility and places), inserts the result, and replaces this channel's tab rows.
     * onSuccess(true) is called on GiftCacheManager.scope, not inside withContext like the other
     * callbacks.
     */
    internal fun updatePropDetail(context: Context, usedChannel: Int, list: List<PropSimple>, callback: IGiftCallback<Boolean>) {
        RevenueLog.Logger.info("Revenue.GiftCacheManager", "updatePropDetail ${usedChannel} ${list.size}")

        // The ids keep the order of list, so the request asks for exactly the props the caller
        // passed.
        val idList = list.map {
            it.propId
        }.toIntArray()
        val req = GetPropDetailByAppIdRequest().also {
            it.appId = 1
            it.usedChannel = usedChannel
            it.propIds = idList
        }
        RevenueLog.Logger.info("Revenue.GiftCacheManager", "updatePropDetail ${usedChannel} ${req.propIds}")

        Turnover.getService().getPropDetailByAppId(
            req,
            object : ISuccess<GetPropDetailByAppIdResponse?> {
                override fun onSuccess(response: ApiResponse<GetPropDetailByAppIdResponse?>) {
                    Logger.d(TAG, "updatePropDetail onSuccess ${response.data}")
                    // A null body becomes a default response, so the message check below still
                    // runs.
                    val data = response.data ?: GetPropDetailByAppIdResponse()
                    GiftCacheManager.scope.launch {
                        // Any non-empty message reports onSuccess(false) and skips both the detail
                        // insert and the tab replacement, leaving the cache as it was.
                        if (data.message == "") {
                            // Details are built from the response together with list, so each
                            // stored row also carries values taken from its PropSimple.
                            val details = PropParseUtil.parsePropDetailData(
                                response = data, usedChannel = usedChannel,
                                propSimpleDbList = list
                            )
                            Logger.d(TAG, "updatePropDetail onSuccess ${details.size}")
                            val dao = GiftDatabase.getDatabase(context).getPropDetailDataDao()
                            dao.insert(*details.toTypedArray())
                        } else {
                            callback.onSuccess(false)
                            return@launch
                        }

                        //tabInfoMap缓存
                        val tabInfoList = mutableListOf<TabInfoData>()
                        // A null tabInfoMap adds no rows; each entry becomes one TabInfoData of
                        // this channel.
                        data.tabInfoMap?.forEach {
                            tabInfoList.add(TabInfoData(usedChannel, it.key, it.value))
                        }

                        // The channel's old tabs are always deleted first, so tabs missing from
                        // this answer do not linger; with an empty or null map the channel ends
                        // with no tabs at all.
                        GiftDatabase.getDatabase(context).getTabInfoDataDao().deleteTabInfoByChannelId(usedChannel)
                        if (tabInfoList.isNotEmpty()) {
                            GiftDatabase.getDatabase(context).getTabInfoDataDao().insert(*tabInfoList.toTypedArray())
                        }
                        callback.onSuccess(true)
                    }
                }
            },
            GiftErrorCallback(callback))
    }

    /**
     * Uses the ids from propSimpleDbList, or, when that is null or empty, every cached PropSimple
     * of req.usedChannel; filters the details by req.visible and req.usable, adds the channel's
     * tab names, and calls back once on the main thread.
     */
    suspend fun loadPropDetailData(
        context: Context,
        req: LoadAllGiftReq,
        propSimpleDbList: List<PropSimple>?,
        isUpdate: Boolean,
        callback: IGiftCallback<LoadAllGiftResult>?
    ) {

        RevenueLog.Logger.info("Revenue.GiftCacheManager",
            "loadPropDetailData ${req.usedChannel}, $isUpdate, ${req.visible}, ${req.usable}")

        val propIdList = ArrayList<Int>()
        // Null and empty are handled the same way: both fall back to the cached simple list.
        if (propSimpleDbList?.isNotEmpty() == true) {
            propIdList.addAll(propSimpleDbList.map {
                it.propId
            })
        } else {
            getAllPropList2(context, req.usedChannel).forEach {
                propIdList.add(it.propId)
            }
        }

        val propList: List<GiftInfo> = loadPropByIds(context, req, propIdList)
        RevenueLog.Logger.info("Revenue.GiftCacheManager",
            "loadPropDetailData ${req.usedChannel}, ${propList?.size}")

        // Tab rows become tabId to tabName; if two rows share a tabId, the later one wins.
        val tabInfoTempMap = mutableMapOf<Int, String>()
        val tabInfoList = GiftDatabase.getDatabase(context).getTabInfoDataDao().getTabInfoList(req.usedChannel)
        tabInfoList.forEach {
            tabInfoTempMap[it.tabId] = it.tabName
        }
        RevenueLog.Logger.info("Revenue.GiftCacheManager", "loadPropDetailData tabInfoMap=${tabInfoTempMap}")

        // Switches to the main thread only after the database reads on IO finish, so the
        // callback runs on the main thread.
        withContext(Dispatchers.Main) {
            val result = LoadAllGiftResult().apply {
                channelId = req.usedChannel
                giftList = propList
                this.isUpdate = isUpdate
                tabInfoMap = tabInfoTempMap
            }
            callback?.onSuccess(result)
        }
    }

    /**
     * 恢复版本缓存
     */
    @Synchronized
    internal fun restoreMd5Map() {
        // Without preferences or a stored string, the method returns and md5Map is left unchanged.
        val md5MapStr = preferences?.getString("key_md5_map", null) ?: return
        // A malformed stored string makes JSONObject throw JSONException, which leaves this
        // method.
        val jsonObject = JSONObject(md5MapStr)
        // Existing entries with the same key are overwritten, and keys absent from the JSON stay
        // in md5Map; @Synchronized keeps two restores from interleaving.
        jsonObject.keys().forEach {
            md5Map[it as String] = jsonObject.getString(it)
        }
    }


    // Scope on which protocol responses are processed and cached
    internal val scope: CoroutineScope

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope for every other caller;
     * Dispatchers.IO keeps database work off the main thread.
     */
    init {
        val job = SupervisorJob()
        scope = CoroutineScope(job + Dispatchers.IO + CoroutineName("gift_db"))
    }

    /**
     * 查询全量礼物
     */
    suspend fun getAllPropList2(context: Context, usedChannel: Int): List<PropSimple> {
        return GiftDatabase.getDatabase(context).getPropSimpleDataDao().getAllPropList(usedChannel)
    }

    /**
     * Reads version rows from the detail table, not the simple table that getAllPropList2 reads.
     */
    suspend fun getAllPropVersionList2(context: Context, usedChannel: Int): List<PropVersionInfo> {
        return GiftDatabase.getDatabase(context).getPropDetailDataDao().getAllPropVersionList(usedChannel)
    }

    /**
     * 查询全量礼物
     */
    suspend fun loadGiftFromDb(usedChannel: Int, context: Context): List<GiftInfo> {
        // Every detail row that the DAO returns for the channel is converted; this method applies
        // no visible or usable filter itself.
        val propList: List<PropDetail> = GiftDatabase.getDatabase(context).getPropDetailDataDao().getAllPropList(usedChannel)
        return propList.map {
            it.toGiftInfo()
        }
    }

    /**
     * 查询可显示礼物
     */
    fun getVisiblePropList(context: Context, usedChannel: Int, callback: IGiftCallback<List<GiftInfo>>) {
        // Delegates to the package-level getVisiblePropList, imported under an alias, on the IO
        // scope.
        scope.launch { queryVisiblePropList(context, usedChannel, callback) }
    }

    /**
     * 查询不可显示礼物
     */
    fun getInVisiblePropList(context: Context, usedChannel: Int, callback: IGiftCallback<List<GiftInfo>>) {
        scope.launch {
            // Read on IO; the converted list is passed to the callback on the main thread.
            val list = GiftDatabase.getDatabase(context).getPropDetailDataDao().getInVisiblePropList(usedChannel)
            withContext(Dispatchers.Main) {
                callback.onSuccess(list.map { it.toGiftInfo() })
            }
        }
    }

    /**
     * 按 id 批量查询礼物
     */
    fun getPropByIds(context: Context, idList: List<Int>, usedChannel: Int, callback: IGiftCallback<List<GiftInfo>>) {
        // Delegates to the package-level getPropByIds, imported under an alias, on the IO scope.
        scope.launch { queryPropByIds(context, idList, usedChannel, callback) }
    }

    /**
     * 单个id查询礼物
     *
     * A gift that is not in the cache is a failure (10001), not an empty success.
     */
    fun getPropById(context: Context, id: Int, usedChannel: Int, callback: IGiftCallback<GiftInfo>) {
        scope.launch {
            val detail = GiftDatabase.getDatabase(context).getPropDetailDataDao().getPropById(id, usedChannel)
            withContext(Dispatchers.Main) {
                // Both outcomes are delivered on the main thread.
                if (detail != null) callback.onSuccess(detail.toGiftInfo()) else callback.onFail(10001, "not in the database")
            }
        }
    }

    suspend fun loadPropByIds(context: Context, req: LoadAllGiftReq, idList: List<Int>): List<GiftInfo> {
        val propDetailDataDao = GiftDatabase.getDatabase(context).getPropDetailDataDao()
        // The two flags pick the query. Example: visible true and usable false calls
        // getVisiblePropByIds; both true calls getVisibleAndUsablePropByIds; both false skips
        // filtering and calls getPropByIds.
        val propList: List<PropDetail> = when {
            req.visible || req.usable -> {
                if (req.visible && !req.usable) {
                    // 只查询可显示礼物
                    propDetailDataDao.getVisiblePropByIds(idList, req.usedChannel)
                } else if (!req.visible && req.usable) {
                    // 只查询可用礼物
                    propDetailDataDao.getUsablePropByIds(idList, req.usedChannel)
                } else {
                    // 查询可显示可以用礼物
                    propDetailDataDao.getVisibleAndUsablePropByIds(idList, req.usedChannel)
                }
            }
            else -> {
                propDetailDataDao.getPropByIds(idList, req.usedChannel)
            }
        }

        // The order of the result is the order in which the DAO returns rows, not the order of
        // idList.
        return propList.map {
            it.toGiftInfo()
        }
    }

}
