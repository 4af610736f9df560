/*
 * Shows a popup menu for one comment, with delete and report entries shown or hidden according to
 * who the signed-in user is. A tapped entry goes to the listener with the comment's itemId, its
 * timestamp as the user id, and whether the signed-in user wrote the dynamic. setDynamicOwnerUid
 * and setIsAdmin must be called before setData, because setData reads them once to pick the
 * visible entries. Clicks re-check the owner through isAuthor. Either entry dismisses the popup,
 * even when no comment or listener is set.
 */
package com.dorvarex.girgir.dynamic.detail

import adapter.ItemTypes
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import auth.IdGenerator
import com.jxinsurance.tcqianshou.R

/**
 * The menu of a comment: delete (its author, the dynamic's author or an admin) or report (anyone
 * else).
 */
class CommentOprPopupWindow(context: Context) : PopupWindow(context) {

    companion object {
        interface CommentOprListener {
            fun onReportComment(isAuthor: Boolean, commentId: Long, userId: Long)
            fun onDeleteComment(commentId: Long, userId: Long, isAuthor: Boolean)
        }
    }

    private var listener: CommentOprListener? = null
    private var dynamicOwnerUid = 0L
    private var isAdmin = false
    private var item: ItemTypes.BaseItem? = null
    private val delete: TextView
    private val report: TextView

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.dynamic_comment_opr_popup, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Being focusable and outside-touchable lets a tap outside the popup dismiss it.
        isOutsideTouchable = true
        isFocusable = true
        delete = contentView.findViewById(R.id.comment_opr_delete)
        report = contentView.findViewById(R.id.comment_opr_report)
        delete.setOnClickListener {
            // The timestamp goes in as the userId. Note that onReportComment below takes the
            // author flag first, while this call passes it last.
            item?.let { listener?.onDeleteComment(it.itemId, it.timestamp, isAuthor()) }
            dismiss()
        }
        report.setOnClickListener {
            item?.let { listener?.onReportComment(isAuthor(), it.itemId, it.timestamp) }
            dismiss()
        }
    }

    /** The dynamic's author. */
    private fun isAuthor() = dynamicOwnerUid == IdGenerator.getUid()

    fun setCommentOprListener(listener: CommentOprListener) {
        this.listener = listener
    }

    fun setDynamicOwnerUid(uid: Long) {
        dynamicOwnerUid = uid
    }

    fun setIsAdmin(admin: Boolean) {
        isAdmin = admin
    }

    /** The comment the menu is for; its timestamp holds the commenter's uid. */
    fun setData(item: ItemTypes.BaseItem) {
        this.item = item
        // Example: commenter uid 7 and signed-in uid 7 means mine is true, so delete shows and
        // report hides. With signed-in uid 9, not the dynamic's author and not an admin, delete
        // hides and report shows.
        val mine = item.timestamp == IdGenerator.getUid()
        val canDelete = mine || isAuthor() || isAdmin
        delete.visibility = if (canDelete) View.VISIBLE else View.GONE
        report.visibility = if (mine) View.GONE else View.VISIBLE
    }
}
