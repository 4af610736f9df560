/*
 * Title and URL pair, each defaulting to an empty string when omitted.
 */
package com.dorvarex.girgir.framework.appconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class InfoAndPermission(val title:String = "", val url:String = "")
