package lrc

/** Another name of the KTV lyrics reader: the downloaded lyrics of a song. */
typealias LrcDownloadInfo = com.dorvarex.girgir.ktv.components.player.lrc.LyricsReader
