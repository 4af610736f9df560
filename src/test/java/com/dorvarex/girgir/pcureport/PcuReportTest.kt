/*
 * Checks the channel-leave report by reading the log lines the statistics SDK writes under its
 * tag. The test joins sid 9002, starts a playing stream for uid 78 at 720x1280, advances 30
 * seconds of looper time and then leaves. That leave must log exactly one channel stay and one
 * video duration, both of 30000 ms.
 */
package com.dorvarex.girgir.pcureport

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tv.athena.core.axis.Axis

/** Leaving a channel reports (Hiido "pcu") the stay and each stream's play time; a leave without a join reports no stay. */
@RunWith(RobolectricTestRunner::class)
class PcuReportTest {

    /**
     * Only lines starting with "statistic pcu " count; the list holds every such line logged so
     * far.
     */
    private fun pcuStats() = ShadowLog.getLogsForTag("HiidoSDK").map { it.msg }.filter { it.startsWith("statistic pcu ") }

    @Test
    fun leavingAChannelReportsTheStayAndThePlayTimes() {
        val pcu = Axis.getService(IPcuReport::class.java)!!
        pcu.onJoinChannelSuccessReport(9002)
        pcu.onVideoPlaying(78, 720, 1280)
        // idleFor moves the paused main looper clock forward by 30 s, which is where both 30000
        // values come from.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        pcu.leaveCurrentChannelReport()

        val stats = pcuStats()
        assertEquals(1, stats.count { "label=channel" in it && "sid=9002" in it && "stay=30000" in it && "background=0" in it })
        assertEquals(1, stats.count { "label=video" in it && "streamUid=78" in it && "duration=30000" in it && "size=720x1280" in it })

        // A second leave with no join in between must add no line at all.
        pcu.leaveCurrentChannelReport()
        assertEquals(stats.size, pcuStats().size)
    }
}
