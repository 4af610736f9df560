/*
 * Process-wide registry that maps an interface class to one data source instance. The
 * LinkedHashMap keeps registration order, so loading, minimizing and destroying visit sources in
 * that order. It also holds the shared chatParams, which must be assigned before any IBaseParams
 * source is registered, because registration pushes them into that source.
 */
package com.duowan.voice.videochat.base

import app.crash.TryCatchUtils
import app.log.LogFacade
import com.duowan.voice.videochat.api.ChatParams
import com.duowan.voice.videochat.minimize.IMinimize
import com.duowan.voice.videochat.minimize.IMinimizeComponent
import java.util.LinkedHashMap

/**
 * Description:数据源管理
 */
object DataSourceManager {

    private val TAG = "DataSourceManager"
    private val dataSources: MutableMap<Class<*>, IDataSource> = LinkedHashMap()

    var chatParams: ChatParams? = null

    fun loadAllDataSources() {
        LogFacade.info(TAG, "allDataSourceLoaded ${dataSources.size}")
        dataSources.iterator().forEach {
            it.value.loadData()
        }
    }

    /**
     * A second source under the same class is logged as an error and replaces the first without
     * clearing it; for IBaseParams sources a null chatParams throws here.
     */
    fun registerDataSource(clazz: Class<out IDataSource>, dataSource: IDataSource) {
        dataSources[clazz]?.let {
            LogFacade.errorMessage(TAG, "exist:$clazz $it")
        }
        dataSources[clazz] = dataSource
        (dataSource as? IBaseParams)?.setParams(chatParams!!)
    }

    /**
     * This finds the key whose value equals the given instance and clears that source. If nothing
     * matches, removal falls back to the instance's runtime class, which only removes an entry
     * registered under that exact class.
     */
    fun removeDataSource(dataSource: IDataSource) {
        LogFacade.info(TAG, "before remove size ${dataSources.size}")
        val dsClazz = dataSource::class.java
        dataSource.let {
            TryCatchUtils.tryCatch({
                var clazz : Class<*> = dsClazz
                dataSources.forEach loop@{
                    if (it.value == dataSource) {
                        clazz = it.key
                        it.value.clearData()
                        return@loop
                    }
                }
                LogFacade.info(TAG, "remove $clazz")
                dataSources.remove(clazz)
            })
        }

        LogFacade.info(TAG, "after remove size ${dataSources.size}")
    }

    /**
     * The cast is unchecked, and the lookup class must equal the registration key exactly; a
     * subtype or implementation class finds nothing.
     */
    fun <T : IDataSource> getDataSource(dataSourceClass: Class<T>): T? {
        return dataSources[dataSourceClass] as T?
    }

    fun minimize() {
        LogFacade.info(TAG, "minimize ${dataSources.size}")
        // Sources that are IMinimizeComponent are left out; of the rest, only those implementing
        // IMinimize are told to minimize.
        val dataSources = dataSources.filterNot { it.value is IMinimizeComponent }
        dataSources.iterator().forEach {
            (it.value as? IMinimize)?.minimize()?:return@forEach
        }
    }

    fun destroy() {
        LogFacade.info(TAG, "destroy ${dataSources.size}")
        dataSources.iterator().forEach {
            it.value.clearData()
        }
        dataSources.clear()
    }
}
