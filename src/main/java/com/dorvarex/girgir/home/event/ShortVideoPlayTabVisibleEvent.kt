package com.dorvarex.girgir.home.event

import com.dorvarex.girgir.framework.util.DontProguardClass
import tv.athena.core.sly.SlyMessage

/** Posted when the short-video play tab shows or hides; MainActivity restyles its tab bar. */
@DontProguardClass
data class ShortVideoPlayTabVisibleEvent(val visible: Boolean) : SlyMessage
