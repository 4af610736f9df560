/*
 * Gives its fragment the face monitor data source. initDataSource resolves it through
 * findDataSource by the IFaceMonitorDS interface and logs the result, and onCleared releases it.
 * Both getters return null while no data source is set.
 */
package com.duowan.voice.videochat.facemonitor

import com.duowan.voice.chat.base.AVChatBaseViewModel
import logging.LogUtil

class FaceMonitorViewModel : AVChatBaseViewModel() {

    var dataSource: FaceMonitorDataSource? = null
        get() {
            return field
        }
        private set(value) {
            field = value
        }

    override fun onCleared() {
        super.onCleared()
        dataSource = null
    }

    override fun initDataSource() {
        dataSource = findDataSource(IFaceMonitorDS::class.java) as? FaceMonitorDataSource
        LogUtil.info(getViewModelTag(), "initViewModel:${dataSource}")
    }

    fun getSourceId() = dataSource?.targetUid

    fun getSourceTime() = dataSource?.sid
}
