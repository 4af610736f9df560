package com.duowan.voice.videochat.link

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.jxinsurance.tcqianshou.R
import com.dorvarex.girgir.im.ui.dialog.UnblockVideoChatDialog
import com.dorvarex.girgir.revenue.pay.wallet.dialogs.WalletDialog
import com.dorvarex.girgir.waitFor
import com.duowan.voice.videochat.VideoChatActivity
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.ChatParams
import com.duowan.voice.videochat.base.DataSourceManager
import com.lorranex.turnover.proto.nano.TurnoverProto
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import tv.athena.livesdk.repo.HeartBeatRepo
import tv.athena.util.AppContextHolder

/**
 * The call's unlock content (posted by its link data source) opens the unlock dialog through
 * IIMChatService; its button sends the unlock gift, and the call page closes once it is sent.
 */
@RunWith(RobolectricTestRunner::class)
class UnlockVideoChatTest {

    @get:Rule
    val server = ServerData()

    private var page: ActivityController<VideoChatActivity>? = null

    @Before
    fun setUp() {
        assertTrue((RuntimeEnvironment.getApplication() as GirGirApplication).launchDispatcher.await(10_000))
        ScreenUtils.init(Robolectric.buildActivity(Activity::class.java).setup().get())
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        IdGenerator.updateAccount(Account.Builder().withUserId(1L).build())
        server.answer("lpfExtbzPayphone", "getEmptyRoom", LpfExtbzPayphone.GetEmptyRoomResp::class.java, """{"code": 0, "sid": 5001}""")
        server.answer("lpfm2Interconnect", "inviteInterconnect", Lpfm2ClientInterconnect.InviteInterconnectResp::class.java, """{"base": {"code": 0}}""")
    }

    @After
    fun tearDown() {
        page?.pause()?.stop()?.destroy()
        HeartBeatRepo.stopAll()
        DataSourceManager.destroy()
        DataSourceManager.chatParams = null
        IdGenerator.clearCache()
    }

    /** A video call to 42 whose link posts the unlock content: the dialog it opens. */
    private fun unlockDialog(): UnblockVideoChatDialog {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoChatActivity::class.java)
            .putExtra(VideoChatActivity.KEY_CHAT_PARAMS, ChatParams(true, 42L, 0L, BusinessType.VIDEO_1V1))
        page = Robolectric.buildActivity(VideoChatActivity::class.java, intent).setup()
        val activity = page!!.get()
        activity.supportFragmentManager.fragments.filterIsInstance<LinkComponent>().single().viewModel.dataSource!!
            .unlockVideoChatLiveData.value = """{"title": "Unlock the video", "content": "Send a rose to see her",
                "buttonTitle": "Send", "userIntimacy": 0, "msgType": 0, "giftInfo": {"giftId": 20, "iconUrl": ""}}"""
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<UnblockVideoChatDialog>().single()
    }

    private fun consumeAnswers(code: Int) = server.answer("TurnoverSvcYrpcService", "ConsumeAndUse",
        TurnoverProto.GiftSendResult::class.java, """{"count": 1}""", """"headers": {"x-ResCode": "$code"}""")

    @Test
    fun theUnlockDialogSendsTheUnlockGiftAndThenClosesTheCall() {
        consumeAnswers(1)
        val dialog = unlockDialog()
        assertEquals(42L, dialog.targetUid)
        val view = dialog.requireView()
        assertEquals("Unlock the video", view.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("Send", view.findViewById<TextView>(R.id.tv_operate).text.toString())

        view.findViewById<View>(R.id.rl_operate).performClick()
        assertTrue(waitFor { server.received("ConsumeAndUse").isNotEmpty() })
        val consumed = TurnoverProto.ConsumeRequest.parseFrom(server.received("ConsumeAndUse").single().data)
        assertEquals(20, consumed.propsId)
        assertEquals(42L, consumed.recvUid)
        assertEquals(2018, consumed.usedChannel)
        assertEquals(1, consumed.count)
        assertTrue(waitFor { page!!.get().isFinishing })
        assertFalse(dialog.isAdded)
    }

    @Test
    fun aSendRefusedForTooFewDiamondsOffersTheChargeAndKeepsTheDialog() {
        consumeAnswers(-3)
        val dialog = unlockDialog()
        dialog.requireView().findViewById<View>(R.id.rl_operate).performClick()
        val activity = page!!.get()
        assertTrue(waitFor { activity.supportFragmentManager.fragments.any { it is WalletDialog } })
        assertTrue(dialog.isAdded)
        assertFalse(activity.isFinishing)
    }
}
