/*
 * Binds a chat message into a list row. It fills in the sender name, message text, avatar with
 * frame, VIP label, growth level, guard badge and medal, mostly from the message's `mInfoMap`. It
 * also wires taps on the avatar and name to open a user card, and long presses on another user's
 * name or message to open a copy/report menu. The card listeners are set through chaining setters
 * and are read only when a tap happens, so they can be set before or after `bind`. The `itemType`
 * given at construction decides whether the text is replaced by a fixed string and whether the
 * growth level is shown. Subclasses call `bind` first and then adjust the row.
 */
package com.dorvarex.girgir.publicscreen.ui.viewholder

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dorvarex.girgir.ModuleBase
import com.dorvarex.girgir.commonresource.bean.AvatarStatus
import com.dorvarex.girgir.components.publicscreen.RoomPublicScreenComponent
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.MedalContainerLayout
import com.dorvarex.girgir.framework.widget.dialog.ChatLongClickMenu
import com.dorvarex.girgir.orderreview.IOrderPunish
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.publicscreen.ui.PublicScreenView
import com.duowan.voice.room.chat.view.viewholder.MessageTextView
import com.jxinsurance.tcqianshou.R

import tv.athena.auth.api.AuthManager
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import tv.athena.live.api.chatroom.ChatExtendInfo
import tv.athena.util.AppContextUtil
import tv.athena.util.common.SizeUtils

/**
 * @description 基本消息
 */
open class ExampleViewHolder(itemView: View, private val itemType: Int) : RecyclerView.ViewHolder(itemView) {

    /**
     * When both this and `callback` are set, this one wins for opening the user card.
     */
    private var showCardListener: RoomPublicScreenComponent.Companion.LinkActions? = null
    private var callback: PublicScreenView.Callback? = null
    /**
     * These views are looked up once, at construction. They are assigned to non-null types, so any
     * layout used with this holder must contain each of these ids.
     */
    val messageView: MessageTextView = itemView.findViewById(R.id.tv_message)
    private val messageContainer: View = itemView.findViewById(R.id.message_container)
    private val avatarView: AvatarView = itemView.findViewById(R.id.iv_user_header)
    private val vipLabel: ImageView = itemView.findViewById(R.id.iv_vip_label)
    private val nickNameView: TextView = itemView.findViewById(R.id.tv_nick_name)
    private val colonView: TextView = itemView.findViewById(R.id.mao_hao)

    fun setShowCardListener(showCardListener: RoomPublicScreenComponent.Companion.LinkActions?): ExampleViewHolder {
        this.showCardListener = showCardListener
        return this
    }

    open fun setCallback(callback: PublicScreenView.Callback?): ExampleViewHolder {
        this.callback = callback
        return this
    }


    /**
     * Tags the item view with the chat and makes the name and colon visible again on every call.
     * With a null chat, only this happens, and the rest of the row keeps whatever an earlier bind
     * set.
     */
    fun bind(chat: ChatExtendInfo?) {
        itemView.tag = chat
        nickNameView.visibility = View.VISIBLE
        colonView.visibility = View.VISIBLE
        chat?.let {
            val senderNickName = chat.mSenderNickName
            // If the sender nickname is empty, the NICK_NAME entry in the info map is shown
            // instead.
            nickNameView.text = if (TextUtils.isEmpty(senderNickName))
                chat.mInfoMap[ChatInfoKeys.NICK_NAME]
            else
                senderNickName

            // this item type shows a fixed text instead of the chat message
            if (itemType == -1000) {
                messageView.text = ResourceUtil.getString(R.string.ppd_500407)
            } else {
                messageView.text = chat.message
            }
            // A REAL_UID entry overrides `chat.uid` for the tap handlers and the own-avatar check.
            // If that entry's value is null, uid becomes 0, which makes the taps do nothing.
            var uid = chat.uid
            if (chat.mInfoMap.containsKey(ChatInfoKeys.REAL_UID)) {
                val realUId = chat.mInfoMap[ChatInfoKeys.REAL_UID]
                uid = realUId?.toLong() ?: 0L
            }
            setUidClickListener(avatarView, uid)
            setUidClickListener(nickNameView, uid)
            setLongClickListener(nickNameView, chat)
            setLongClickListener(messageView, chat)
            // The text colour and background are set on every bind, so the row keeps no styling
            // from an earlier bind.
            messageView.setTextColor(Color.parseColor("#ffffff"))
            messageContainer.setBackgroundResource(R.drawable.bg_chat_msg)

            var avatarUrl = chat.mInfoMap[ChatInfoKeys.AVATAR_URL]
            // An empty avatar URL is passed to the avatar view as null rather than as an empty
            // string.
            if (TextUtils.isEmpty(avatarUrl)) {
                avatarUrl = null
            }
            val vipLabelUrl = chat.mInfoMap[ChatInfoKeys.VIP_LABEL]
            // Without a VIP label, the label is hidden and the name and colon use the normal
            // colour. With one, the label image loads and both use the VIP colour.
            if (TextUtils.isEmpty(vipLabelUrl)) {
                vipLabel.visibility = View.GONE
                val currentNamesNormalColor = ContextCompat.getColor(AppContextUtil.getAppContext(), R.color.current_names_color)
                nickNameView.setTextColor(currentNamesNormalColor)
                colonView.setTextColor(currentNamesNormalColor)
            } else {
                GlideUtils.loadImage(vipLabel, vipLabelUrl)
                vipLabel.visibility = View.VISIBLE
                val currentNamesVipColor = ContextCompat.getColor(AppContextUtil.getAppContext(), R.color.current_names_vip_color)
                nickNameView.setTextColor(currentNamesVipColor)
                colonView.setTextColor(currentNamesVipColor)
            }
            val frameUrl = chat.mInfoMap[ChatInfoKeys.AVATAR_FRAME]
            avatarView.updateAvatarAndFrameUrl(avatarUrl, frameUrl)
            // For the current user's own message, the avatar check state follows their avatar
            // review status. Other users' avatars are always shown as passed.
            if (AuthManager.getUid() == uid) {
                val checkStatus = getCheckStatus()
                avatarView.updateHeaderCheckState(checkStatus == AvatarStatus.passedStatus())
            } else {
                avatarView.updateHeaderCheckState(true)
            }
            bindGrowthLevel(itemView, chat)
            bindGuard(itemView, chat)
            bindMedal(itemView, chat)
        }
    }

    /**
     * The medal container is optional in the layout. When it exists, it shows one medal built from
     * the MEDAL string, or it is hidden if that string is null or empty.
     */
    private fun bindMedal(view: View, chat: ChatExtendInfo) {
        val medalContent = chat.mInfoMap[ChatInfoKeys.MEDAL]
        val medalContainer = view.findViewById<MedalContainerLayout>(R.id.medal_container)
        medalContainer?.let {
            val visibility = if (medalContent.isNullOrEmpty()) {
                View.GONE
            } else {
                val medalList = mutableListOf<MedalContainerLayout.DataItem>()
                medalList.add(
                    MedalContainerLayout.DataItem(
                        url = medalContent
                    )
                )
                medalContainer.addMedal(medalList)
                View.VISIBLE
            }
            medalContainer.visibility = visibility
        }
    }

    /**
     * The guard layout is optional. When it exists, it shows the GUARD_ME image, or it is hidden
     * if that value is null or empty.
     */
    private fun bindGuard(view: View, chat: ChatExtendInfo) {
        val guardianImg = chat.mInfoMap[ChatInfoKeys.GUARD_ME]
        val guardianLayout = view.findViewById<LinearLayout>(R.id.ll_guard_me)
        guardianLayout?.let {
            val visibility = if (guardianImg.isNullOrEmpty()) {
                View.GONE
            } else {
                val guardianMe = guardianLayout.findViewById<ImageView>(R.id.iv_guard_me)
                GlideUtils.loadImage(guardianMe, guardianImg)
                View.VISIBLE
            }
            guardianLayout.visibility = visibility
        }
    }

    private fun bindGrowthLevel(view: View, chat: ChatExtendInfo) {
        val pgLayout = view.findViewById<View>(R.id.public_screen_pay_growth_level_wrapper)
        // Growth level is shown only for TYPE_CHAT, type 11, TYPE_EMOTION and -1000. For every
        // other type, the wrapper is hidden.
        if (itemType != ChatType.TYPE_CHAT && itemType != 11
            && itemType != ChatType.TYPE_EMOTION && itemType != -1000) {
            pgLayout?.visibility = View.GONE
            return
        }
        val pgLevel = chat.mInfoMap[ChatInfoKeys.PAY_GROWTH_LEVEL]
        val pgLevelLogo = chat.mInfoMap[ChatInfoKeys.PAY_GROWTH_LOGO]

        val pgLevelText = pgLayout?.findViewById<TextView>(R.id.public_screen_pay_growth_level)
        val pgLevelLogoImg = pgLayout?.findViewById<ImageView>(R.id.public_screen_pay_growth_logo)

        // Both children start hidden, and the logo takes priority over the text. For example,
        // PAY_GROWTH_LEVEL "5" with no logo shows "Lv5". With neither value, the wrapper is
        // visible but empty.
        pgLevelLogoImg?.visibility = View.GONE
        pgLevelText?.visibility = View.GONE
        pgLayout?.visibility = View.VISIBLE
        if(!TextUtils.isEmpty(pgLevelLogo)){
            pgLevelText?.visibility = View.GONE
            pgLevelLogoImg?.visibility = View.VISIBLE
            GlideUtils.loadImage(pgLevelLogoImg, pgLevelLogo)
        }else{
            if(TextUtils.isEmpty(pgLevel)) {
                pgLevelText?.visibility = View.GONE
                return
            }
            pgLevelLogoImg?.visibility = View.GONE
            pgLevelText?.visibility = View.VISIBLE
            pgLevelText?.text = "Lv$pgLevel"
        }
    }

    /**
     * The uid is captured at bind time, but the listeners are read at click time. A uid of 0 or
     * below does nothing, and any throwable during the click is logged instead of propagating.
     */
    private fun setUidClickListener(view: View, uid: Long) {
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    if (uid > 0) {
                        Logger.info("ExampleViewHolder", "onClick uid = $uid")
                        val linkActions: RoomPublicScreenComponent.Companion.LinkActions? = showCardListener
                        val clickCallback: PublicScreenView.Callback? = callback
                        linkActions?.let {
                            linkActions.showUserCard(uid, 2)
                        } ?: run {
                            clickCallback?.setShowCardDialog(uid, 2)
                        }
                    }
                } catch (t: Throwable) {
                    Logger.info("ExampleViewHolder", "error e= $t")
                }
            }

        })
    }

    /**
     * Long presses on your own message only log. The check compares against `chat.uid`, not the
     * REAL_UID override. The listener returns true, so it always consumes the long press.
     */
    private fun setLongClickListener(view: View, chat: ChatExtendInfo) {
        view.setOnLongClickListener {
            if(chat.uid == AuthManager.getUid()){
                Logger.info("ExampleViewHolder", "setOnLongClickListener selfClick")
            }else{
                val chatLongClickMenu = ChatLongClickMenu(view.context, true, object : ChatLongClickMenu.IClickCallBack {
                    override fun onCopy() {
                        // Copies the raw `chat.message` as plain text. This is not the shown text,
                        // which may differ for the fixed-text type.
                        val clipboard = view.context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("Message", chat.message)
                        clipboard.setPrimaryClip(clip)
                    }
                    override fun onDelete() {
                    }
                    override fun onReport() {
                        // Reporting runs only if an IOrderPunish service is registered. It passes
                        // the sender uid, the current top sid and the message timestamp.
                        Axis.getService(IOrderPunish::class.java)?.let {
                            it.reportUser(chat.uid, 8, null, ModuleBase.topSid(), chat.timestamp)
                        }
                    }
                }, true)
                chatLongClickMenu.contentView.layoutDirection = View.LAYOUT_DIRECTION_LTR
                // The menu must be measured before its size is read. It is then centred
                // horizontally and placed above the view, with a 4dp gap. For example, a
                // 200px-wide view and a 120px-wide menu give xoff 40. A 30px-high view, a 50px
                // menu and 4dp at 12px give yoff -92.
                chatLongClickMenu.showMeasure()
                val xoff = (view.width - chatLongClickMenu.contentView.measuredWidth) / 2
                val yoff = -(view.height + chatLongClickMenu.contentView.measuredHeight +
                        SizeUtils.dp2px(4F))
                chatLongClickMenu.showAsDropDown(view, xoff, yoff, Gravity.CENTER)
            }
            true
        }
    }

    /**
     * Returns the current user's avatarStatus through a non-local return. It returns 0 when the
     * user service or user info is missing, and the passed status if a throwable is caught.
     */
    private fun getCheckStatus(): Int {
        return try {
            val userService = Axis.getService(IUserService::class.java)
            userService?.run {
                getCurrentUserInfo()?.let {
                    return it.avatarStatus
                }
            }
            0
        } catch (t: Throwable) {
            Logger.info("ExampleViewHolder", "getCheckStatus error = $t")
            AvatarStatus.passedStatus()
        }
    }


    companion object {
        /**
         * Inflates the generic row layout, with the caller choosing the item type.
         */
        fun create(context: Context?, type: Int): ExampleViewHolder {
            val view = View.inflate(context, R.layout.view_lay_, null)
            return ExampleViewHolder(view, type)
        }
    }
}
