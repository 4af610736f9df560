/*
 * Reads the room sid, the anchor uid and the gift channel from the intent, and builds a user that
 * holds only the anchor uid. A GiftBarDialog opens on tab index 2 with the guard tab shown. Its
 * send callback passes the gift, receiver and count to IGiftUIService.sendGift with this activity
 * as context.
 */
package com.dorvarex.girgir.revenue.gift.guard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.axis.ServiceHub
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.revenue.gift.giftbar.GiftBarDialog
import com.girgir.proto.nano.GirgirUser

/** The guard page of an anchor: the gift bar opened on its guard tab; a guard gift is sent to the anchor. */
class GuardActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sid = intent.getLongExtra(KEY_SID, 0L)
        val anchorUid = intent.getLongExtra(KEY_ANCHOR_UID, 0L)
        // A missing extra gives channel 1; a missing sid or anchor uid gives 0.
        val giftChannelId = intent.getIntExtra(KEY_GIFT_CHANNEL_ID, 1)
        val anchor = GirgirUser.UserInfo().apply { uid = anchorUid }
        val dialog = GiftBarDialog()
        // The callback ignores its last two arguments. If IGiftUIService cannot be found, nothing
        // is sent.
        dialog.configure(anchor, giftChannelId, sid, anchorUid,
            clickSendCallback = { toUser, gift, count, _, _ ->
                ServiceHub.getService(IGiftUIService::class.java)
                    ?.sendGift(this, giftChannelId, gift, toUser, count, sid)
            },
            showGuardGiftTab = true,
            targetTabIndex = 2
        )
        dialog.show(this)
    }

    companion object {
        private const val KEY_SID = "sid"
        private const val KEY_ANCHOR_UID = "anchorUid"
        private const val KEY_GIFT_CHANNEL_ID = "giftChannelId"

        fun start(activity: Activity, sid: Long, anchorUid: Long, giftChannelId: Int,
                  guardUid: Long, targetUid: Long, guardType: Int) {
            // The extras written here are the ones onCreate reads back.
            activity.startActivity(Intent(activity, GuardActivity::class.java)
                .putExtra(KEY_SID, sid)
                .putExtra(KEY_ANCHOR_UID, anchorUid)
                .putExtra(KEY_GIFT_CHANNEL_ID, giftChannelId))
        }
    }
}
