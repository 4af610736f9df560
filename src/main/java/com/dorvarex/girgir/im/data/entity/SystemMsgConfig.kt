package com.dorvarex.girgir.im.data.entity

/** A system tip configured remotely (AppConfigKey.IM_FIRST_SEND_TIPS, JSON): its rich text, URL-encoded. */
data class SystemMsgConfig(val richText: String = "")
