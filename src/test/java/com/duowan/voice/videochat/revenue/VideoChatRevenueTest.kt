package com.duowan.voice.videochat.revenue

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.packed
import com.dorvarex.girgir.revenue.gift.giftbar.GiftBarDialog
import com.dorvarex.girgir.revenue.pay.wallet.dialogs.WalletDialog
import com.dorvarex.girgir.waitFor
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.VideoChatCallSetup
import com.duowan.voice.videochat.VideoChatActivity
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.ChatParams
import com.duowan.voice.videochat.facemask.FaceMaskComponent
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.lorranex.turnover.proto.nano.TurnoverProto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A connected 1v1 call's revenue: the payer's balance, the gift button that sends to the other
 * side on the call's gift channel, the balance-running-out pushes and the face mask of a masked call.
 */
@RunWith(RobolectricTestRunner::class)
class VideoChatRevenueTest {

    @get:Rule
    val call = VideoChatCallSetup()
    private val server get() = call.server

    /** A man's video call (playType) to 42 (gender), placed and accepted: the link is LIVING. */
    private fun connectedCall(playType: Int = 0, targetGender: Int = 0): VideoChatActivity {
        server.answer("girgirUser", "getUserInfos", GirgirUser.GetUserInfosResp::class.java,
            """{"code": 0, "userInfos": [{"uid": 42, "nickName": "Ann", "gender": $targetGender}]}""")
        server.answer("girgirLivePlay", "queryOne2oneUserAccountBalanceInfo", GirgirLiveplay.QueryOne2oneUserAccountBalanceResp::class.java,
            """{"code": 0, "accountBalance": 500}""")
        return call.connectedCall(ChatParams(true, 42L, 0L, BusinessType.VIDEO_1V1, playType = playType))
    }

    @Test
    fun aConnectedCallShowsTheBalanceAndItsGiftButtonSendsToTheOtherSide() {
        val list = """[{"propsId": 20, "visible": "true", "version": 1}, {"propsId": 21, "visible": "true", "version": 1}]"""
        val details = """[{"propsId": 20, "name": "Rose", "type": 1, "usable": "true", "desc": {},
            "pricingList": [{"currencyAmount": 10, "currencyType": 58}]},
            {"propsId": 21, "name": "Heart", "type": 1, "usable": "true", "desc": {}, "pricingList": [{"currencyAmount": 99, "currencyType": 58}]}]"""
        server.answer("TurnoverPropSvcYrpcService", "GetPropSimpleByAppId", TurnoverProto.GetPropSimpleByAppIdResponse::class.java, """{"compressData": "${packed(list)}", "md5Version": "m1"}""")
        server.answer("TurnoverPropSvcYrpcService", "GetPropDetailByAppId", TurnoverProto.GetPropDetailByAppIdResponse::class.java, """{"compressedData": "${packed(details)}"}""")
        server.answer("TurnoverSvcYrpcService", "ConsumeAndUse", TurnoverProto.GiftSendResult::class.java,
            """{"propsId": 20, "count": 1}""", """"headers": {"x-ResCode": "1"}""")
        val activity = connectedCall()
        // The payer's balance, from the server's balance query as the call went LIVING.
        assertTrue(waitFor { activity.findViewById<TextView>(R.id.tv_chat_money).text.toString() == "500" })

        assertTrue(call.shown(R.id.fl_gift_icon))
        activity.findViewById<View>(R.id.fl_gift_icon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val bar = activity.supportFragmentManager.fragments.filterIsInstance<GiftBarDialog>().single()
        val grid = { bar.view?.findViewById<View>(com.dorvarex.girgir.revenue.R.id.vp_gift_pop)
            ?.findViewById<RecyclerView>(com.dorvarex.girgir.revenue.R.id.rv_gift_page) }
        assertTrue(waitFor { (grid()?.adapter?.itemCount ?: 0) == 2 })
        bar.requireView().findViewById<View>(com.dorvarex.girgir.revenue.R.id.tv_send).performClick()
        assertTrue(waitFor { server.received("ConsumeAndUse").isNotEmpty() })
        val request = TurnoverProto.ConsumeRequest.parseFrom(server.received("ConsumeAndUse").last().data)
        assertEquals(20, request.propsId)
        assertEquals(42L, request.recvUid)
        assertEquals(2017, request.usedChannel)
    }

    @Test
    fun aBalanceRunningOutWarnsTheOtherSideAndOffersThePayerTheCharge() {
        val activity = connectedCall()
        // The other side pays: told how many minutes are left (90 s rounds up to 2).
        call.push("girgirLivePlay", "balanceNotEnoughUnicast", GirgirLiveplay.BalanceNotEnoughUnicast().apply { uid = 42L; timeLeft = 90L })
        val warning = activity.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().single()
        assertEquals(activity.getString(R.string.video_chat_remind_charge, 2L),
            warning.requireView().findViewById<TextView>(com.dorvarex.girgir.commonresource.R.id.tv_common_dialog_content).text.toString())
        assertTrue(activity.supportFragmentManager.fragments.none { it is WalletDialog })

        // This user pays: the charge is offered.
        call.push("girgirLivePlay", "balanceNotEnoughUnicast", GirgirLiveplay.BalanceNotEnoughUnicast().apply { uid = 1L; timeLeft = 30L })
        assertTrue(waitFor { activity.supportFragmentManager.fragments.any { it is WalletDialog } })
    }

    @Test
    fun aFaceMaskCallCoversTheFaceAndShowsTheBalanceTipUntilTheCostTypeEnds() {
        server.answer("girgirLivePlay", "getMaskedInfo", GirgirLiveplay.GetMaskedInfoResp::class.java,
            """{"code": 0, "unlockGift": {"giftId": 20, "giftPrice": 52}}""")
        val activity = connectedCall(playType = 1)
        // The own face wears the mask; the mask's unlock gift is offered with its price.
        assertTrue(call.shown(R.id.tv_face_mask_tip))
        assertTrue(waitFor { call.shown(R.id.face_mask_send_gift_guide) })
        assertTrue(activity.findViewById<TextView>(R.id.face_mask_send_gift_guide).text.contains("52"))

        // The masked free time runs: the other face is covered; with a balance too low to go on
        // the first tip shows.
        call.push("girgirLivePlay", "costTypeChangeUnicast", GirgirLiveplay.CostTypeChangeUnicast().apply { costType = 2; freeTime = 60_000L; expireTime = 60_000L })
        val face = activity.findViewById<FrameLayout>(R.id.fl_big)
        assertTrue(face.foreground is ColorDrawable)
        call.push("girgirLivePlay", "balanceNotEnoughUnicast", GirgirLiveplay.BalanceNotEnoughUnicast().apply { uid = 42L; timeLeft = 60L })
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertTrue(waitFor { call.shown(R.id.face_mask_balance_tip_view) })

        // The server ends the masked time: the cover and the mask's layer go.
        call.push("girgirLivePlay", "costTypeChangeUnicast", GirgirLiveplay.CostTypeChangeUnicast().apply { costType = 1 })
        assertTrue(waitFor { face.foreground == null })
        assertTrue(activity.supportFragmentManager.fragments.none { it is FaceMaskComponent })
        assertTrue(!call.shown(R.id.face_mask_balance_tip_view))
    }

    @Test
    fun aCallWhoseCostTypeChangesTwiceGoesOnAfterTheFaceMaskLeft() {
        val activity = connectedCall()
        // The first unmasked cost type takes the face mask's layer off the call; the next reaches the call without it.
        call.push("girgirLivePlay", "costTypeChangeUnicast", GirgirLiveplay.CostTypeChangeUnicast().apply { costType = 1 })
        assertTrue(activity.supportFragmentManager.fragments.none { it is FaceMaskComponent })
        call.push("girgirLivePlay", "costTypeChangeUnicast", GirgirLiveplay.CostTypeChangeUnicast().apply { costType = 3 })
        assertTrue(!activity.isFinishing)
    }
}
