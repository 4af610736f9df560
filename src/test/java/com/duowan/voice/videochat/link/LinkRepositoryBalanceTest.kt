package com.duowan.voice.videochat.link

import android.os.Looper
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirLiveplay
import com.hydra.ServerStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.util.AppContextHolder

/**
 * The 1v1 balance that decides whether a call may go on is read from girgirLivePlay; only an
 * answer with code 0 counts, and the result always arrives on the main thread.
 */
@RunWith(RobolectricTestRunner::class)
class LinkRepositoryBalanceTest {
    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
    }

    /**
     * Returns whether the callback ran, paired with its argument. It also asserts that the
     * callback ran on the main looper, so any answer that comes back on another thread fails here.
     */
    private fun query(body: String): Pair<Boolean, GirgirLiveplay.QueryOne2oneUserAccountBalanceResp?> {
        // The body is registered before the query so that the repository's request finds it. The
        // raw string template only passes the body through unchanged.
        server.answer("girgirLivePlay", "queryOne2oneUserAccountBalanceInfo", GirgirLiveplay.QueryOne2oneUserAccountBalanceResp::class.java, """$body""")
        var answered = false
        var result: GirgirLiveplay.QueryOne2oneUserAccountBalanceResp? = null
        var onMain = false
        LinkRepository.queryOne2oneUserAccountBalance {
            answered = true
            result = it
            // The thread is recorded inside the callback because only there is it the thread the
            // result was delivered on.
            onMain = Looper.myLooper() == Looper.getMainLooper()
        }
        // waitFor's result is not checked here; the assertion on the next line fails instead when
        // no answer arrived.
        waitFor { answered }
        assertTrue(answered && onMain)
        return answered to result
    }

    @Test
    fun balanceAnswerReachesTheCallerAndARefusalGivesNull() {
        val (_, ok) = query("""{"code": 0, "accountBalance": 12, "duration": 60}""")
        assertEquals(12L, ok?.accountBalance)
        assertEquals(60L, ok?.duration)
        assertEquals("queryOne2oneUserAccountBalanceInfo", ServerStandIn.received().last().functionName)

        // Code 1 with accountBalance still set gives null, so the balance in a nonzero-code answer
        // never reaches the caller.
        val (_, refused) = query("""{"code": 1, "message": "busy", "accountBalance": 12}""")
        assertNull(refused)
    }
}
