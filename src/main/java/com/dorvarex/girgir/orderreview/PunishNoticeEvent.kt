/*
 * A Sly message carrying a punishment notice's title and content, both mutable.
 */
package com.dorvarex.girgir.orderreview

import com.dorvarex.girgir.framework.util.DontProguardClass

import tv.athena.core.sly.SlyMessage

@DontProguardClass
data class PunishNoticeEvent(
    var title: String,
    var content: String
) : SlyMessage
