package com.dorvarex.girgir.push.api.bean

/**
 * A push payload (JSON): the link its tap opens, its title, text and avatar, and how it shows.
 */
data class NotifyInfo(
    var skiplink: String? = null,
    var title: String? = null,
    var desc: String? = null,
    var pushTitle: String? = null,
    var pushtext: String? = null,
    var pushAvatarUrl: String? = null,
    var showPushSuspension: Boolean = false,
    var isSuspensionNotification: Boolean = false
)
