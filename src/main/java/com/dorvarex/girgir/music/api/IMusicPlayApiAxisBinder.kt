/*
 * Lets Axis build IMusicPlayApi: each buildAxisPoint call constructs a new MusicPlayApiImpl.
 */
package com.dorvarex.girgir.music.api

import com.dorvarex.girgir.music.provider.MusicPlayApiImpl
import tv.athena.core.axis.AxisProvider

class `IMusicPlayApi$$AxisBinder` : AxisProvider<IMusicPlayApi> {
    override fun buildAxisPoint(clazz: Class<IMusicPlayApi>): IMusicPlayApi = MusicPlayApiImpl()
}
