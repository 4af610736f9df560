/*
 * Plain class, not data: male defaults to true, female must be supplied, and equality is by
 * identity.
 */
package com.dorvarex.girgir.framework.appconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
class HomeTopAdEntrance (val male:Boolean = true, val female:Boolean)
