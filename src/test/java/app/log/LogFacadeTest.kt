/*
 * Checks that after LogcatLog.install both the plain and the format-string log names reach
 * Robolectric's captured Android log under the given tag.
 */
package app.log

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LogFacadeTest {
    @Test
    fun theLogNamesWriteToAndroidLogOnceInstalled() {
        LogcatLog.install()
        log.LogUtil.info("Probe", "plain line")
        // The argument is formatted into the message, giving uid=5.
        tv.athena.live.utils.ALog.i("Probe", "uid=%d", 5)
        val lines = ShadowLog.getLogsForTag("Probe").map { it.msg }
        assertTrue(lines.toString(), "plain line" in lines && "uid=5" in lines)
    }
}
