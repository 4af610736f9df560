package com.duowan.voice.videochat.link

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.jxinsurance.tcqianshou.R
import com.dorvarex.girgir.im.ui.dialog.UnblockVideoChatDialog
import com.dorvarex.girgir.revenue.pay.wallet.dialogs.WalletDialog
import com.dorvarex.girgir.waitFor
import com.duowan.voice.videochat.VideoChatCallSetup
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.ChatParams
import com.lorranex.turnover.proto.nano.TurnoverProto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The call's unlock content (posted by its link data source) opens the unlock dialog through
 * IIMChatService; its button sends the unlock gift, and the call page closes once it is sent.
 */
@RunWith(RobolectricTestRunner::class)
class UnlockVideoChatTest {

    @get:Rule
    val call = VideoChatCallSetup()
    /**
     * A getter, so each use reads the rule's current server.
     */
    private val server get() = call.server

    /** A video call to 42 whose link posts the unlock content: the dialog it opens. */
    private fun unlockDialog(): UnblockVideoChatDialog {
        // The link answer is set up before the call page opens, so the call can reach the state
        // where its link data source exists.
        call.answerTheLink()
        val activity = call.openCall(ChatParams(true, 42L, 0L, BusinessType.VIDEO_1V1))
        // The dataSource is asserted non-null, so the link component must already hold it once the
        // page is open. The JSON's giftId 20 is what the consume request later carries as propsId.
        activity.supportFragmentManager.fragments.filterIsInstance<LinkComponent>().single().viewModel.dataSource!!
            .unlockVideoChatLiveData.value = """{"title": "Unlock the video", "content": "Send a rose to see her",
                "buttonTitle": "Send", "userIntimacy": 0, "msgType": 0, "giftInfo": {"giftId": 20, "iconUrl": ""}}"""
        // Idling the main looper lets the live-data observer run and the dialog fragment commit
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if the posted content opened no dialog or more than one.
        return activity.supportFragmentManager.fragments.filterIsInstance<UnblockVideoChatDialog>().single()
    }

    /**
     * The result code travels in a response header, not in the body. The body's count is 1 in both
     * tests.
     */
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
        // page holds the activity behind get(). The wait covers the send finishing asynchronously
        // before the page closes.
        assertTrue(waitFor { call.page!!.get().isFinishing })
        assertFalse(dialog.isAdded)
    }

    @Test
    fun aSendRefusedForTooFewDiamondsOffersTheChargeAndKeepsTheDialog() {
        consumeAnswers(-3)
        val dialog = unlockDialog()
        dialog.requireView().findViewById<View>(R.id.rl_operate).performClick()
        val activity = call.page!!.get()
        assertTrue(waitFor { activity.supportFragmentManager.fragments.any { it is WalletDialog } })
        // After the refused send, the unlock dialog stays added and the call page keeps running.
        assertTrue(dialog.isAdded)
        assertFalse(activity.isFinishing)
    }
}
