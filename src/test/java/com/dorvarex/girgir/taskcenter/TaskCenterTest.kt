package com.dorvarex.girgir.taskcenter

import android.os.Looper
import app.axis.AxisServices
import com.dorvarex.girgir.event.LocalLogoutMessage
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.taskcenter.api.ItaskCenter
import auth.Account
import auth.IdGenerator
import com.hydra.Hydra
import com.hydra.ServerStandIn
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.sly.Sly
import tv.athena.service.api.ISvcService
import tv.athena.service.rpcservice.u536f

/**
 * The task center asks the mission service for the user's daily missions and lists them as its
 * entrance texts; without an answer its entrance stays hidden.
 */
@RunWith(RobolectricTestRunner::class)
class TaskCenterTest {
    private lateinit var dataDir: File

    @Before
    fun setUp() {
        dataDir = Files.createTempDirectory("server-data").toFile()
        System.setProperty(ServerStandIn.DATA_PROPERTY, dataDir.path)
        ServerStandIn.clearReceived()
        // The RPC channel as the logged-in app has it.
        AxisServices.getService(ISvcService::class.java)!!.config().setIService(u536f(Hydra.newIRPCServiceInstance())).apply()
        IdGenerator.updateAccount(Account.Builder().withUserId(42L).build())
        logOut()
    }

    /** The task center keeps its missions for the session; a logout clears them. */
    private fun logOut() {
        AxisServices.getService(ItaskCenter::class.java)!!.init()
        Sly.postMessage(LocalLogoutMessage())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        logOut()
        IdGenerator.clearCache()
        System.clearProperty(ServerStandIn.DATA_PROPERTY)
        dataDir.deleteRecursively()
    }

    private fun openTaskCenter(): ItaskCenter {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val taskCenter = AxisServices.getService(ItaskCenter::class.java)!!
        taskCenter.initTaskDataNeed(activity)
        val deadline = System.currentTimeMillis() + 5000
        while (ServerStandIn.received().none { it.functionName == "getUserMissionExist" } && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        return taskCenter
    }

    @Test
    fun taskCenterListsTheMissionsTheServerAnswers() {
        File(dataDir, "spfMission").apply { mkdirs() }.resolve("getUserMissionExist.json").writeText(
            """{"message": "com.yy.spf.proto.nano.SpfMission${'$'}GetUserMissionExistResp",
                "body": {"hasUnfinishedMissions": true, "missionGroupInfo": {"missionInfos": [{"missionType": 38}, {"missionType": 41}]}}}"""
        )
        val taskCenter = openTaskCenter()

        assertEquals(true, taskCenter.showMainPageTaskEntrance().value)
        assertArrayEquals(intArrayOf(38, 41), taskCenter.getShowTaskEntranceTexts()!!.map { it.missionType }.toIntArray())
    }

    @Test
    fun noAnswerLeavesTheEntranceHidden() {
        val taskCenter = openTaskCenter()

        assertEquals(false, taskCenter.showMainPageTaskEntrance().value)
        assertNull(taskCenter.getShowTaskEntranceTexts())
    }
}
