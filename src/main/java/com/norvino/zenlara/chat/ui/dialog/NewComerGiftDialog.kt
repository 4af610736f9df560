/*
 * Shows a newcomer gift popup built from a pushed award payload. setData stores the gift and fills
 * the name, icon, content and button text. The confirm button reports that gift as selected for
 * the current user and then closes. It looks up the user's nickname and avatar in the group chat
 * member cache and sends them, with the gift id, as a RoleGiftEvent through SlyBridge. No event
 * goes out unless setData ran first, since gift stays null until then.
 */
package com.norvino.zenlara.chat.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.duowan.voice.family.protocol.svc.FamilySvcAggregation
import com.duowan.voice.family.protocol.svc.FamilySvcPush
import com.norvino.zenlara.R
import com.norvino.zenlara.chat.CurGroupChatDataCachePool
import com.norvino.zenlara.util.AvatarLoader
import event.RoleGiftEvent
import tv.athena.core.sly.SlyBridge
import tv.athena.util.common.SizeUtils

class NewComerGiftDialog(
    context: Context,
    var type: Int = 0,
    themeResId: Int = R.style.groupchat_dialog_bottom_full
):Dialog(context, themeResId) {
    /**
     * Null until setData runs; while it is null, confirm only dismisses.
     */
    private var gift: FamilySvcPush.Gift? = null

    private val tvConfirm: TextView
    private val tvGiftName: TextView
    private val ivGift: ImageView
    private val tvContent: TextView

    init {
        setContentView(R.layout.groupchat_dialog_new_comer_gift)
        setCanceledOnTouchOutside(true)
        tvConfirm = findViewById(R.id.tvConfirm)
        tvConfirm.setOnClickListener {
            val curUid = CurGroupChatDataCachePool.currentUid
            // With no current uid nothing is dispatched, but the dialog still closes below.
            if (curUid != null) {
                // the last member whose uid matches the current user wins
                var userInfo: FamilySvcAggregation.BizUserInfo? = null
                CurGroupChatDataCachePool.getUsers().forEach { member ->
                    if (member.userInfo.uid == curUid) {
                        userInfo = member.userInfo
                    }
                }
                // If the uid is not found among the cached members, nickname and headImg are sent
                // as empty strings.
                gift?.let { it ->
                    SlyBridge.dispatch(
                        RoleGiftEvent(
                            uid = curUid,
                            nickName = userInfo?.nickname ?: "",
                            headImg = userInfo?.logoUrl ?: "",
                            isSelect = true,
                            giftId = it.id
                        )
                    )
                }
            }
            dismiss()
        }
        tvGiftName = findViewById(R.id.tvGiftName)
        ivGift = findViewById(R.id.ivGift)
        tvContent = findViewById(R.id.tvContent)
    }

    fun setData(data: FamilySvcPush.NewcomerFirstSpeakAwardPopup) {
        gift = data.gift
        tvConfirm.text = data.buttonText
        tvGiftName.text = data.gift.name
        // The icon is requested at 89 by 98 dp, converted to pixels for the current screen
        // density.
        AvatarLoader.load(data.gift.icon, ivGift, SizeUtils.dp2px(89f), SizeUtils.dp2px(98f))
        tvContent.text = data.content


    }
}
