package com.dorvarex.girgir.push.api.bean

/** The push vendor's own payload form (JSON), used when the payload has no skiplink. */
data class MiddleStyleNotifyInfo(
    var yypushskiplink: String? = null,
    var title: String? = null,
    var desc: String? = null
)
