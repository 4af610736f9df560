/*
 * Lets Axis build IMediaService: each buildAxisPoint call constructs a new MediaService and
 * ignores the class passed in.
 */
package com.dorvarex.girgir.mediaservice.api

import com.dorvarex.girgir.mediaservice.MediaService
import tv.athena.core.axis.AxisProvider

class `IMediaService$$AxisBinder` : AxisProvider<IMediaService> {
    override fun buildAxisPoint(clazz: Class<IMediaService>?): IMediaService = MediaService()
}
