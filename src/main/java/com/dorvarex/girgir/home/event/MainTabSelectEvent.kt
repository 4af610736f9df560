package com.dorvarex.girgir.home.event

import com.dorvarex.girgir.framework.util.DontProguardClass
import tv.athena.core.sly.SlyMessage

/**
 * Event carrying the name of the main tab to select, posted as a SlyMessage.
 */
@DontProguardClass
data class MainTabSelectEvent(var tabName: String): SlyMessage
