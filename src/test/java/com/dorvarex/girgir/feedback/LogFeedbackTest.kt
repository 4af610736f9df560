package com.dorvarex.girgir.feedback

import com.dorvarex.girgir.feedback.impl.CustomLogUploadUtil
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The log upload packs the logs of the asked date range, newest first, within the size budget. */
@RunWith(RobolectricTestRunner::class)
class LogFeedbackTest {

    @Test
    fun logsArePickedByDateRangeWithinTheSizeBudget() {
        assertTrue(CustomLogUploadUtil.isLogInDateRange("app-2024-05-01-10-00.log", "2024_05_01_00_00", "2024_05_02_00_00"))
        assertFalse(CustomLogUploadUtil.isLogInDateRange("app_2024_04_30_23_59.log", "2024_05_01_00_00", "2024_05_02_00_00"))
        assertTrue(CustomLogUploadUtil.isLogInDateRange("app.log", "2024_05_01_00_00", "2024_05_02_00_00"))

        val dir = Files.createTempDirectory("logs").toFile()
        val big = File(dir, "big.log").apply { writeBytes(ByteArray(21 * 1024 * 1024)); setLastModified(1_000_000) }
        val small = File(dir, "small.log").apply { writeText("x"); setLastModified(2_000_000) }
        val picked = ArrayList<File>()
        assertTrue(CustomLogUploadUtil.fillAppLogs2(picked, arrayOf(big, small), null, null))
        // Newest first, within the 20 MB budget: the older 21 MB file is left out.
        assertEquals(listOf(small), picked)
        dir.deleteRecursively()
    }
}
