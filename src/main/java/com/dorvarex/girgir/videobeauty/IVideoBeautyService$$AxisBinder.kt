/*
 * Builds a new VideoBeautyServiceImpl on each buildAxisPoint call, whatever clazz is.
 */
package com.dorvarex.girgir.videobeauty

import tv.athena.core.axis.AxisProvider

class `IVideoBeautyService$$AxisBinder` : AxisProvider<IVideoBeautyService> {
    override fun buildAxisPoint(clazz: Class<IVideoBeautyService>?): IVideoBeautyService = VideoBeautyServiceImpl()
}
