package com.norvino.zenlara.util

import android.view.View

/** The group chat's view helpers for Java-style callers. */
object ViewUtils {
    @JvmStatic
    fun show(view: View?) = view.show()
}
