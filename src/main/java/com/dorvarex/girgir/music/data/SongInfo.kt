package com.dorvarex.girgir.music.data

/** The play list's song under the name the list rows use. */
typealias SongInfo = com.dorvarex.girgir.music.model.SongInfo
