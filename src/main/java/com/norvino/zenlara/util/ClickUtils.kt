package com.norvino.zenlara.util

/** The app's click helper (taps closer than its interval count once) under the group chat's name. */
typealias ClickUtils = com.dorvarex.girgir.framework.widget.ClickUtils
