/*
 * Tests ProfileActivity for uid 42 while signed in as uid 1, so the page shows another user. The
 * open helper builds the page with the uid extra, polls up to 5 s for the getUserInfos request,
 * sleeps 100 ms and idles the main looper so the reply is rendered. When no reply is registered,
 * the helper still returns once the poll runs out. One test checks the fields and the other-user
 * actions when there is a reply; the other checks the retry view when there is none.
 */
package com.dorvarex.girgir.profile

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.repository.UserRepository
import com.girgir.proto.nano.GirgirUser
import com.hydra.ServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.util.AppContextHolder

/**
 * A profile page shows the user's info as girgirUser answers it, with follow and chat for another
 * user; without an answer it offers to retry.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        // Signed-in uid 1 differs from the viewed uid 42, and the cleared cache makes the page ask
        // the server.
        IdGenerator.updateAccount(Account.Builder().withUserId(1L).build())
        UserRepository.getUserInfoCache().clear()
    }

    @After
    fun tearDown() {
        IdGenerator.clearCache()
    }

    /**
     * Register any reply before calling, since the page is created here.
     */
    private fun open(uid: Long): ProfileActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java).putExtra(ProfileActivity.KEY_UID, uid)
        val activity = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        val deadline = System.currentTimeMillis() + 5000
        while (ServerStandIn.received().none { it.functionName == "getUserInfos" } && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // The extra sleep gives the reply time to land after the request is seen.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun anotherUsersProfileShowsTheServersInfo() {
        // One user 42 with a single interest, so the interests view must show just "music".
        server.answer("girgirUser", "getUserInfos", GirgirUser.GetUserInfosResp::class.java, """{"code": 0, "userInfos": [{"uid": 42, "nickName": "Mia", "age": 23, "aboutMe": "hi",
            "interests": [{"interestId": 3, "interestDesc": "music"}]}]}""")

        val activity = open(42L)

        assertEquals("Mia", activity.findViewById<TextView>(R.id.tv_nickname).text.toString())
        assertEquals("music", activity.findViewById<TextView>(R.id.tv_interests).text.toString())
        // For another user, the actions row shows and the retry view stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_other_actions).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_refresh).visibility)
    }

    @Test
    fun noAnswerOffersToRetry() {
        // With no reply registered, the helper waits out its 5 s poll and the page must offer the
        // retry view.
        val activity = open(42L)

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_refresh).visibility)
    }
}
