/*
 * Represents one invite row. The user and intimacy never change, while InviteResultListener writes
 * pressed and isEnable and InnerShareAdapter reads them on rebind.
 */
package com.dorvarex.girgir.share.bean

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class AppShareData(
    val userInfo : GirgirUser.UserInfo,
    val intimacy: Long,
    var pressed: Boolean = false,
    var isEnable: Boolean? = true
)
