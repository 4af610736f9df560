/*
 * Reports either loaded data or a failure code with a message.
 */
package com.dorvarex.girgir.commonresource.callback

/**
 * <p>通用数据回调接口
 */
interface IDataCallback<in T> {

    fun onDataLoaded(data: T)


    fun onDataNotAvailable(code: Int, msg: String)

    companion object
}
