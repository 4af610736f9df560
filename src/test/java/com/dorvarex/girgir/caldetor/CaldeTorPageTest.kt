/*
 * Tests run CaldeTorActivity under Robolectric against the ServerData rule, waiting first for the
 * app's launch dispatcher and signing in user 42. awaitFragment polls the activity's fragment
 * manager until a fragment of the given class is attached. The first test opens the page through
 * the URI service with status 3, then posts an identifyUnicast push carrying SUCCESS. The second
 * answers status 0, clicks the start action and waits until the camera's captured photos arrive as
 * an identificationPhoto request. Each test destroys its activity in a finally block, so a failed
 * assertion still tears it down.
 */
package com.dorvarex.girgir.caldetor

import android.app.Activity
import android.os.Looper
import android.view.View
import app.axis.AxisServices
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.caldetor.fragment.CaldeTorIdentifyingFragment
import com.dorvarex.girgir.caldetor.fragment.CaldeTorReviewSuccessFragment
import com.dorvarex.girgir.caldetor.fragment.CaldeTorReviewingFragment
import com.dorvarex.girgir.caldetor.fragment.CaldeTorStartFragment
import com.dorvarex.girgir.schemalaunch.IUriService
import com.girgir.proto.nano.GirgirUser
import com.google.protobuf.nano.MessageNano
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import push.PushMessage
import tv.athena.core.sly.Sly

/**
 * The face check opened by its route (URI FACE_IDENTIFY) shows the page for the review status the
 * server gives; the review result the server pushes later (girgirUser identifyUnicast, heard by
 * the face check service that the app's start set up) moves the page on. From the start page, the
 * check runs on the camera's face frames and sends the captured faces for review.
 */
@RunWith(RobolectricTestRunner::class)
class CaldeTorPageTest {
    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        // Waits up to ten seconds for startup; the assert fails the test if the dispatcher has not
        // finished by then.
        assertTrue((RuntimeEnvironment.getApplication() as GirGirApplication).launchDispatcher.await(10_000))
        // User 42 is the account the requests run under; tearDown clears the cached account so the
        // next test starts without it.
        IdGenerator.updateAccount(Account.Builder().withUserId(42L).build())
    }

    @After
    fun tearDown() {
        IdGenerator.clearCache()
    }

    /**
     * Returns true as soon as a matching fragment is attached, or false once five seconds have
     * passed. The main looper is idled in each round so queued fragment transactions and posted
     * updates run before the check.
     */
    private fun awaitFragment(page: Activity, type: Class<*>): Boolean {
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if ((page as CaldeTorActivity).supportFragmentManager.fragments.any { type.isInstance(it) }) return true
            // The short sleep lets work on other threads, such as server replies, move on between
            // rounds.
            Thread.sleep(10)
        }
        return false
    }

    @Test
    fun routeOpensThePageAndAPushedPassShowsSuccess() {
        server.answer("girgirUser", "getIdentificationStatus", GirgirUser.GetIdentificationStatusResp::class.java, """{"code": 0, "status": 3}""")
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Robolectric records the intent instead of starting the activity. The intent is read from
        // the source activity's shadow and used to build CaldeTorActivity, so the page receives
        // the route's extras.
        AxisServices.getService(IUriService::class.java)!!.handlerUriDirect(from, "girgir://Me/CaldeTor?from=1", false)
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(CaldeTorActivity::class.java.name, intent.component?.className)
        val controller = Robolectric.buildActivity(CaldeTorActivity::class.java, intent).setup()
        try {
            // Status 3 from the server leads to the reviewing fragment.
            assertTrue(awaitFragment(controller.get(), CaldeTorReviewingFragment::class.java))

            val result = GirgirUser.GetIdentificationResultResp().apply { status = CaldeTorViewModel.SUCCESS; gender = 2 }
            // The push goes out on Sly as service girgirUser, method identifyUnicast, with the
            // serialized result as its payload.
            Sly.post(PushMessage(0L, "girgirUser", "identifyUnicast", MessageNano.toByteArray(result)))
            assertTrue(awaitFragment(controller.get(), CaldeTorReviewSuccessFragment::class.java))
        } finally {
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun theCheckStartsFromItsStartPageAndUploadsTheFramesOfTheCamera() {
        server.answer("girgirUser", "getIdentificationStatus", GirgirUser.GetIdentificationStatusResp::class.java, """{"code": 0, "status": 0}""")
        server.answer("girgirUser", "identificationPhoto", GirgirUser.IdentificationPhotoResp::class.java, """{"code": 0}""")
        // Built without an intent, unlike the page opened through the route.
        val controller = Robolectric.buildActivity(CaldeTorActivity::class.java).setup()
        try {
            val page = controller.get()
            // Status 0 from the server leads to the start fragment.
            assertTrue(awaitFragment(page, CaldeTorStartFragment::class.java))
            page.findViewById<View>(R.id.tv_caldetor_action).performClick()
            assertTrue(awaitFragment(page, CaldeTorIdentifyingFragment::class.java))

            // The stand-in camera's subject shakes the head, then opens the mouth; the frontal
            // frames captured meanwhile are uploaded and sent for review.
            val deadline = System.currentTimeMillis() + 10_000
            // Each round advances the main looper's clock by 100 ms. The loop stops when the
            // upload arrives or after ten seconds of wall time; if nothing arrives, single() below
            // throws.
            while (server.received("identificationPhoto").isEmpty() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(5)
            }
            // single() also fails if more than one identificationPhoto request was sent.
            val request = GirgirUser.IdentificationPhotoReq.parseFrom(server.received("identificationPhoto").single().data)
            assertTrue(request.photos.isNotEmpty())
            // After the upload, the page moves on to the reviewing fragment.
            assertTrue(awaitFragment(page, CaldeTorReviewingFragment::class.java))
        } finally {
            controller.pause().stop().destroy()
        }
    }
}
