package com.dorvarex.girgir.framework.dataconfig

import adapter.ItemTypes
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic.CommentShowInfo

/** The dynamic pages' helpers: configured icons, and comments as list items. */
object CivilizationHolder {

    /** Shows the configured icon [url], or [defaultRes] when none is configured. */
    fun loadIcon(view: ImageView?, url: String?, defaultRes: Int) {
        view ?: return
        if (url.isNullOrEmpty()) {
            view.setImageResource(defaultRes)
        } else {
            Glide.with(view).load(url).placeholder(defaultRes).into(view)
        }
    }

    /** A comment on the dynamic itself. */
    fun toLeafItem(comment: CommentShowInfo): ItemTypes.LeafItem = ItemTypes.LeafItem().also { fill(it, comment) }

    /** A reply under the comment [topCommentId]. */
    fun toChildItem(comment: CommentShowInfo, topCommentId: Long): ItemTypes.ChildItem = ItemTypes.ChildItem().also {
        fill(it, comment)
        it.extra = topCommentId
        it.groupId = topCommentId
    }

    /** How many replies a comment has. */
    fun countChildren(comment: CommentShowInfo): Int = maxOf(comment.childCommentNum, comment.childComment?.size ?: 0)

    /** The item's timestamp holds the commenter's uid, as the detail page reads it. */
    private fun fill(item: ItemTypes.BaseItem, comment: CommentShowInfo) {
        item.itemId = comment.commentInfo?.commentId ?: 0L
        item.content = comment.commentInfo?.content.orEmpty()
        item.timestamp = comment.userInfo?.uid ?: comment.commentInfo?.uid ?: 0L
        item.updateCount = comment.commentInfo?.ctime ?: 0L
        item.name = comment.userInfo?.nickName.orEmpty()
        item.avatar = comment.userInfo?.avatarUrl.orEmpty()
        item.status = comment.userInfo?.gender
    }
}
