package com.duowan.voice.videochat.link.dialog

import android.os.Looper
import android.widget.TextView
import app.axis.AxisServices
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.IVideoChatService
import com.hydra.Hydra
import com.hydra.ServerStandIn
import com.norvino.queue.queue.QueueManager
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import tv.athena.service.api.ISvcService
import tv.athena.service.rpcservice.ChannelServiceImpl
import tv.athena.util.AppContextHolder

/**
 * An ended call (IVideoChatService.showVCEndDialog) queues the end dialog over the page on screen;
 * it shows the call's length as [h:]mm:ss and what the payer spent, as lpfExtbzPayphone tells.
 */
@RunWith(RobolectricTestRunner::class)
class VCEndDialogTest {
    private lateinit var dataDir: File
    /**
     * Null until a test builds the activity, so tearDown can skip the activity's lifecycle calls
     * when no activity was built.
     */
    private var controller: ActivityController<BaseActivity>? = null

    @Before
    fun setUp() {
        // A dialog left running by an earlier test would hold the queue.
        runBlocking { QueueManager.clear() }
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        // A new temporary folder per test keeps one test's answer files out of the next test.
        dataDir = Files.createTempDirectory("server-data").toFile()
        // The service's folder exists before the test writes its function's answer file into it.
        File(dataDir, "lpfExtbzPayphone").mkdirs()
        // The folder is named through this system property before the channel is configured and
        // before any call is made.
        System.setProperty(ServerStandIn.DATA_PROPERTY, dataDir.path)
        // Requests recorded by an earlier test are dropped, so the later received() lookup sees
        // only this test's calls.
        ServerStandIn.clearReceived()
        // Each test gets a new RPC instance behind the service channel; apply() commits the
        // configuration.
        AxisServices.getService(ISvcService::class.java)!!.config()
            .setIService(ChannelServiceImpl(Hydra.newIRPCServiceInstance()))
            .apply()
    }

    @After
    fun tearDown() {
        runBlocking { QueueManager.clear() }
        // The ?. calls skip pause, stop and destroy when no activity was built.
        controller?.pause()?.stop()?.destroy()
        System.clearProperty(ServerStandIn.DATA_PROPERTY)
        dataDir.deleteRecursively()
    }

    /**
     * Polls for up to 5000 ms in 10 ms steps, idling the main looper each round, and stops early
     * once the text is non-empty. On timeout it returns the last read, which may still be null or
     * empty.
     */
    private fun awaitText(check: () -> String?): String? {
        val deadline = System.currentTimeMillis() + 5000
        while (check().isNullOrEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return check()
    }

    @Test
    fun endedCallShowsItsLengthAndCost() {
        // liveDuration 3725 s is 1 h 2 min 5 s, which the dialog is expected to show as 1:02:05.
        // The ${'$'} writes a literal dollar sign into the nested message class name.
        File(dataDir, "lpfExtbzPayphone/getDualPayLiveData.json").writeText(
            """{"message": "com.yy.liveplatform.proto.nano.LpfExtbzPayphone${'$'}GetDualPayLiveDataResp",
               "body": {"code": 0, "liveDuration": 3725, "payAmount": 30, "payCurrencyType": 59}}"""
        )
        controller = Robolectric.buildActivity(BaseActivity::class.java).setup()
        val activity = controller!!.get()
        AxisServices.getService(IVideoChatService::class.java)!!.showVCEndDialog(5L, 4, 77L, true, false, 9L)

        // Both lookups are lambdas, so each poll reads the fragment and its view afresh; the
        // dialog may not exist yet when they are defined.
        val dialog = { activity.supportFragmentManager.fragments.filterIsInstance<VCEndDialog>().firstOrNull() }
        val text = { id: Int -> dialog()?.view?.findViewById<TextView>(id)?.text?.toString() }
        assertEquals("1:02:05", awaitText { text(R.id.tv_duration) })
        // Read once, without a wait, from the same dialog after its duration has appeared.
        assertEquals("30", text(R.id.tv_income))
        assertEquals(activity.getString(R.string.callfinish_costcoin), text(R.id.tv_income_tips))
        // last with a predicate throws if the dialog never called getDualPayLiveData.
        val sent = ServerStandIn.received().last { it.functionName == "getDualPayLiveData" }
        assertEquals("lpfExtbzPayphone", sent.serviceName)
    }
}
