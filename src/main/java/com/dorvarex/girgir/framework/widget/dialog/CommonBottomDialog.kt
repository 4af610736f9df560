/*
 * The whole sheet is built in code when it is constructed: a vertical LinearLayout gets the
 * message, one fixed-height row per builder item in the order added, a divider and the cancel row.
 * That layout then becomes the sheet's content. The Builder only collects values, and build()
 * passes the Builder itself to the private constructor. Items added after build() never get a row,
 * but the cancel listener is read from the builder each time the sheet is cancelled.
 */
package com.dorvarex.girgir.framework.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvarex.girgir.framework.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A sheet from the bottom of the screen: an optional message, one row per [ButtonItem] and a
 * cancel row. A tap on a button closes the sheet and then runs the button's action.
 */
class CommonBottomDialog private constructor(context: Context, builder: Builder) : BottomSheetDialog(context) {

    init {
        val density = context.resources.displayMetrics.density
        // Row height is 52dp turned into pixels, for example 104 px at a density of 2.
        val rowHeight = (52 * density).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.color.common_bottom_dialog_bg)
        }
        // Colours are looked up by resource id through the context's resources, so colorRes must
        // be a colour resource.
        fun row(text: CharSequence?, colorRes: Int, onTap: () -> Unit): TextView = TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            textSize = 16f
            setTextColor(context.resources.getColor(colorRes))
            setOnClickListener { onTap() }
        }
        // A null or empty message adds no message view at all, and the list starts with the first
        // button.
        if (!builder.message.isNullOrEmpty()) {
            content.addView(TextView(context).apply {
                text = builder.message
                gravity = Gravity.CENTER
                textSize = 13f
                setTextColor(context.resources.getColor(R.color.common_bottom_dialog_message))
                val pad = (16 * density).toInt()
                setPadding(pad, pad, pad, pad)
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        for (item in builder.items) {
            content.addView(row(item.text, R.color.common_bottom_dialog_item) {
                // dismiss() does not fire the dialog's cancel listener, so choosing a button never
                // reaches builder.cancelListener.
                dismiss()
                item.listener?.onClick()
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight))
        }
        // An 8dp strip in the divider colour separates the buttons from the cancel row.
        content.addView(View(context).apply { setBackgroundResource(R.color.common_bottom_dialog_divider) },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (8 * density).toInt()))
        // The cancel row calls cancel() rather than dismiss(), so it goes through the same cancel
        // listener as back and a tap outside.
        content.addView(row(context.getString(R.string.common_bottom_dialog_cancel), R.color.common_bottom_dialog_message) {
            cancel()
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight))
        setContentView(content)
        // Registered after the content is set, and the only route by which the builder's
        // OnCancelListener is called.
        setOnCancelListener { builder.cancelListener?.onCancel() }
    }

    /** Told when the sheet is closed without a choice (the cancel row, back, a tap outside). */
    fun interface OnCancelListener {
        fun onCancel()
    }

    class Builder(private val context: Context?) {
        internal var message: CharSequence? = null
        internal val items = mutableListOf<ButtonItem>()
        internal var cancelListener: OnCancelListener? = null
        private var style = 0

        fun setMessage(message: CharSequence?) = apply { this.message = message }

        /** The look of the sheet; only the default (0) is drawn. */
        fun setStyle(style: Int) = apply { this.style = style }

        fun setOnCancelListener(listener: OnCancelListener?) = apply { cancelListener = listener }

        fun addButton(item: ButtonItem) = apply { items.add(item) }

        /**
         * Same as addButton, under another name; all three adders append to items in call order.
         */
        fun addItem(item: ButtonItem) = addButton(item)

        fun addItem(text: CharSequence?, listener: ButtonItem.OnClickListener) = addButton(ButtonItem(text, listener))

        /**
         * A Builder made with a null context fails here with IllegalArgumentException("no
         * context").
         */
        fun build(): CommonBottomDialog = CommonBottomDialog(requireNotNull(context) { "no context" }, this)
    }
}
