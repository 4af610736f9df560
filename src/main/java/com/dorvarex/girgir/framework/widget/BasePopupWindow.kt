package com.dorvarex.girgir.framework.widget

import android.content.Context
import android.widget.PopupWindow

/** The app's popup window base: a plain PopupWindow on [context]. */
open class BasePopupWindow(context: Context) : PopupWindow(context)
