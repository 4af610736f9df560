package com.duowan.voice.videochat.facemonitor

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.waitFor
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.hydra.Hydra
import tv.athena.livesdk.LiveSdk
import com.duowan.voice.videochat.R
import com.yy.liveplatform.proto.nano.LpfExtbzPayphoneOperation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The end view's report of a call: the reason typed reaches lpfExtbzPayphoneOperation.reportPayphone
 * with the call's connect id, and the server's yes shows the success dialog; nothing is sent
 * without a reason.
 */
@RunWith(RobolectricTestRunner::class)
class VideoChatEndReportDialogTest {

    @get:Rule
    val server = ServerData()

    @Test
    fun aReportWithItsReasonReachesTheServer() {
        server.answer("lpfExtbzPayphoneOperation", "reportPayphone", LpfExtbzPayphoneOperation.ReportPayphoneResp::class.java, "{}")
        // The report goes over the live SDK's channel, as a call page sets it up.
        LiveSdk.setHydra(Hydra.hydra())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ScreenUtils.init(activity)
        AppManager.addActivity(activity)
        try {
            val dialog = VideoChatEndReportDialog().apply {
                arguments = Bundle().apply {
                    putLong(VideoChatEndReportDialog.keyConnectId, 321L)
                    putLong(VideoChatEndReportDialog.targetUidKey, 42L)
                }
            }
            dialog.show(activity)
            shadowOf(Looper.getMainLooper()).idle()
            val submit = dialog.requireView().findViewById<View>(R.id.tv_submit)

            submit.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(server.received("reportPayphone").isEmpty())

            dialog.requireView().findViewById<EditText>(R.id.et_report_reason).setText("no face")
            // A second tap within 500 ms is taken as a repeat.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            submit.performClick()
            assertTrue(waitFor { server.received("reportPayphone").isNotEmpty() })
            val sent = LpfExtbzPayphoneOperation.ReportPayphoneReq.parseFrom(server.received("reportPayphone").single().data)
            assertEquals(321L, sent.connectId)
            assertEquals("no face;", sent.option)
            assertTrue(waitFor { activity.supportFragmentManager.fragments.any { it is ReportSuccessDialog } })
        } finally {
            AppManager.removeActivity(activity)
        }
    }
}
