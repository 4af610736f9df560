package com.dorvarex.girgir.music.api

import tv.athena.core.sly.SlyMessage

/** The rows of the add-local-songs list changed (selected, or added to the play list). */
class MusicAddListUpdateEvent : SlyMessage
