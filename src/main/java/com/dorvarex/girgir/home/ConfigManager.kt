/*
 * Holds the app-wide home configuration (tab ids, room types and an entrance) and refreshes it
 * from HomeRepository. Until a load succeeds, callers get the default built in init. After a
 * successful load, requestConfig answers from the cached value unless it is forced. configInfo and
 * configLoaded are shared across threads and written only by the load callback.
 */
package com.dorvarex.girgir.home

import logging.Logger
import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.util.ResourceHelper
import com.dorvarex.girgir.home.bean.ConfigInfo
import com.dorvarex.girgir.home.bean.EntranceInfo
import com.dorvarex.girgir.home.data.source.HomeRepository

object ConfigManager {

    object RoomType {
        const val TYPE_ONE = 1
        const val TYPE_TWO = 2
        const val TYPE_THREE = 3
    }

    object TabType {
        val TAB_FIRST = 0
        val TAB_SECOND = 1
        val TAB_THIRD = 2
    }


    /**
     * Replaced as a whole on each successful load, so readers see either the old or the new
     * object.
     */
    @Volatile
    var configInfo: ConfigInfo
    @Volatile
    var configLoaded = false

    /**
     * Default used before any load: the first and second tabs and no room types.
     */
    init {
        configInfo = ConfigInfo(
            ArrayList<Int>().apply {
                add(TabType.TAB_FIRST)
                add(TabType.TAB_SECOND)
            },
            ArrayList<Int>(),
            EntranceInfo("", "")
        )
    }

    val tabTitles = mutableMapOf<Int, String>().apply {
        put(TabType.TAB_THIRD, ResourceHelper.getString(R.string.discovery_title))
    }

    @Synchronized
    fun requestConfig(callback: ((ConfigInfo) -> Unit)?, force: Boolean) {
        // A failed load leaves configLoaded false, so the next call retries even without force.
        if (!configLoaded || force) {
            HomeRepository.getConfigInfos(object:IDataCallback<GirgirLiveplay.GetConfigInfosResp>{
                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    callback?.invoke(configInfo)
                }

                override fun onDataLoaded(resp: GirgirLiveplay.GetConfigInfosResp) {
                    // An entrance is kept only when its icon URL is non-empty; otherwise
                    // entranceInfo is null.
                    val entranceInfo: EntranceInfo? = resp.entranceInfo?.let {
                        if (!it.iconUrl.isNullOrEmpty()) {
                            EntranceInfo(it.iconUrl, it.skipUrl)
                        }else {
                            null
                        }
                    }
                    configInfo = ConfigInfo(
                        resp.roomTabs?.toList() ?: ArrayList(),
                        resp.roomTypes?.toList() ?: ArrayList(),
                        entranceInfo
                    )
                    callback?.invoke(configInfo)
                    configLoaded = true
                    Logger.info("DataConfigService", "mConfigInfo: $configInfo")
                }
            })
        }else {
            callback?.invoke(configInfo)
        }
    }

    @DebugLog
    fun refreshConfig() {
        requestConfig(null, true)
    }
}
