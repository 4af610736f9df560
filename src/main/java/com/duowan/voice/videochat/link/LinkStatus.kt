package com.duowan.voice.videochat.link

/** The room link code names the 1v1 link state from this package; it is the same type. */
typealias LinkStatus = com.duowan.voice.videochat.api.LinkStatus
