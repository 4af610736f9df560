/*
 * Builds in code a vertical white list: a tip line, then camera, album and cancel rows, with the
 * window placed at the bottom. Each row closes the dialog and reports its choice to the listener,
 * which may be null.
 */
package com.dorvarex.girgir.framework.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvarex.girgir.login.R

/**
 * Where an avatar photo comes from: the camera or the album, with a word on taking a clear photo
 * of one's own face.
 */
class PhotoSelectFaceGuideDialog(context: Context, private val listener: OnItemClickListener?) : Dialog(context) {

    interface OnItemClickListener {
        fun clickCancel()
        fun clickSelectCamera()
        fun clickSelectPhoto()
    }

    init {
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(0xFFFFFFFF.toInt())
        // Each row adds itself to root when created, so the calls below set the row order.
        fun item(text: Int, onClick: () -> Unit) = TextView(context).apply {
            setText(text)
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            // The dialog is dismissed before the callback, so a callback that opens the camera or
            // another dialog starts with this one already closed.
            setOnClickListener { dismiss(); onClick() }
            root.addView(this)
        }
        // The tip is not clickable and only sits above the choices.
        TextView(context).apply {
            setText(R.string.login_photo_select_tip)
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            root.addView(this)
        }
        item(R.string.login_photo_select_camera) { listener?.clickSelectCamera() }
        item(R.string.login_photo_select_album) { listener?.clickSelectPhoto() }
        item(R.string.cancel) { listener?.clickCancel() }
        setContentView(root)
        // Done after setContentView so the window exists.
        window?.setGravity(Gravity.BOTTOM)
    }
}
