package com.dorvarex.girgir.home.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

/** An entrance icon on the home screen and the URI it opens. */
@DontProguardClass
data class EntranceInfo(val iconUrl: String, val skipUrl: String)
