/*
 * Checks that PersonalFragment's name view follows the cached user info of signed-in uid 7. The
 * cache is cleared and seeded with nickname Mia before the fragment is added, then overwritten
 * with Lena. Each value must show once the main looper is idled. tearDown clears the account cache
 * so uid 7 is not left for other tests.
 */
package com.dorvarex.girgir.personal

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.repository.UserRepository
import com.girgir.proto.nano.GirgirUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.util.AppContextHolder

/** The ME tab shows the signed-in user that IUserService holds, and follows its changes. */
@RunWith(RobolectricTestRunner::class)
class PersonalFragmentTest {

    @After
    fun tearDown() {
        IdGenerator.clearCache()
    }

    @Test
    fun theMeTabShowsTheSignedInUser() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        IdGenerator.updateAccount(Account.Builder().withUserId(7L).build())
        // Cleared first so an entry from an earlier test cannot stand in place of the seeded one.
        UserRepository.getUserInfoCache().clear()
        UserRepository.saveUserInfoToCache(GirgirUser.UserInfo().apply { uid = 7L; nickName = "Mia" })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = PersonalFragment()

        // commitNow attaches the fragment at once, so requireView works right after.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val name = fragment.requireView().findViewById<TextView>(R.id.tv_name)
        assertEquals("Mia", name.text.toString())

        // Saving the same uid again is the change the fragment must follow; the looper is idled
        // before checking the text.
        UserRepository.saveUserInfoToCache(GirgirUser.UserInfo().apply { uid = 7L; nickName = "Lena" })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Lena", name.text.toString())
    }
}
