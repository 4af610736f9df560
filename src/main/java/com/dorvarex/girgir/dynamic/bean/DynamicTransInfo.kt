package com.dorvarex.girgir.dynamic.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

/** The dynamic a chat was started from (id, text, time, first picture), cached for the chat page. */
@DontProguardClass
data class DynamicTransInfo(
    val dynamicId: Long,
    val text: String,
    val timestamp: Long,
    val picUrl: String
)
