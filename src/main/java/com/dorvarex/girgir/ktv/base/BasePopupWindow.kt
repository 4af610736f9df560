package com.dorvarex.girgir.ktv.base

/** Another name of the app's popup window base. */
typealias BasePopupWindow = com.dorvarex.girgir.framework.widget.BasePopupWindow
