package com.duowan.voice.videochat.revenue

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.packed
import com.dorvarex.girgir.repository.UserRepository
import com.dorvarex.girgir.revenue.gift.giftbar.GiftBarDialog
import com.dorvarex.girgir.revenue.pay.wallet.dialogs.WalletDialog
import com.dorvarex.girgir.waitFor
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.VideoChatActivity
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.ChatParams
import com.duowan.voice.videochat.base.DataSourceManager
import com.duowan.voice.videochat.facemask.FaceMaskComponent
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.google.protobuf.nano.MessageNano
import com.lorranex.turnover.proto.nano.TurnoverProto
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import push.PushMessage
import tv.athena.core.sly.Sly
import tv.athena.livesdk.repo.HeartBeatRepo
import tv.athena.util.AppContextHolder

/**
 * A connected 1v1 call's revenue: the payer's balance, the gift button that sends to the other
 * side on the call's gift channel, the balance-running-out pushes and the face mask of a masked call.
 */
@RunWith(RobolectricTestRunner::class)
class VideoChatRevenueTest {

    @get:Rule
    val server = ServerData()

    private var page: ActivityController<VideoChatActivity>? = null

    @Before
    fun setUp() {
        assertTrue((RuntimeEnvironment.getApplication() as GirGirApplication).launchDispatcher.await(10_000))
        ScreenUtils.init(Robolectric.buildActivity(Activity::class.java).setup().get())
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        IdGenerator.updateAccount(Account.Builder().withUserId(1L).build())
    }

    @After
    fun tearDown() {
        page?.pause()?.stop()?.destroy()
        HeartBeatRepo.stopAll()
        UserRepository.getUserInfoCache().remove(1L)
        UserRepository.getUserInfoCache().remove(42L)
        DataSourceManager.destroy()
        DataSourceManager.chatParams = null
        IdGenerator.clearCache()
    }

    private fun push(service: String, function: String, message: MessageNano) {
        Sly.post(PushMessage(0L, service, function, MessageNano.toByteArray(message)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A man's video call (playType) to 42 (gender), placed and accepted: the link is LIVING. */
    private fun connectedCall(playType: Int = 0, targetGender: Int = 0): VideoChatActivity {
        UserRepository.getUserInfoCache()[1L] = GirgirUser.UserInfo().apply { uid = 1L; gender = 1 }
        server.answer("girgirUser", "getUserInfos", GirgirUser.GetUserInfosResp::class.java,
            """{"code": 0, "userInfos": [{"uid": 42, "nickName": "Ann", "gender": $targetGender}]}""")
        server.answer("lpfExtbzPayphone", "getEmptyRoom", LpfExtbzPayphone.GetEmptyRoomResp::class.java, """{"code": 0, "sid": 5001}""")
        server.answer("lpfm2Interconnect", "inviteInterconnect", Lpfm2ClientInterconnect.InviteInterconnectResp::class.java, """{"base": {"code": 0}}""")
        server.answer("lpfm2Interconnect", "startInterconnect", Lpfm2ClientInterconnect.StartInterconnectResp::class.java, """{"baseResp": {"code": 0}}""")
        server.answer("girgirLivePlay", "queryOne2oneUserAccountBalanceInfo", GirgirLiveplay.QueryOne2oneUserAccountBalanceResp::class.java,
            """{"code": 0, "accountBalance": 500}""")
        val params = ChatParams(true, 42L, 0L, BusinessType.VIDEO_1V1, playType = playType)
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), VideoChatActivity::class.java)
            .putExtra(VideoChatActivity.KEY_CHAT_PARAMS, params)
        page = Robolectric.buildActivity(VideoChatActivity::class.java, intent).setup()
        val activity = page!!.get()
        assertTrue(waitFor { server.received("inviteInterconnect").isNotEmpty() })
        push("lpfm2Interconnect", "inviteInterconnectResultUnicast", Lpfm2ClientInterconnect.InviteInterconnectResultUnicast().apply { accepted = true })
        assertTrue(waitFor { activity.findViewById<TextView>(R.id.tv_chat_status).text.toString() == activity.getString(R.string.video_chat_connected) })
        return activity
    }

    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id)?.visibility == View.VISIBLE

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

        assertTrue(shown(activity, R.id.fl_gift_icon))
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
        push("girgirLivePlay", "balanceNotEnoughUnicast", GirgirLiveplay.BalanceNotEnoughUnicast().apply { uid = 42L; timeLeft = 90L })
        val warning = activity.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().single()
        assertEquals(activity.getString(R.string.video_chat_remind_charge, 2L),
            warning.requireView().findViewById<TextView>(com.dorvarex.girgir.commonresource.R.id.tv_common_dialog_content).text.toString())
        assertTrue(activity.supportFragmentManager.fragments.none { it is WalletDialog })

        // This user pays: the charge is offered.
        push("girgirLivePlay", "balanceNotEnoughUnicast", GirgirLiveplay.BalanceNotEnoughUnicast().apply { uid = 1L; timeLeft = 30L })
        assertTrue(waitFor { activity.supportFragmentManager.fragments.any { it is WalletDialog } })
    }

    @Test
    fun aFaceMaskCallCoversTheFaceAndShowsTheBalanceTipUntilTheCostTypeEnds() {
        server.answer("girgirLivePlay", "getMaskedInfo", GirgirLiveplay.GetMaskedInfoResp::class.java,
            """{"code": 0, "unlockGift": {"giftId": 20, "giftPrice": 52}}""")
        val activity = connectedCall(playType = 1)
        // The own face wears the mask; the mask's unlock gift is offered with its price.
        assertTrue(shown(activity, R.id.tv_face_mask_tip))
        assertTrue(waitFor { shown(activity, R.id.face_mask_send_gift_guide) })
        assertTrue(activity.findViewById<TextView>(R.id.face_mask_send_gift_guide).text.contains("52"))

        // The masked free time runs: the other face is covered; with a balance too low to go on
        // the first tip shows.
        push("girgirLivePlay", "costTypeChangeUnicast", GirgirLiveplay.CostTypeChangeUnicast().apply { costType = 2; freeTime = 60_000L; expireTime = 60_000L })
        val face = activity.findViewById<FrameLayout>(R.id.fl_big)
        assertTrue(face.foreground is ColorDrawable)
        push("girgirLivePlay", "balanceNotEnoughUnicast", GirgirLiveplay.BalanceNotEnoughUnicast().apply { uid = 42L; timeLeft = 60L })
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertTrue(waitFor { shown(activity, R.id.face_mask_balance_tip_view) })

        // The server ends the masked time: the cover and the mask's layer go.
        push("girgirLivePlay", "costTypeChangeUnicast", GirgirLiveplay.CostTypeChangeUnicast().apply { costType = 1 })
        assertTrue(waitFor { face.foreground == null })
        assertTrue(activity.supportFragmentManager.fragments.none { it is FaceMaskComponent })
        assertTrue(!shown(activity, R.id.face_mask_balance_tip_view))
    }
}
