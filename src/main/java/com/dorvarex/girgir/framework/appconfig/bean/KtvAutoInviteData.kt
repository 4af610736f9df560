package com.dorvarex.girgir.framework.appconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

/** Whether a KTV room invites to the mic by itself, and after how many milliseconds. */
@DontProguardClass
data class KtvAutoInviteData(
    val able: Boolean? = null,
    val timeout: Long? = null
)
