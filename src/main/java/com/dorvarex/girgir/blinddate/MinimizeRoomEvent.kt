/*
 * Sly message carrying cover URL, title and a view flag for a minimized room, each nullable with a
 * default.
 */
package com.dorvarex.girgir.blinddate

import com.dorvarex.girgir.framework.util.DontProguardClass

import tv.athena.core.sly.SlyMessage

@DontProguardClass
class MinimizeRoomEvent(
        val roomCoverUrl: String? = "",
        val roomTitle: String? = "",
        val showView: Boolean? = true
) : SlyMessage
