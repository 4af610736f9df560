package audioplayer

/** Another name of the audio playback listener (mediaservice.api.AudioPlayStateListener). */
typealias AudioPlayerListener = com.dorvarex.girgir.mediaservice.api.AudioPlayStateListener
