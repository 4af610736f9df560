package com.dorvarex.girgir.webview.fragment

import android.view.ViewGroup
import com.dorvarex.girgir.webview.R
import net.rentalor.basedialogfragment.DialogParam

/**
 * The page that WebViewDialog loads before it shows itself.
 */
class DelayShowWebDialogParam(val url: String) : DialogParam(
    layoutResource = R.layout.webview_dialog_delay_show,
    dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT,
    dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT
)
