/*
 * Renders a received gift message row: the gift icon, its award count, a free-send label and a tip
 * line about whether the gift can still be claimed. initView and bindTip put the tip view in
 * opposite states: initView hides it and forces left-to-right layout on the container, while
 * bindTip shows it, picks its text from giftStatus and expiry time, and then reports an analytics
 * event. bindItem runs the base binding first and then fills the gift-specific views from
 * data.msg.giftInfo.
 */
package com.dorvarex.girgir.im.ui.chat.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import axis.ServiceHub
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.dpToPx
import com.dorvarex.girgir.framework.util.gone
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.setLayoutSize
import com.dorvarex.girgir.framework.util.visible
import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.profile.api.IUserService

/**
 * 礼物消息Holder
 */
class GiftHolder : AbsMsgHolder<MsgWithUser>() {
    override fun getLayoutRes(): Int = R.layout.im_row_received_gift

    override fun getMsgType(): Int = MsgType.GIFT.ordinal

    @SuppressLint("SetTextI18n")
    override fun initView(helper: ItemHelper, data: MsgWithUser) {
        helper.setGone(com.dorvarex.girgir.im.R.id.tv_gift_tip)
        // Forcing LTR keeps the children of ll_container in the same left-to-right order whatever
        // the locale's layout direction is.
        helper.getView<LinearLayout>(com.dorvarex.girgir.im.R.id.ll_container).layoutDirection = View.LAYOUT_DIRECTION_LTR
    }


    @SuppressLint("SetTextIsSelectable")
    override fun bindTip(helper: ItemHelper, data: MsgWithUser) {
        helper.setVisible(com.dorvarex.girgir.im.R.id.tv_gift_tip)
        val tvTip = helper.getView<TextView>(com.dorvarex.girgir.im.R.id.tv_gift_tip)
        tvTip.setTextIsSelectable(false)
        val giftInfo = data.msg.giftInfo
        // A missing giftInfo or status becomes 0, so it falls into the else branch and is judged
        // by expiry time.
        val giftStatus = giftInfo?.giftStatus ?: 0

        // Status 2 always shows the expired text, 1 clears and hides the tip, and 4 hides it
        // without touching its text. Every other value, including 0 and 100, compares expireTime
        // with the current time from IUserService.
        when (giftStatus) {
            2 -> {
                tvTip.text = ResourceUtil.getAppContext()
                        .getString(R.string.im_expired_gift, AppConfigV2.getString2(AppConfigKey.IM_GIFT_CAN_RECIEVE_TIME_STR))
                tvTip.visibility = View.VISIBLE
            }
            1 -> {
                tvTip.text = ""
                tvTip.visibility = View.GONE
            }
            4 -> {
                tvTip.visibility = View.GONE
            }
            else -> {
                // A missing expireTime becomes 0, which is below any positive current time, so it
                // shows as expired; for example, expireTime 1000 against a current time of 2000
                // takes the expired text.
                val expireTime = giftInfo?.expireTime ?: 0L
                if (expireTime < ServiceHub.getService(IUserService::class.java)!!.getNowTime()) {
                    tvTip.text = ResourceUtil.getAppContext().getString(
                            R.string.im_expired_gift, AppConfigV2.getString2(AppConfigKey.IM_GIFT_CAN_RECIEVE_TIME_STR))
                    tvTip.visibility = View.VISIBLE
                } else {
                    tvTip.visibility = View.VISIBLE
                    tvTip.text = ResourceUtil.getAppContext().getString(R.string.im_effective_gift, AppConfigV2.getString2(AppConfigKey.IM_GIFT_CAN_RECIEVE_TIME_STR))
                }
            }
        }
        // The last argument is the status plus one, so status 2 reports "3". Because gender is
        // converted with toString, a null user sends the string "null".
        ServiceHub.getService(IHiido::class.java)?.sendEvent("20603", "0014", data.user?.gender.toString(), (giftStatus + 1).toString())
    }

    @SuppressLint("SetTextI18n")
    override fun bindItem(helper: ItemHelper, data: MsgWithUser, payloads: List<Any>?) {
        super.bindItem(helper, data, payloads)
        // Without giftInfo, only the base binding runs.
        val giftInfo = data.msg.giftInfo ?: return


        // The icon view is a 90dp square when autoAward is true and 56dp otherwise. The Glide
        // request below always asks for 56dp, whatever size the view has.
        helper.getView<View>(com.dorvarex.girgir.im.R.id.iv_gift_icon).setLayoutSize(
                ScreenUtils.dip2px(if (giftInfo.autoAward.isTrue()) 90 else 56),
                ScreenUtils.dip2px(if (giftInfo.autoAward.isTrue()) 90 else 56))
        helper.setImage(com.dorvarex.girgir.im.R.id.iv_gift_icon) {
            GlideUtilsKt.loadImage(this, giftInfo.icon, 56.dpToPx(), 56.dpToPx())
        }

        helper.setText(com.dorvarex.girgir.im.R.id.tv_gift_num, giftInfo.awardNum.toString())

        //freeSend类型的礼物，显示提示
        (helper.getView<TextView>(com.dorvarex.girgir.im.R.id.tv_free_send))?.apply {
            // Only status 100 shows the free-send label; every other status hides it.
            if (giftInfo.giftStatus == 100) {
                this.visible()
            } else {
                this.gone()
            }
        }
    }


}
