/*
 * Supplies IMusicApi through the Axis provider contract, building a new MusicApiImpl per call.
 */
package com.dorvarex.girgir.blinddate.music.api

import com.dorvarex.girgir.music.provider.MusicApiImpl
import tv.athena.core.axis.AxisProvider

class `IMusicApi$$AxisBinder` : AxisProvider<IMusicApi>{
    override fun buildAxisPoint(clazz: Class<IMusicApi>): IMusicApi {
        return MusicApiImpl()
    }
}
