/*
 * Mutable category and parameter integers for each gender, all defaulting to zero, with data-class
 * equality and copy.
 */
package com.dorvarex.girgir.framework.appconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class MainUserAdapterConfig(
    var maleCategory: Int = 0,
    var maleParam: Int = 0,
    var femaleCategory: Int = 0,
    var femaleParam: Int = 0
)
