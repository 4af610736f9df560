package com.dorvarex.girgir.caldetor

import android.app.Activity
import android.os.Looper
import app.axis.AxisServices
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.caldetor.fragment.CaldeTorReviewSuccessFragment
import com.dorvarex.girgir.caldetor.fragment.CaldeTorReviewingFragment
import com.dorvarex.girgir.schemalaunch.IUriService
import com.girgir.proto.nano.GirgirUser
import com.google.protobuf.nano.MessageNano
import com.hydra.Hydra
import com.hydra.ServerStandIn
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
import push.PushMessage
import tv.athena.core.sly.Sly
import tv.athena.service.api.ISvcService
import tv.athena.service.rpcservice.u536f
import tv.athena.util.AppContextHolder

/**
 * The face check opened by its route (URI FACE_IDENTIFY) shows the page for the review status the
 * server gives; the review result the server pushes later (girgirUser identifyUnicast, heard by
 * the face check service that the app's start set up) moves the page on.
 */
@RunWith(RobolectricTestRunner::class)
class CaldeTorPageTest {
    private lateinit var dataDir: File

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        dataDir = Files.createTempDirectory("server-data").toFile()
        File(dataDir, "girgirUser").mkdirs()
        System.setProperty(ServerStandIn.DATA_PROPERTY, dataDir.path)
        AxisServices.getService(ISvcService::class.java)!!.config()
            .setIService(u536f(Hydra.newIRPCServiceInstance()))
            .apply()
        IdGenerator.updateAccount(Account.Builder().withUserId(42L).build())
    }

    @After
    fun tearDown() {
        IdGenerator.clearCache()
        System.clearProperty(ServerStandIn.DATA_PROPERTY)
        dataDir.deleteRecursively()
    }

    private fun awaitFragment(page: Activity, type: Class<*>): Boolean {
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if ((page as CaldeTorActivity).supportFragmentManager.fragments.any { type.isInstance(it) }) return true
            Thread.sleep(10)
        }
        return false
    }

    @Test
    fun routeOpensThePageAndAPushedPassShowsSuccess() {
        assertTrue((RuntimeEnvironment.getApplication() as GirGirApplication).launchDispatcher.await(10_000))
        File(dataDir, "girgirUser/getIdentificationStatus.json").writeText(
            """{"message": "com.girgir.proto.nano.GirgirUser${'$'}GetIdentificationStatusResp", "body": {"code": 0, "status": 3}}"""
        )
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        AxisServices.getService(IUriService::class.java)!!.handlerUriDirect(from, "girgir://Me/CaldeTor?from=1", false)
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(CaldeTorActivity::class.java.name, intent.component?.className)
        val controller = Robolectric.buildActivity(CaldeTorActivity::class.java, intent).setup()
        try {
            assertTrue(awaitFragment(controller.get(), CaldeTorReviewingFragment::class.java))

            val result = GirgirUser.GetIdentificationResultResp().apply { status = CaldeTorViewModel.SUCCESS; gender = 2 }
            Sly.post(PushMessage(0L, "girgirUser", "identifyUnicast", MessageNano.toByteArray(result)))
            assertTrue(awaitFragment(controller.get(), CaldeTorReviewSuccessFragment::class.java))
        } finally {
            controller.pause().stop().destroy()
        }
    }
}
