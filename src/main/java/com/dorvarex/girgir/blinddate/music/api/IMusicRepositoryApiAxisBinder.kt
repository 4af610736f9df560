/*
 * Supplies IMusicRepositoryApi through the Axis provider contract by constructing a new
 * MusicRepositoryApiImpl on every buildAxisPoint call.
 */
package com.dorvarex.girgir.blinddate.music.api

import com.dorvarex.girgir.music.provider.MusicRepositoryApiImpl
import tv.athena.core.axis.AxisProvider

class `IMusicRepositoryApi$$AxisBinder` : AxisProvider<IMusicRepositoryApi> {
    override fun buildAxisPoint(clazz: Class<IMusicRepositoryApi>): IMusicRepositoryApi {
        return MusicRepositoryApiImpl()
    }
}
