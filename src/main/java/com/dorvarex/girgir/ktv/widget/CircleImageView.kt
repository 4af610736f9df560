package com.dorvarex.girgir.ktv.widget

/** Another name of the app's round image view. */
typealias CircleImageView = com.dorvarex.girgir.framework.widget.image.CircleImageView
