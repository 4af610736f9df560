/*
 * Main-thread action that interprets a gift send response. A response counts as success only when
 * code is 1 and data is non-null. In that case it shows a toast when autoBuy is true and
 * data.status is 0, then delivers data to sendResultCallback. Every other response goes to
 * handleSendGiftFailStatic with the response code and msg.
 */
package com.dorvarex.girgir.revenue.gift

import android.content.Context
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.revenue.R
import com.lorranex.turnover.gift.bean.GiftInfo
import ProtocolTypes.ApiResponse
import consume.GiftSendResult

internal class SendGiftSuccessAction(
        private val result: ApiResponse<GiftSendResult>,
        private val sendResultCallback: IDataCallback<GiftSendResult>?,
        private val service: GiftUIService,
        private val toUser: GirgirUser.UserInfo?,
        private val showGiftDialogCallback: Runnable?,
        private val channelId: Int,
        private val giftInfo: GiftInfo,
        private val autoBuy: Boolean?,
        private val context: Context
) : () -> Unit {

    override fun invoke() {
        if (result.code == 1 && result.data != null) {
            // A null autoBuy is treated as false, so no toast is shown.
            if (result.data.status == 0 && (autoBuy ?: false)) {
                ToastUtils.showShortToast(context.getString(R.string.revenue_room_toast_songli1))
            }
            sendResultCallback?.onDataLoaded(result.data)
        } else {
            // For example, a code of 1 with null data still lands here, passing 1 as the failure
            // code.
            service.handleSendGiftFailStatic(
                    result.code,
                    result.msg,
                    toUser,
                    showGiftDialogCallback,
                    channelId,
                    sendResultCallback,
                    giftInfo)
        }
    }
}
