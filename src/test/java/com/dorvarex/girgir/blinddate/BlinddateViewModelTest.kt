/*
 * Each test drives BlinddateViewModel inside a FragmentActivity built by Robolectric, taking the
 * view model from that activity's ViewModelProvider. The test calls onCreate, then reaches the
 * room's features through getApi or getComponent. One test observes the user-card feature and
 * checks that the uid passed to showUserCard reaches the observer. The other answers
 * checkLivePermission through the ServerData rule, then deletes that answer file so the next
 * request fails. tearDown releases the view model while the activity is still alive, then takes
 * the activity through pause, stop and destroy.
 */
package com.dorvarex.girgir.blinddate

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.usercard.IUserCard
import com.dorvarex.girgir.usercard.ui.UserCardBuilder
import com.dorvarex.girgir.video.preview.IPrepare
import com.dorvarex.girgir.waitFor
import com.yy.liveplatform.proto.nano.GirgirMedia
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The blind-date room's view model as its screen creates it: onCreate registers the room's
 * features, through which a user's card is opened and the prepare screen asks whether this user
 * may start a live.
 */
@RunWith(RobolectricTestRunner::class)
class BlinddateViewModelTest {

    @get:Rule
    val server = ServerData()
    /**
     * JUnit builds a new test instance for each test, so each test gets its own activity and view
     * model.
     */
    private val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val viewModel = ViewModelProvider(screen.get()).get(BlinddateViewModel::class.java)

    @After
    fun tearDown() {
        viewModel.release()
        screen.pause().stop().destroy()
    }

    @Test
    fun onCreateRegistersFeaturesAndOpensUserCard() {
        // onCreate comes first; the !! on getApi below fails the test if the feature has not been
        // registered.
        viewModel.onCreate(screen.get())
        var card: UserCardBuilder? = null
        // The observer is registered before showUserCard, so the card that call posts is captured;
        // card stays null if nothing is posted.
        viewModel.getApi(IUserCard::class.java)!!.observeShowCardDialog(Observer { card = it })
        viewModel.getApi(IUserCard::class.java)!!.showUserCard(42L, isOnMic = true)
        assertEquals(42L, card?.uid)
    }

    @Test
    fun livePermissionReachesPrepareScreenAndFailureGivesNull() {
        viewModel.onCreate(screen.get())
        val prepare = viewModel.getComponent(IPrepare::class.java)!!
        val answers = mutableListOf<GirgirMedia.CheckLivePermissionResp?>()
        // Every answer is appended in order, null included, so answers[0] is the served reply and
        // answers[1] the failed one.
        prepare.observerLivePermission(screen.get(), Observer { answers.add(it) })

        server.answer("lpfMedia", "checkLivePermission", GirgirMedia.CheckLivePermissionResp::class.java,
            """{"result": 1, "extend": ""}""")
        prepare.requestLivePermission(21)
        assertTrue(waitFor { answers.size == 1 })
        assertEquals(1, answers[0]?.result)
        // The request the server received is decoded to check that the 21 passed to
        // requestLivePermission was sent as liveBzType.
        assertEquals(21, GirgirMedia.CheckLivePermissionReq.parseFrom(server.received("checkLivePermission")[0].data).liveBzType)

        // The server no longer answers: the request fails.
        server.dir.resolve("lpfMedia/checkLivePermission.json").delete()
        prepare.requestLivePermission(21)
        assertTrue(waitFor { answers.size == 2 })
        // A failed request still delivers an answer, as null, which is why the list reaches size
        // 2.
        assertNull(answers[1])
    }
}
