package com.dorvarex.girgir.im.ui.chat

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import auth.UserSession
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.framework.widget.paging.simple.CivilizationHolder
import com.dorvarex.girgir.framework.widget.paging.simple.ItemBinder
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgStatus
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.ui.chat.viewholder.AbsMsgHolder

/**
 * A chat row for the messages of one type: sent ones on the right, received ones on the left with
 * the sender's avatar; a failed send shows the resend button. [side] limits the binder to sent
 * ([SENT]) or received ([RECEIVED]) messages, [variant] tells apart binders of the same type and
 * side (see [matches]). A message of a type that one of [holders] draws is that holder's row.
 */
abstract class ChatMsgItemBinder(
    protected val fragment: ChatFragment?,
    private val type: MsgType,
    private val side: Int = ANY,
    variant: Int = 0
) : ItemBinder<MsgWithUser>() {

    private var context: android.content.Context? = null

    override val layoutId: Int = R.layout.im_item_chat_msg

    override val viewType: Int = type.ordinal + 100 * side + 1000 * variant

    override val childClickIds: IntArray = intArrayOf(R.id.portraitImageView, R.id.iv_thumbnail, R.id.ll_resend_msg)

    override val longClickIds: IntArray = intArrayOf(R.id.contentFrameLayout)

    /** Further conditions on the message beside its type and side. */
    open fun matches(msg: Msg): Boolean = true

    /** The text of the bubble. */
    open fun content(msg: Msg): CharSequence = ""

    /**
     * The rows of viewholder/ that draw this binder's messages of their type: an [AbsMsgHolder]'s
     * layout stands in this row's bubble, another holder's layout is the whole row.
     */
    protected open val holders: List<CivilizationHolder<MsgWithUser>> = emptyList()

    private fun holderFor(msg: Msg) = holders.firstOrNull { it.getItemType() == msg.msgType.ordinal }

    override fun viewTypeOf(item: MsgWithUser): Int = holderFor(item.msg)?.getItemType() ?: viewType

    override fun createView(parent: ViewGroup, viewType: Int): View {
        val holder = holders.firstOrNull { it.getItemType() == viewType } ?: return super.createView(parent, viewType)
        val inflater = LayoutInflater.from(parent.context)
        if (holder !is AbsMsgHolder) return inflater.inflate(holder.getLayoutRes(), parent, false)
        return super.createView(parent, viewType).apply {
            findViewById<ViewGroup>(R.id.contentFrameLayout).run {
                removeAllViews()
                background = null
                setPadding(0, 0, 0, 0)
                inflater.inflate(holder.getLayoutRes(), this, true)
            }
        }
    }

    override fun accept(item: Any): Boolean {
        if (item !is MsgWithUser || item.msg.msgType != type) return false
        val sent = isSent(item.msg)
        return (side == ANY || (side == SENT) == sent) && matches(item.msg)
    }

    override fun bind(helper: ItemHelper, item: MsgWithUser) {
        context = helper.getContext()
        val msg = item.msg
        val holder = holderFor(msg)
        if (holder != null && holder !is AbsMsgHolder) return holder.bindItem(helper, item, null)
        val sent = isSent(msg)
        helper.getItemView().findViewById<LinearLayout>(R.id.ll_chat_row).gravity = if (sent) Gravity.END else Gravity.START
        val portrait = helper.findViewById<ImageView>(R.id.portraitImageView)
        portrait.visibility = if (sent) View.GONE else View.VISIBLE
        if (!sent) GlideUtilsKt.loadHeadImage(portrait, item.user?.avatarUrl)
        helper.findViewById<View>(R.id.ll_resend_msg).visibility =
            if (sent && msg.status == MsgStatus.FAIL) View.VISIBLE else View.GONE
        if (holder != null) return holder.bindItem(helper, item, null)
        helper.findViewById<TextView>(R.id.tv_chat_content).text = content(msg)
        bindExtra(helper, item)
    }

    /** Binds what the row shows beside the bubble text (a thumbnail, a button). */
    open fun bindExtra(helper: ItemHelper, item: MsgWithUser) {
        helper.findViewById<ImageView>(R.id.iv_thumbnail).visibility = View.GONE
    }

    protected fun showThumbnail(helper: ItemHelper, url: String?) {
        val thumbnail = helper.findViewById<ImageView>(R.id.iv_thumbnail)
        thumbnail.visibility = View.VISIBLE
        GlideUtilsKt.loadImage(thumbnail, url)
    }

    protected fun text(id: Int, vararg args: Any?): String =
        (context ?: fragment?.context)?.getString(id, *args) ?: ""

    companion object {
        const val ANY = 0
        const val SENT = 1
        const val RECEIVED = 2

        fun isSent(msg: Msg): Boolean = msg.senderUid == UserSession.getUid()
    }
}
