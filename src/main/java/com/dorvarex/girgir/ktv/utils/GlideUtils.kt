package com.dorvarex.girgir.ktv.utils

/** Another name of the app's image loader. */
typealias GlideUtils = com.dorvarex.girgir.framework.glide.GlideUtils
