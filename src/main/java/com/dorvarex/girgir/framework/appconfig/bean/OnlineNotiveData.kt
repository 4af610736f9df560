/*
 * Plain class with two mutable flags; peipeiShow defaults to false, and totalShow has no default.
 */
package com.dorvarex.girgir.framework.appconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
class OnlineNotiveData (var peipeiShow:Boolean = false,var totalShow:Boolean)
