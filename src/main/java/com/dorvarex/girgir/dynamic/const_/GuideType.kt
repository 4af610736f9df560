package com.dorvarex.girgir.dynamic.const_

/** What a dynamic guide offers to post: a picture or a just-uploaded short video. */
enum class GuideType {
    PICTURE,
    VIDEO
}
