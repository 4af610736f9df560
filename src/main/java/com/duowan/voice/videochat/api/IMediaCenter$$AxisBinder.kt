/*
 * Supplies IMediaCenter to Axis: every buildAxisPoint call returns a new MediaCenterImpl and
 * ignores clazz.
 */
package com.duowan.voice.videochat.api

import com.duowan.voice.room.MediaCenterImpl
import tv.athena.core.axis.AxisProvider

class `IMediaCenter$$AxisBinder` : AxisProvider<IMediaCenter> {
    override fun buildAxisPoint(clazz: Class<IMediaCenter>?): IMediaCenter = MediaCenterImpl()
}
