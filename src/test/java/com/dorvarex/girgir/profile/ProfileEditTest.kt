/*
 * Tests the profile editor and the interest editor for signed-in uid 7 against girgirUser. setUp
 * registers a code 0 reply for updateUserInfo, so each save that passes the editor's checks leaves
 * a recorded request, which updates() decodes. The nickname test tries a blank name and an
 * eleven-character name, waits for any update and expects none, then expects exactly one for a
 * valid name. The interest test starts with 15 chosen, taps a 16th offered tag, leaves with back,
 * and expects only the original 15 ids to be sent.
 */
package com.dorvarex.girgir.profile

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.profile.edit.ProfileEditActivity
import com.dorvarex.girgir.profile.edit.ProfileInterestEditActivity
import com.dorvarex.girgir.repository.UserRepository
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirUser
import com.hydra.ServerStandIn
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
import tv.athena.util.AppContextHolder

/**
 * The profile editor sends an edited nickname to girgirUser only when the code's checks pass, and
 * the interest editor sends at most 15 interests.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileEditTest {
    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        IdGenerator.updateAccount(Account.Builder().withUserId(7L).build())
        UserRepository.getUserInfoCache().clear()
        answer("updateUserInfo", GirgirUser.UpdateUserInfoResp::class.java, """{"code": 0}""")
    }

    @After
    fun tearDown() {
        IdGenerator.clearCache()
    }

    private fun answer(function: String, message: Class<*>, body: String) = server.answer("girgirUser", function, message, body)

    /**
     * After waitFor, sleeps 100 ms and idles the looper so replies and posted work show before
     * asserting; waitFor returns even when the condition never holds, which the refusal check
     * relies on.
     */
    private fun await(done: () -> Boolean) {
        waitFor(done = done)
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Decodes every recorded updateUserInfo request, in order.
     */
    private fun updates() = ServerStandIn.received().filter { it.functionName == "updateUserInfo" }
        .map { GirgirUser.UpdateUserInfoReq.parseFrom(it.data) }

    @Test
    fun aNicknameReachesTheServerOnlyWhenNotEmptyNorTooLong() {
        UserRepository.saveUserInfoToCache(GirgirUser.UserInfo().apply { uid = 7L; nickName = "Mia" })
        val activity = Robolectric.buildActivity(ProfileEditActivity::class.java).setup().get()
        val nickname = activity.findViewById<EditText>(R.id.et_nickname)
        val save = activity.findViewById<TextView>(R.id.tv_save_nickname)

        // Both "  " (blank) and "Elevenchars" (11 characters) must be refused, while "Lena" (4)
        // passes.
        for (refused in listOf("  ", "Elevenchars")) {
            nickname.setText(refused)
            save.performClick()
        }
        // Waits for an update that must never come, so this step uses the whole wait.
        await { updates().isNotEmpty() }
        assertTrue(updates().isEmpty())

        nickname.setText("Lena")
        save.performClick()
        await { updates().isNotEmpty() }

        assertEquals("Lena", updates().single().userInfo.nickName)
        // A saved nickname must also reach the current-user LiveData.
        assertEquals("Lena", UserRepository.getCurrentUserInfoLiveData().value?.nickName)
    }

    @Test
    fun noMoreThanFifteenInterestsAreSent() {
        // Ids 1 to 15 with descriptions i1 to i15, already at the maximum.
        val chosen = (1..15).map { GirgirUser.Interest().apply { interestId = it; interestDesc = "i$it" } }
        UserRepository.saveUserInfoToCache(GirgirUser.UserInfo().apply { uid = 7L; interests = chosen.toTypedArray() })
        // Sixteen offered tags in one category; only tag 16 is not yet chosen.
        val offered = (1..16).joinToString(",") { """{"interestId": $it, "interestDesc": "i$it"}""" }
        answer("getBaseInfos", GirgirUser.GetBaseInfosResp::class.java, """{"code": 0, "interestBases": [{"interestId": 1, "interests": [$offered]}]}""")
        val controller = Robolectric.buildActivity(ProfileInterestEditActivity::class.java).setup()
        val pager = controller.get().findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp_interest)
        // The pager gets a child only once the base-infos reply was shown.
        await { pager.childCount > 0 }
        val tags = pager.getChildAt(0) as RecyclerView
        // Measure and layout create the view holders; the 4000-pixel height leaves room for
        // position 15, since findViewHolderForAdapterPosition returns null for a row not laid out.
        tags.measure(0, 0)
        tags.layout(0, 0, 1080, 4000)

        // Position 15 is tag 16, a tap past the limit.
        tags.findViewHolderForAdapterPosition(15)!!.itemView.performClick()
        // Leaving with back is what sends the update.
        controller.get().onBackPressed()
        await { updates().isNotEmpty() }

        // The sent list must keep ids 1 to 15 in order, without 16.
        assertEquals((1..15).toList(), updates().single().userInfo.interests.map { it.interestId })
    }
}
