package com.dorvarex.girgir.commonresource.bean

/** What a backstage float window shows: an IM message, a video or audio call invite, a quick-match invite. */
enum class FloatWindowType {
    IM, VIDEO, AUDIO, QUICK_MATCH
}
