/*
 * Supplies IVideoChatService to Axis: each buildAxisPoint call constructs a new
 * VideoChatServiceImpl and never reads clazz.
 */
package com.duowan.voice.videochat.api

import com.duowan.voice.videochat.VideoChatServiceImpl
import tv.athena.core.axis.AxisProvider

class `IVideoChatService$$AxisBinder` : AxisProvider<IVideoChatService> {
    override fun buildAxisPoint(clazz: Class<IVideoChatService>?): IVideoChatService = VideoChatServiceImpl()
}
