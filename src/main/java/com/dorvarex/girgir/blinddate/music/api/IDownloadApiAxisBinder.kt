/*
 * Supplies IDownloadApi through the Axis provider contract by constructing a new DownloadApiImpl
 * on every buildAxisPoint call.
 */
package com.dorvarex.girgir.blinddate.music.api

import com.dorvarex.girgir.music.download.DownloadApiImpl
import tv.athena.core.axis.AxisProvider

class `IDownloadApi$$AxisBinder` : AxisProvider<IDownloadApi> {
    override fun buildAxisPoint(clazz: Class<IDownloadApi>): IDownloadApi {
        return DownloadApiImpl()
    }
}
