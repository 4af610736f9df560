package com.duowan.voice.videochat.link

import android.os.Looper
import app.axis.AxisServices
import com.girgir.proto.nano.GirgirLiveplay
import com.hydra.Hydra
import com.hydra.ServerStandIn
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.service.api.ISvcService
import tv.athena.service.rpcservice.u536f
import tv.athena.util.AppContextHolder

/**
 * The 1v1 balance that decides whether a call may go on is read from girgirLivePlay; only an
 * answer with code 0 counts, and the result always arrives on the main thread.
 */
@RunWith(RobolectricTestRunner::class)
class LinkRepositoryBalanceTest {
    private lateinit var dataDir: File

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        dataDir = Files.createTempDirectory("server-data").toFile()
        File(dataDir, "girgirLivePlay").mkdirs()
        System.setProperty(ServerStandIn.DATA_PROPERTY, dataDir.path)
        ServerStandIn.clearReceived()
        AxisServices.getService(ISvcService::class.java)!!.config()
            .setIService(u536f(Hydra.newIRPCServiceInstance()))
            .apply()
    }

    @After
    fun tearDown() {
        System.clearProperty(ServerStandIn.DATA_PROPERTY)
        dataDir.deleteRecursively()
    }

    private fun query(body: String): Pair<Boolean, GirgirLiveplay.QueryOne2oneUserAccountBalanceResp?> {
        File(dataDir, "girgirLivePlay/queryOne2oneUserAccountBalanceInfo.json").writeText(
            """{"message": "com.girgir.proto.nano.GirgirLiveplay${'$'}QueryOne2oneUserAccountBalanceResp", "body": $body}"""
        )
        var answered = false
        var result: GirgirLiveplay.QueryOne2oneUserAccountBalanceResp? = null
        var onMain = false
        LinkRepository.queryOne2oneUserAccountBalance {
            answered = true
            result = it
            onMain = Looper.myLooper() == Looper.getMainLooper()
        }
        val deadline = System.currentTimeMillis() + 5000
        while (!answered && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(answered && onMain)
        return answered to result
    }

    @Test
    fun balanceAnswerReachesTheCallerAndARefusalGivesNull() {
        val (_, ok) = query("""{"code": 0, "accountBalance": 12, "duration": 60}""")
        assertEquals(12L, ok?.accountBalance)
        assertEquals(60L, ok?.duration)
        assertEquals("queryOne2oneUserAccountBalanceInfo", ServerStandIn.received().last().functionName)

        val (_, refused) = query("""{"code": 1, "message": "busy", "accountBalance": 12}""")
        assertNull(refused)
    }
}
