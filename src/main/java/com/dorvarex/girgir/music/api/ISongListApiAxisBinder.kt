/*
 * Lets Axis build ISongListApi: each buildAxisPoint call constructs a new SongListApiImpl.
 */
package com.dorvarex.girgir.music.api

import com.dorvarex.girgir.music.provider.SongListApiImpl
import tv.athena.core.axis.AxisProvider

class `ISongListApi$$AxisBinder` : AxisProvider<ISongListApi> {
    override fun buildAxisPoint(clazz: Class<ISongListApi>): ISongListApi = SongListApiImpl()
}
