package com.dorvarex.girgir.revenue.gift

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.axis.AxisServices
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.answerGiftsAndBalance
import com.dorvarex.girgir.revenue.answerTurnover
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.revenue.drainRequests
import com.dorvarex.girgir.revenue.gift.giftbar.GiftBarDialog
import com.dorvarex.girgir.revenue.waitFor
import com.girgir.proto.nano.GirgirUser
import com.hydra.ServerStandIn
import com.lorranex.turnover.proto.nano.TurnoverProto
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.util.AppContextHolder

/**
 * The chat's gift panel as the IM part opens it, through the gift UI service that the locator
 * builds: Send consumes the chosen gift over the turnover protocol, and the chat hears the status
 * (0 sent, else the server's code; -3 is a balance too small, which no pay stand-in settles).
 */
@RunWith(RobolectricTestRunner::class)
class GiftUIServiceTest {

    private lateinit var dataDir: File
    private val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()

    @Before
    fun setUp() {
        dataDir = Files.createTempDirectory("server-data").toFile()
        System.setProperty(ServerStandIn.DATA_PROPERTY, dataDir.path)
        answerGiftsAndBalance(dataDir)
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        AxisServices.getService(IPayUIService::class.java)!!.init()
    }

    @After
    fun tearDown() {
        screen.pause().stop().destroy()
        drainRequests()
        System.clearProperty(ServerStandIn.DATA_PROPERTY)
        dataDir.deleteRecursively()
    }

    /** Opens the chat gift panel for user 7, sends the first gift and gives the status the chat heard. */
    private fun sendFromChatPanel(resCode: String): Int? {
        answerTurnover(dataDir, "TurnoverSvcYrpcService", "ConsumeAndUse", "GiftSendResult", """{"propsId": 20, "count": 1}""", resCode)
        val activity = screen.get()
        var status: Int? = null
        AxisServices.getService(IGiftUIService::class.java)!!.showGiftInIM(activity,
            GirgirUser.UserInfo().apply { uid = 7; nickName = "Ann" }, false, 0) { _, _, _, _, s -> status = s }
        shadowOf(Looper.getMainLooper()).idle()
        val bar = activity.supportFragmentManager.fragments.filterIsInstance<GiftBarDialog>().single()
        val grid = { bar.view?.findViewById<View>(R.id.vp_gift_pop)?.findViewById<RecyclerView>(R.id.rv_gift_page) }
        waitFor { (grid()?.adapter?.itemCount ?: 0) == 2 }
        bar.view!!.findViewById<View>(R.id.tv_send).performClick()
        waitFor { status != null }
        return status
    }

    @Test
    fun chatPanelSendsTheChosenGiftToTheServer() {
        assertEquals(0, sendFromChatPanel("1"))
        val sent = ServerStandIn.received().last { it.functionName == "ConsumeAndUse" }
        val request = TurnoverProto.ConsumeRequest.parseFrom(sent.data)
        assertEquals(20, request.propsId)
        assertEquals(1, request.count)
        assertEquals(7L, request.recvUid)
        assertEquals(2015, request.usedChannel)
    }

    @Test
    fun sendWithTooFewDiamondsFailsAndChargesNothing() {
        assertEquals(-3, sendFromChatPanel("-3"))
        assertTrue(ServerStandIn.received().none { it.functionName == "ChargeCurrency" })
    }
}
