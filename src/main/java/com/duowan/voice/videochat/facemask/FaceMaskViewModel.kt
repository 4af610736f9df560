/*
 * Holds the face-mask data source for a view model: initDataSource looks it up from
 * DataSourceManager by the IFaceMaskDS interface, and onCleared drops the reference.
 */
package com.duowan.voice.videochat.facemask

import com.duowan.voice.chat.base.AVChatBaseViewModel
import com.duowan.voice.videochat.base.DataSourceManager

class FaceMaskViewModel : AVChatBaseViewModel() {

    var dataSource: FaceMaskDataSource? = null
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
        // as? leaves dataSource null when the registered implementation is not a
        // FaceMaskDataSource.
        dataSource = DataSourceManager.getDataSource(IFaceMaskDS::class.java) as? FaceMaskDataSource
    }


}
