/*
 * Displays the picker's rows in a RecyclerView whose adapter builds each row as a plain CheckBox,
 * reading the list, mode and callbacks held by the outer view. The host sets the rows with
 * setDatas, the mode with setEditMode, and the two callbacks. Selection lives in each
 * MentionMember's selected flag, so clearing or redrawing reads it back from the members.
 */
package com.norvino.zenlara.chat.memberselect.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvino.zenlara.chat.memberselect.data.EditMode
import com.norvino.zenlara.chat.memberselect.data.MentionType
import zenlara.mention.MentionMember

/**
 * The member picker's list: one row a member (its display name). In [EditMode.EDIT] a row is a
 * tick box and a tap ticks it (reported to the selected-changed event); in [EditMode.NONE] a tap
 * reports the member as picked. Title rows take no taps.
 */
class MemberSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private var editMode = EditMode.NONE
    private var datas: List<MentionMember> = emptyList()
    private var onSelectedChanged: ((MentionMember) -> Unit)? = null
    private var onItemClick: ((MentionMember) -> Unit)? = null
    private val memberAdapter = MemberAdapter()

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = memberAdapter
    }

    /**
     * Changing the mode does not redraw any row. It takes effect on the next tap, because the
     * click listener reads editMode when it runs.
     */
    fun setEditMode(mode: EditMode) {
        editMode = mode
    }

    fun getEditMode(): EditMode = editMode

    /**
     * Holds the given list itself, not a copy; changes to the members' flags show after
     * notifyDataSetChanged.
     */
    fun setDatas(list: List<MentionMember>) {
        datas = list
        notifyDataSetChanged()
    }

    fun setOnSelectedChangedEvent(event: (MentionMember) -> Unit) {
        onSelectedChanged = event
    }

    fun setOnItemClickEvent(event: (MentionMember) -> Unit) {
        onItemClick = event
    }

    /**
     * Clears the flag on every member held, title rows included, then redraws.
     */
    fun clearAllSelected() {
        datas.forEach { it.selected = false }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun notifyDataSetChanged() = memberAdapter.notifyDataSetChanged()

    /**
     * Inner, so its rows read datas, editMode and the callbacks of the enclosing view at bind and
     * tap time.
     */
    private inner class MemberAdapter : Adapter<ViewHolder>() {
        // Every item type gets the same CheckBox row; viewType is not read.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            object : ViewHolder(CheckBox(parent.context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            }) {}

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val member = datas[position]
            val row = holder.itemView as CheckBox
            val isTitle = member.mentionType == MentionType.TYPE_GROUP_TITLE
            row.text = member.displayName
            row.isChecked = member.selected
            // Title rows are disabled, and a disabled CheckBox performs no click, so their
            // listener does not run.
            row.isEnabled = !isTitle
            // A new listener is set at each bind because a recycled row may now show another
            // member.
            row.setOnClickListener {
                if (editMode == EditMode.EDIT) {
                    // In EDIT, the tap flips the member's own flag and the box together, then
                    // reports the member. For example, a ticked member becomes unticked and is
                    // reported with selected false.
                    member.selected = !member.selected
                    row.isChecked = member.selected
                    onSelectedChanged?.invoke(member)
                } else {
                    // A CheckBox toggles itself before its click listener runs, so the box is
                    // reset here to keep the row unticked. The member's flag is left as it is.
                    row.isChecked = false
                    onItemClick?.invoke(member)
                }
            }
        }

        override fun getItemCount(): Int = datas.size
    }
}
