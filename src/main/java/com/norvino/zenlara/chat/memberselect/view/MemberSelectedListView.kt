/*
 * Keeps its own copy of the ticked members in datas. Whenever that list changes, it rebuilds one
 * text view per name in a horizontally scrolling strip. A clear label at the end empties the list
 * and then fires the clear callback. addData and removeData change one member at a time; setDatas
 * replaces the whole list.
 */
package com.norvino.zenlara.chat.memberselect.view

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.norvino.zenlara.R
import tv.athena.util.common.SizeUtils
import zenlara.mention.MentionMember

/** The members ticked so far, in the order ticked, as a row of names; "clear" unticks them all. */
class MemberSelectedListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val datas = ArrayList<MentionMember>()
    private val names = LinearLayout(context)
    private var clearEvent: (() -> Unit)? = null

    init {
        orientation = HORIZONTAL
        // With width 0 and weight 1, the scroll view takes only the spare width, so the clear
        // label keeps its place at the end however many names there are.
        addView(HorizontalScrollView(context).apply { addView(names) }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(TextView(context).apply {
            setText(R.string.groupchat_selected_clear)
            setOnClickListener {
                // The list is emptied before the callback runs, so a handler reading getDatas sees
                // no members.
                clearDatas()
                clearEvent?.invoke()
            }
        })
    }

    fun setClearEvent(event: () -> Unit) {
        clearEvent = event
    }

    /**
     * Returns the live list, not a copy; later calls change what the caller holds.
     */
    fun getDatas(): List<MentionMember> = datas

    fun setDatas(list: List<MentionMember>) {
        datas.clear()
        datas.addAll(list)
        refresh()
    }

    fun clearDatas() {
        datas.clear()
        refresh()
    }

    fun addData(member: MentionMember) {
        // Nothing checks for duplicates: adding the same member twice lists its name twice.
        datas.add(member)
        refresh()
    }

    fun removeData(member: MentionMember) {
        // Removes the first entry that equals member. A member not listed leaves the list
        // unchanged, but the names are still redrawn.
        datas.remove(member)
        refresh()
    }

    private fun refresh() {
        // Each refresh rebuilds every name view from scratch.
        names.removeAllViews()
        datas.forEach { member ->
            names.addView(TextView(context).apply {
                text = member.displayName
                setPadding(SizeUtils.dp2px(6f), 0, SizeUtils.dp2px(6f), 0)
            })
        }
    }
}
