package com.dorvarex.girgir.music.model

import com.dorvarex.girgir.blinddate.music.data.MusicSource
import java.io.File

/** A song of the play list: its [detail], where it came from, and whether it was taken down. */
data class SongInfo(val detail: SongDetail, val source: MusicSource, val isDeleted: Boolean = false) {
    /** The file is on the device. */
    val isDownloaded: Boolean get() = detail.path.isNotEmpty() && File(detail.path).exists()

    /** Not on the device, but it can be fetched from its url. */
    val needsDownload: Boolean get() = !isDeleted && !isDownloaded && detail.url.isNotEmpty()
}
