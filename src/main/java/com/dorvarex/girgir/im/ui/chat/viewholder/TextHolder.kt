/*
 * Binds a text chat message row: it puts the message text into the content view, stores that text
 * as a tag on the row, limits the text width and styles the bubble. bindItem runs the base binding
 * first, then an optional config-gated reset of link handling, then fills the text and the status.
 * bindSender and bindReceiver both hand off to setupChatBubble. That method picks a bubble address
 * for the sender, stamps it on the view's tag and applies a default background at once. It swaps
 * in the loaded bubble later only if the tag still matches, so a recycled row does not pick up
 * another message's bubble.
 */
package com.dorvarex.girgir.im.ui.chat.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import auth.UserSession
import axis.AxisService
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.ConfigSwitch
import com.dorvarex.girgir.framework.util.ResourceUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.util.ChatBubbleCache
import com.dorvarex.girgir.profile.api.IUserService
import log.LogUtil

class TextHolder : AbsMsgHolder<MsgWithUser>() {

    /**
     * Any Throwable from the config-gated block is swallowed, so the text and status below are
     * still bound even if the config lookup or view access fails.
     */
    override  fun bindItem(item: ItemHelper, data: MsgWithUser, list: List<Any>?) {
        super.bindItem(item, data, list)

        try {
            val textInfo = data.msg.getTextInfo()
            LogUtil.i("TextHolder", textInfo?.content.toString())
            if (ConfigSwitch.isEnabled()) {
                // Link handling is reset only when the switch is on and the COMMON_CONFIG string
                // contains the substring linksClickable. The text is cleared here and filled again
                // right after the try block.
                if (AppConfigV2.getString2(AppConfigKey.COMMON_CONFIG).contains("linksClickable")) {
                    val view = item.findViewById<View>(R.id.tv_chat_content) as? TextView
                    view?.movementMethod = null
                    item.setText(R.id.tv_chat_content, "")
                    item.withView(R.id.tv_chat_content) { tv: TextView ->
                        tv.setLinksClickable(false)
                    }
                }
            }
        } catch (e: Throwable) {
            // do nothing
        }

        item.setText(R.id.tv_chat_content, data.msg.getTextInfo()?.content)
        // The same content is kept as a tag on the row view under id_text_sample, so code holding
        // only the view can read the message text.
        item.itemView.setTag(R.id.id_text_sample, data.msg.getTextInfo()?.content)
        item.findViewById<TextView>(R.id.tv_chat_content).setTextIsSelectable(false)
        bindStatus(item, data.msg)
        val view = item.findViewById<TextView>(R.id.tv_chat_content)
        // The max width is the screen width minus 54dp on each side. At 1080 px wide and density 3
        // that gives 1080 - 162 * 2 = 756 px.
        view.setMaxWidth(ScreenUtils.getWidth() - ScreenUtils.dip2px(54) * 2)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.im_row_send_text
    }

    override fun getMsgType(): Int {
        // The type id is the enum ordinal, so reordering MsgType changes which messages this
        // holder is matched with.
        return MsgType.TEXT.ordinal
    }

    override fun bindSender(item: ItemHelper, data: MsgWithUser) {
        setupChatBubble("setSenderAction", item.findViewById<TextView>(R.id.tv_chat_content), true, item, data)
    }

    override fun bindReceiver(item: ItemHelper, data: MsgWithUser) {
        setupChatBubble("setReceiverAction", item.findViewById<TextView>(R.id.tv_chat_content), false, item, data)
    }

    fun setupChatBubble(tag: String, view: TextView, isSender: Boolean, helper: ItemHelper, data: MsgWithUser) {
        val msg = data.msg ?: return

        val selfUid = UserSession.getCurrentUid()

        var chatBubble = ""
        // If the sender is neither the current user nor data.user, no branch matches, chatBubble
        // stays empty and the row gets the default styling.
        when {
            msg.senderUid == selfUid -> {
                val userService = AxisService.get(IUserService::class.java)
                val selfChatBubble = userService?.getCurrentUserInfo()?.chatBubbles
                // 特权气泡
                val vipPrivilegeBubble = userService?.getPrivilegeBubble(msg.senderUid)
                LogUtil.i("setupChatBubble", "privilegeBubble = $vipPrivilegeBubble")
                // A non-empty privilege bubble wins. Otherwise the effectUrl of the first of the
                // user's own bubbles is used, or empty when that list is null or empty.
                chatBubble = if (TextUtils.isEmpty(vipPrivilegeBubble)) {
                    selfChatBubble?.getOrNull(0)?.effectUrl ?: ""
                } else {
                    vipPrivilegeBubble ?: ""
                }

            }
            msg.senderUid == data.user?.uid -> {
                // The other party follows the same rule: a non-empty privilegeBubble is preferred,
                // then chatBubble, then empty.
                chatBubble = if (TextUtils.isEmpty(data.user?.privilegeBubble)) {
                    data.user?.chatBubble ?: ""
                } else {
                    data.user?.privilegeBubble ?: ""
                }

            }
        }


        // The dark text colour is applied at once. The bubble replaces the default background only
        // when ChatBubbleCache delivers a non-null drawable and the view still shows this bubble.
        view.tag = chatBubble
        if (chatBubble.isNotEmpty()) {
            view.setTextColor(ResourceUtils.getColor(R.color.text_21_ff1d1d1d))
            // The plain send or receive background shows while the bubble loads, and it stays if
            // the loader yields null.
            view.background = ResourceUtils.getDrawable(if (msg.senderUid == selfUid) R.drawable.im_row_bg_send else R.drawable.im_row_bg_received)
            ChatBubbleCache.load(chatBubble) { drawable ->
                drawable?.run {
                    if (view.tag == chatBubble) view.background = drawable
                }
            }
        } else {
            if (msg.senderUid == UserSession.getCurrentUid()) {
                view.setTextColor(ResourceUtils.getColor(R.color.im_bg_row_send_text))
                view.background = ResourceUtils.getDrawable(R.drawable.im_row_bg_send)
            } else {
                view.setTextColor(ResourceUtils.getColor(R.color.text_21_ff1d1d1d))
                view.background = ResourceUtils.getDrawable(R.drawable.im_row_bg_received)
            }
        }
        LogUtil.i(tag, "chat bubble = $chatBubble")
    }

}
