/*
 * Pairs a photo item type with its media, which may be null.
 */
package com.dorvarex.girgir.profile.been

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class PhotoWallBeen(val type: PhotoItemType, val data: GirgirUser.MultiMedia?)
