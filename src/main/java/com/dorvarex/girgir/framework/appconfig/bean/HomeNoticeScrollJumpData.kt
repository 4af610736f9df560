/*
 * Immutable pair of an on/off flag and a jump URI, both required.
 */
package com.dorvarex.girgir.framework.appconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class HomeNoticeScrollJumpData (
        val open: Boolean,
        val jump_uri: String
)
