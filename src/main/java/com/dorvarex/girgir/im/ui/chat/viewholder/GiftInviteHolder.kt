/*
 * Renders a gift-invite row showing the invited gift's icon, count and diamond price, together
 * with a send button. initView hides that button and sets the female title text, while bindTip
 * shows it with the male title. A tap on send first goes through ChatBusinessViewModel's follow
 * check when the context is a FragmentActivity. sendGift then passes the converted gift to
 * IGiftUIService, and on result code 0 it stores a local gift message addressed to the same user.
 */
package com.dorvarex.girgir.im.ui.chat.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import axis.ServiceHub
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.TypefaceCache
import com.dorvarex.girgir.framework.util.dpToPx
import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.IMGiftInfo
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.ui.chat.ChatBusinessViewModel
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService

/**
 * 发送礼物通知消息Holder
 */
class GiftInviteHolder : AbsMsgHolder<MsgWithUser>() {

    override fun initView(helper: ItemHelper, data: MsgWithUser) {
        helper.setGone(R.id.tv_gift_invite_send)
        helper.setText(R.id.tv_gift_invite, ResourceUtil.getString(R.string.im_gift_invite_title_female))
    }

    override fun bindTip(helper: ItemHelper, data: MsgWithUser) {
        helper.setVisible(R.id.tv_gift_invite_send)
        helper.setText(R.id.tv_gift_invite, ResourceUtil.getString(R.string.im_gift_invite_title_male))
    }

    override fun getLayoutRes(): Int = R.layout.im_row_send_gift_invite

    override fun getMsgType(): Int = MsgType.GIFT_INVITE.ordinal

    @SuppressLint("SetTextI18n")
    override fun bindItem(helper: ItemHelper, data: MsgWithUser, payloads: List<Any>?) {
        super.bindItem(helper, data, payloads)

        // Without invite info or an inviteGift, only the base binding runs and no click listener
        // is attached here.
        val inviteGift = data.msg.giftInviteInfo?.inviteGift ?: return

        // The count gets an "x" prefix, so an awardNum of 3 shows as "x3".
        helper.setText(R.id.tv_gift_invite_num, "x${inviteGift.awardNum}")
        helper.getView<TextView>(R.id.tv_gift_invite_num)?.run {
            typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
        }

        // The price is followed by the literal 钻 suffix, so a price of 520 shows as "520钻".
        helper.setText(R.id.tv_gift_invite_diamond, "${inviteGift.price}钻")

        helper.setImage(R.id.iv_gift_invite) {
            GlideUtilsKt.loadImage(this, inviteGift.icon, 62.dpToPx(), 62.dpToPx())
        }

        // The listener is set again on each bind, so a tap always uses the gift and data from the
        // latest binding.
        helper.getView<TextView>(R.id.tv_gift_invite_send).setOnClickListener { view ->
            onSendClick(helper,GiftInviteHolder@ this, inviteGift, data, view)
        }
    }

    /**
     * 点击 送一个
     */
    private fun onSendClick(helper: ItemHelper, holder: GiftInviteHolder, inviteGift: IMGiftInfo, data: MsgWithUser,view : View) {
        // Activity contexts take the ViewModel scoped to that activity and call sendGift from
        // inside the follow-check callback. Any other context sends right away, without the check.
        if(helper.getContext() is FragmentActivity){
            val tempVM = ViewModelProvider(helper.getContext() as FragmentActivity).get(ChatBusinessViewModel::class.java)
            tempVM.checkFollowBeforeAction(helper.getContext(),true){
                holder.sendGift(inviteGift, helper, data)
            }
        }else{
            holder.sendGift(inviteGift, helper, data)
        }
    }

    fun sendGift(inviteGift: IMGiftInfo?, helper: ItemHelper, data: MsgWithUser) {
        if (inviteGift == null) {
            return
        }
        // If convertToGiftInfo returns null, nothing is sent and no analytics event is logged.
        inviteGift.convertToGiftInfo()?.apply {
            ServiceHub.getService(IGiftUIService::class.java)?.sendIMGift(helper.getContext(),
                data.user?.covertToUserInfo(), this, inviteGift.awardNum,
                false, true) { _, _, _, _, resultCode ->
                //打赏成功后，记录一条消息
                if (resultCode == 0) {
                    // The stored message is built from the user's uid and carries the same
                    // IMGiftInfo object, so it is recorded as a gift message in this conversation.
                    val msg = Msg(data.user!!.uid)
                    msg.giftInfo = inviteGift
                    IMDataRepository.sendMsg(msg)
                }
            }
            // The event fires as soon as the send request is issued, before the result callback
            // has reported.
            ServiceHub.getService(IHiido::class.java)?.sendEvent("52005", "0002")
        }
    }
}
