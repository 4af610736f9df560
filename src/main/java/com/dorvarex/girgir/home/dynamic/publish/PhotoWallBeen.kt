/*
 * One wall entry: its type picks the layout, and url feeds image loading.
 */
package com.dorvarex.girgir.home.dynamic.publish

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class PhotoWallBeen(val type: PhotoItemType, var url: String? = "")
