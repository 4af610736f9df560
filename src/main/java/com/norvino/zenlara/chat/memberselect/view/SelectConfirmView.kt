package com.norvino.zenlara.chat.memberselect.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.norvino.zenlara.R

/**
 * The member picker's bottom bar when several may be picked: "all" (ticks or unticks every member)
 * and the confirm button with how many of how many are ticked.
 */
class SelectConfirmView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val selectAll = CheckBox(context)
    private val confirm = TextView(context)
    private var onSelectedAllChanged: ((Boolean) -> Unit)? = null
    private var onConfirm: (() -> Unit)? = null

    init {
        orientation = HORIZONTAL
        selectAll.setText(R.string.groupchat_select_all)
        selectAll.setOnClickListener { onSelectedAllChanged?.invoke(selectAll.isChecked) }
        confirm.setOnClickListener { onConfirm?.invoke() }
        addView(selectAll, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(confirm)
        setData(0, 0)
    }

    /** Shows selected of total; "all" is ticked once every member is. */
    fun setData(selected: Int, total: Int) {
        confirm.text = context.getString(R.string.groupchat_select_confirm, selected, total)
        confirm.isEnabled = selected > 0
        selectAll.isChecked = total > 0 && selected == total
    }

    fun setSelectAllVisible(visible: Boolean) {
        selectAll.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setOnSelectedAllChangedEvent(event: (Boolean) -> Unit) {
        onSelectedAllChanged = event
    }

    fun setOnConfirmEvent(event: () -> Unit) {
        onConfirm = event
    }
}
