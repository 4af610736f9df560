package com.lorranex.turnover.gift.cache

import android.content.Context
import com.lorranex.turnover.Turnover
import com.lorranex.turnover.gift.GiftEnvironment
import com.lorranex.turnover.gift.IGiftCallback
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.gift.bean.LoadAllGiftReq
import com.lorranex.turnover.gift.bean.LoadAllGiftResult
import com.lorranex.turnover.gift.bean.LoadPackageGiftResult
import entity.PropSimple
import entity.PropDetail
import entity.PropVersionInfo
import request.GetPropDetailByAppIdRequest
import request.GetPropSimpleByAppIdRequest
import request.GetUserPropsRequest
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

internal object GiftCacheManager {

    /**
     * Null when GiftEnvironment has no config or context, so reads from preferences are skipped.
     */
    private var preferences = GiftEnvironment.instance.config?.context?.getSharedPreferences("Revenue_GiftCache", Context.MODE_PRIVATE)
    /**
     * Concurrent map because it is reached from different threads.
     */
    private var md5Map: ConcurrentHashMap<String, String> = ConcurrentHashMap<String, String>(12)

    /**
     * 加载背包礼物
     */
    fun loadPackageGift(context: Context, req: GetUserPropsRequest, callback: IGiftCallback<LoadPackageGiftResult>?) {
        // Failures go to GiftErrorCallback. The callback may be null.
        Turnover.instance.service.getUserProps(req, LoadPackageGiftCallback(req, callback, context),
            GiftErrorCallback(callback))
    }

    /**
     * 内部加载全量礼物资源接口
     */
    private fun loadAllGiftInternal(context: Context, req: LoadAllGiftReq, md5: String?,
        callback: IGiftCallback<LoadAllGiftResult>?) {

        RevenueLog.Logger.info("Revenue.GiftCacheManager", "loadAllGiftInternal ${req.usedChannel}, $md5")

        val request = GetPropSimpleByAppIdRequest().also {
            it.appId = 1
            it.recvUid = req.recvUid
            it.usedChannel = req.usedChannel
            // The md5 is sent with the request and may be null.
            it.md5 = md5
        }
        Turnover.instance.service.getPropSimpleByAppId(
            request, LoadAllGiftInternalCallback(md5, req, context, callback)
            ,
            GiftErrorCallback(callback),
            req.header)
    }



    /**
     * 加载全量礼物
     */
    fun loadAllGift(context: Context, req: LoadAllGiftReq, callback: IGiftCallback<LoadAllGiftResult>?) {
        RevenueLog.Logger.info("Revenue.GiftCacheManager", "loadAllGift $req")

        // Returns at once. Database and network work runs later in the IO scope.
        scope.launch(block = LoadAllGiftTask(req, context, callback))
    }


    /**
     * 更新
     */
    private fun updatePropDetail(context: Context, version: Int, list: List<PropSimple>, callback: IGiftCallback<Boolean>) {
        RevenueLog.Logger.info("Revenue.GiftCacheManager", "updatePropDetail ${version} ${list.size}")

        // Only the ids are sent. For example, props with ids 3 and 7 give [3, 7], in list order.
        val idList = list.map {
            it.propId
        }.toIntArray()
        val req = GetPropDetailByAppIdRequest().also {
            it.appId = 1
            it.version = version
            it.propIds = idList
        }
        RevenueLog.Logger.info("Revenue.GiftCacheManager", "updatePropDetail ${version} ${req.propIds}")

        Turnover.instance.service.getPropDetailByAppId(req, UpdatePropDetailCallback(req, list, context, version, callback),
            GiftErrorCallback(callback))
    }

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
        // A null or empty list means every cached PropSimple for the channel is used instead, so
        // an empty input never narrows the query to nothing.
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

        val tabInfoTempMap = mutableMapOf<Int, String>()
        // Tab ids map to tab names. If an id appears twice, the later row's name wins.
        val tabInfoList = GiftDatabase.getDatabase(context).getTabInfoDataDao().getTabInfoList(req.usedChannel)
        tabInfoList.forEach {
            tabInfoTempMap[it.tabId] = it.tabName
        }
        RevenueLog.Logger.info("Revenue.GiftCacheManager", "loadPropDetailData tabInfoMap=${tabInfoTempMap}")

        // Switches to the main thread only after the database reads on IO finish, so
        // LoadPropDetailTask and the callback run on the main thread.
        withContext(Dispatchers.Main, LoadPropDetailTask(req, propList, isUpdate, tabInfoTempMap, callback))
    }

    /**
     * 恢复版本缓存
     */
    @Synchronized
    private fun restoreMd5Map() {
        // Stops here when there is no preferences store or no saved map. Saved entries are merged
        // into md5Map and overwrite matching keys; older keys are kept.
        val md5MapStr = preferences?.getString("key_md5_map", null) ?: return
        val jsonObject = JSONObject(md5MapStr)
        jsonObject.keys().forEach {
            md5Map[it as String] = jsonObject.getString(it)
        }
    }


    private val scope: CoroutineScope

    /**
     * SupervisorJob keeps one failed task from cancelling the scope and the other queued tasks.
     * Dispatchers.IO keeps database work off the calling thread.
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

    suspend fun getAllPropVersionList2(context: Context, usedChannel: Int): List<PropVersionInfo> {
        return GiftDatabase.getDatabase(context).getPropDetailDataDao().getAllPropVersionList(usedChannel)
    }

    /**
     * 查询全量礼物
     */
    suspend fun loadGiftFromDb(usedChannel: Int, context: Context): List<GiftInfo> {
        // Returns every cached detail for the channel, with no visible or usable filter.
        val propList: List<PropDetail> = GiftDatabase.getDatabase(context).getPropDetailDataDao().getAllPropList(usedChannel)
        return propList.map {
            it.toGiftInfo()
        }
    }

    /**
     * 查询可显示礼物
     */
    fun getVisiblePropList(context: Context, usedChannel: Int, callback: IGiftCallback<List<GiftInfo>>) {
        scope.launch(block = GetVisiblePropListTask(context, usedChannel, callback))
    }

    /**
     * 查询不可显示礼物
     */
    fun getInVisiblePropList(context: Context, usedChannel: Int, callback: IGiftCallback<List<GiftInfo>>) {
        scope.launch(block = GetInVisiblePropListTask(context, usedChannel, callback))
    }

    /**
     * 按 id 批量查询礼物
     */
    fun getPropByIds(context: Context, idList: List<Int>, usedChannel: Int, callback: IGiftCallback<List<GiftInfo>>) {
        scope.launch(block = GetPropByIdsTask(context, idList, usedChannel, callback))
    }

    /**
     * 单个id查询礼物
     */
    fun getPropById(context: Context, id: Int, usedChannel: Int, callback: IGiftCallback<GiftInfo>) {
        scope.launch(block = GetPropByIdTask(context, id, usedChannel, callback))
    }

    suspend fun loadPropByIds(context: Context, req: LoadAllGiftReq, idList: List<Int>): List<GiftInfo> {
        val propDetailDataDao = GiftDatabase.getDatabase(context).getPropDetailDataDao()
        val propList: List<PropDetail> = when {
            // Neither flag set means no filtering. Both set means a prop must be both visible and
            // usable.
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

        return propList.map {
            it.toGiftInfo()
        }
    }

}
