package com.dorvarex.girgir.framework.widget.dialog

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A bottom sheet that opens at its content's full height and does not stop half-way: dragging it
 * down closes it.
 */
open class FixHeightBottomSheetDialog(context: Context, theme: Int) : BottomSheetDialog(context, theme) {
    override fun onStart() {
        super.onStart()
        behavior.skipCollapsed = true
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
