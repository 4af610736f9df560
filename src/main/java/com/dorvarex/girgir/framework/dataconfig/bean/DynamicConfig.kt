package com.dorvarex.girgir.framework.dataconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

/** The dynamic feed's part of the page config: its entrance icons (empty: the built-in ones). */
@DontProguardClass
data class DynamicConfig(
    val dynamic_publishIcon: String = "",
    val dynamic_noticeIcon: String = "",
)
