package com.dorvarex.girgir.blinddate.music.data

import com.dorvarex.girgir.framework.util.DontProguardClass

/**
 * A song of the user's play list: a local file added from the device, or a song of the music
 * library (then [path] is where it is downloaded to).
 */
@DontProguardClass
data class MusicInfo(
    var musicId: String = "",
    var fileName: String = "",
    var musicName: String = "",
    var musicSinger: String = "",
    var path: String = "",
    var size: Long = 0,
    var addTimestamp: Long = 0L,
    var source: MusicSource = MusicSource.LOCAL,
    var url: String = "",
    var uploadNick: String = ""
)
