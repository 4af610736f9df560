/*
 * Handles the result of sending a gift from the chat's gift panel. On success it builds a local
 * gift message for the chat partner, dispatches it as a send event, refreshes the chat and updates
 * chat income. A non-zero or null error code is ignored without feedback.
 */
package com.dorvarex.girgir.im.ui.chat

import app.axis.AxisServices
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.IMGiftInfo
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.util.GuardUtil
import com.dorvarex.girgir.revenue.api.gift.IRevenueConfigService
import com.lorranex.turnover.gift.bean.GiftInfo
import feature.isSwitchOn

class ShowGiftCallback(val targetTabIndex: Int?, val fragment: ChatFragment) : (GirgirUser.UserInfo?, GiftInfo?, Int?, Boolean?, Int?) -> Unit {
    override fun invoke(
        uInfo: GirgirUser.UserInfo?,
        giftInfo: GiftInfo?,
        giftReciveNumber: Int?,
        isAutoBuy: Boolean?,
        errorCode: Int?
    ) {
        if (errorCode == 0) {
            // The extra analytics event is sent only when the panel was opened on tab index 2. It
            // carries the feature switch state, the target uid, and the guard type and level.
            if (targetTabIndex == 2) {
                AxisServices.getService(IHiido::class.java)?.sendEvent(
                    "516013", "0017",
                    if (isSwitchOn()) "1" else "2", fragment.viewModel?.targetUid.toString(),
                    GuardUtil.getGuardType(), GuardUtil.getGuardLevel()
                )
            }
            // A missing view model or uid gives target 0L. A null receive number becomes 0, and a
            // null auto-buy flag counts as false.
            val msg = Msg(fragment.viewModel?.targetUid ?: 0L)
            msg.also {
                it.giftInfo = IMGiftInfo().covertFromGiftInfo(giftInfo)
                it.giftInfo?.isAutoAward = false
                it.giftInfo?.isAutoBuy = isAutoBuy == true
                it.giftInfo?.awardNum = giftReciveNumber ?: 0
            }
            fragment.viewModel?.dispatchSendEvent(msg)
            fragment.viewModel?.dispatchRefreshEvent()
            fragment.viewModel?.receiveImChatIncome()
            if (AxisServices.getService(IRevenueConfigService::class.java)?.isAdvancedConfessionGift(giftInfo?.type).isTrue()) {
                ToastUtils.showToastRes(R.string.advanced_love_gift_send_tip)
            }
        }
    }
}
