/*
 * Binds a flat list of comment rows to a RecyclerView. Comments and replies share one layout, and
 * group rows use another that shows "+N" when folded or a dash when open. Expanding a group
 * inserts its hidden children at the group's own index, which pushes the group row below them.
 * Collapsing removes those same child objects by lookup. New comments go to the top, new replies
 * go right after their comment, and removeComment drops every row tied to a comment id.
 */
package com.dorvarex.girgir.dynamic.detail.comment

import adapter.ItemTypes
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jxinsurance.tcqianshou.R

/**
 * The comments of a dynamic: each comment (leaf), its first replies (children) and a group row
 * that expands into the rest of its replies.
 */
class DynamicCommentsAdapter(data: MutableList<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    init {
        addItemType(ItemTypes.leafType, R.layout.dynamic_comment_item)
        // Header rows reuse the comment layout, so convert binds them like any other comment.
        addItemType(ItemTypes.headerType, R.layout.dynamic_comment_item)
        addItemType(ItemTypes.groupType, R.layout.dynamic_comment_group_item)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (item) {
            is ItemTypes.GroupItem -> helper.setText(R.id.comment_group_text,
                if (item.expanded) "—" else "+${item.children.size}")
            is ItemTypes.BaseItem -> {
                helper.setText(R.id.comment_name, item.name)
                helper.setText(R.id.comment_content, item.content)
                val avatar = helper.getView<ImageView>(R.id.comment_avatar)
                if (item.avatar.isNotEmpty()) {
                    Glide.with(avatar).load(item.avatar).placeholder(R.drawable.com_dorvarex_girgir_dynamic_image_empty).into(avatar)
                }
                helper.addOnClickListener(R.id.comment_root, R.id.comment_more, R.id.comment_avatar)
            }
        }
    }

    /** The comment at [position], or null for a group row. */
    fun getCommentItem(position: Int): ItemTypes.BaseItem? =
        (getItem(position) as? ItemTypes.BaseItem)?.takeIf { it !is ItemTypes.GroupItem }

    fun expand(position: Int) {
        val group = getItem(position) as? ItemTypes.GroupItem ?: return
        if (group.expanded) return
        group.expanded = true
        // addData at the group's position puts the children before the group row. Example: a group
        // at 5 with 3 children puts the children at 5–7 and moves the group to 8, which is the row
        // then refreshed to show the dash.
        addData(position, group.children)
        notifyItemChanged(position + group.children.size)
    }

    fun collapse(position: Int) {
        val group = getItem(position) as? ItemTypes.GroupItem ?: return
        if (!group.expanded) return
        group.expanded = false
        // Each child is found with a fresh indexOf, so one already gone is skipped. Removals shift
        // the group up, hence the new lookup for the refresh below.
        group.children.forEach { child -> data.indexOf(child).takeIf { it >= 0 }?.let { remove(it) } }
        notifyItemChanged(data.indexOf(group))
    }

    /** Drops the comment [commentId] and the replies under it. */
    fun removeComment(commentId: Long) {
        // Matches the comment itself, replies whose extra holds that id, and group rows led by
        // that comment.
        val gone = data.filter {
            (it as? ItemTypes.BaseItem)?.itemId == commentId ||
                (it as? ItemTypes.ChildItem)?.extra == commentId ||
                (it as? ItemTypes.GroupItem)?.leader?.itemId == commentId
        }
        // Each row is looked up again before removal, because every remove shifts the rows after
        // it.
        gone.forEach { item -> data.indexOf(item).takeIf { it >= 0 }?.let { remove(it) } }
    }

    /** A new comment on the dynamic goes first. */
    fun addLeaf(item: ItemTypes.LeafItem) {
        addData(0, item)
    }

    /** A new reply goes right under its comment. */
    fun addChild(item: ItemTypes.ChildItem) {
        // The reply lands right after the comment whose itemId equals extra, so it sits above any
        // earlier replies. With no such comment in the list it goes to the end.
        val parent = data.indexOfFirst { (it as? ItemTypes.LeafItem)?.itemId == item.extra }
        if (parent >= 0) addData(parent + 1, item) else addData(item)
    }
}
