/*
 * Profile page setting; showing the user card defaults to false.
 */
package com.dorvarex.girgir.framework.dataconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
class ProfileConfig(
    val profile_showUserCard: Boolean = false,
)
