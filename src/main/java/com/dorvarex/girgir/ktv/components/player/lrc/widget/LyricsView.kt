package com.dorvarex.girgir.ktv.components.player.lrc.widget

/** The lyrics view the blind-date room shows its song's lines in. */
typealias LyricsView = AsyncLrcView
