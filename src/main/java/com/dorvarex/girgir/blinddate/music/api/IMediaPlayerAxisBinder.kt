/*
 * Supplies IMediaPlayer through the Axis provider contract by constructing a new MediaPlayerImpl
 * on every buildAxisPoint call.
 */
package com.dorvarex.girgir.blinddate.music.api

import com.dorvarex.girgir.music.provider.MediaPlayerImpl
import tv.athena.core.axis.AxisProvider

class `IMediaPlayer$$AxisBinder` : AxisProvider<IMediaPlayer> {
    override fun buildAxisPoint(clazz: Class<IMediaPlayer>): IMediaPlayer {
        return MediaPlayerImpl()
    }
}
