package com.duowan.voice.videochat.base

/**
 * A data source of the call page, registered with DataSourceManager under its interface.
 */
interface IDataSource {
    fun loadData()

    fun clearData()
}
