package com.duowan.voice.chat.base

import androidx.lifecycle.ViewModel
import com.duowan.voice.videochat.base.DataSourceManager
import com.duowan.voice.videochat.base.IDataSource

/**
 * Base of the call components' view models: they read the call's data sources that
 * DataSourceManager holds. The component binds them once (bindAll) before it builds its views.
 */
abstract class AVChatBaseViewModel : ViewModel() {

    /** Each view model picks its data sources in one of these three. */
    open fun bindDataSources() {}

    open fun initDataSource() {}

    open fun createDataSource() {}

    fun bindAll() {
        bindDataSources()
        initDataSource()
        createDataSource()
    }

    fun <T : IDataSource> getDataSource(clazz: Class<T>): T? = DataSourceManager.getDataSource(clazz)

    fun <T : IDataSource> findDataSource(clazz: Class<T>): T? = getDataSource(clazz)

    fun <T : IDataSource> getDs(clazz: Class<T>): T? = getDataSource(clazz)

    fun <T : IDataSource> getService(clazz: Class<T>): T? = getDataSource(clazz)

    fun removeDataSource(dataSource: IDataSource) = DataSourceManager.removeDataSource(dataSource)

    open fun getViewModelTag(): String = javaClass.simpleName

    fun getLogTag(): String = getViewModelTag()
}
