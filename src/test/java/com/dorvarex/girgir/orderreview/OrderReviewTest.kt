package com.dorvarex.girgir.orderreview

import android.app.AlertDialog
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.axis.AxisServices
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirRcs
import com.jxinsurance.tcqianshou.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import tv.athena.core.sly.Sly

/**
 * The order review as the chat's report button reaches it (the locator's IOrderPunish): the user
 * confirms, the report goes to the risk-control service and its answer is told; a punish notice
 * is shown over the screen.
 */
@RunWith(RobolectricTestRunner::class)
class OrderReviewTest {

    @get:Rule
    val server = ServerData()
    private val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()

    @After
    fun tearDown() {
        screen.pause().stop().destroy()
    }

    @Test
    fun confirmedReportGoesToTheServerAndIsTold() {
        server.answer("girgirRcs", "userReport", GirgirRcs.UserReportResp::class.java, """{"code": 0}""")
        AxisServices.getService(IOrderPunish::class.java)!!.showNewReportDialog(screen.get(), 7L, 0, sid = 42L, resourceId = 5L)
        shadowOf(Looper.getMainLooper()).idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val done = RuntimeEnvironment.getApplication().getString(R.string.order_report_done)
        waitFor { ShadowToast.getTextOfLatestToast() == done }
        val report = GirgirRcs.UserReportReq.parseFrom(server.received("userReport").single().data)
        assertEquals(listOf(7L, 42L, 5L), listOf(report.reportUid, report.sid, report.resourceId))
        assertEquals(done, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedReportIsToldAsFailed() {
        server.answer("girgirRcs", "userReport", GirgirRcs.UserReportResp::class.java, """{"code": 3, "message": "too often"}""")
        AxisServices.getService(IOrderPunish::class.java)!!.showNewReportDialog(screen.get(), 7L, 0)
        shadowOf(Looper.getMainLooper()).idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val failed = RuntimeEnvironment.getApplication().getString(R.string.order_report_failed)
        waitFor { ShadowToast.getTextOfLatestToast() == failed }
        assertEquals(failed, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun punishNoticeIsShownOverTheScreen() {
        screen.get()
        AxisServices.getService(IOrderPunish::class.java)!!.init()
        Sly.post(PunishNoticeEvent("Notice", "Your account is limited for 24 hours"))
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val notice = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Your account is limited for 24 hours", notice.message.toString())
    }
}
