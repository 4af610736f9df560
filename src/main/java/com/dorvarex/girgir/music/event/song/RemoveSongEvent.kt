package com.dorvarex.girgir.music.event.song

import com.dorvarex.girgir.blinddate.music.data.MusicSong
import tv.athena.core.sly.SlyMessage

/** A song left the play list (deleted, or taken off the loved songs). */
class RemoveSongEvent(val song: MusicSong) : SlyMessage
