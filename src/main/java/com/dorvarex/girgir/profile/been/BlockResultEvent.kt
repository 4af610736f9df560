/*
 * A SlyMessage event that carries only one user id.
 */
package com.dorvarex.girgir.profile.been

import com.dorvarex.girgir.framework.util.DontProguardClass
import tv.athena.core.sly.SlyMessage

@DontProguardClass
data class BlockResultEvent(val uid: Long) : SlyMessage
