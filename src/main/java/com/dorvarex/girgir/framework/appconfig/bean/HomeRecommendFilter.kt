/*
 * Two gender flags that default to false, so a no-argument instance disables both.
 */
package com.dorvarex.girgir.framework.appconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class HomeRecommendFilter(val male:Boolean = false, val female:Boolean = false)
