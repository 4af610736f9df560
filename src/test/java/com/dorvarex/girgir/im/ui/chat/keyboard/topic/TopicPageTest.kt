/*
 * Starts TopicActivity directly and checks that it hosts a TopicFragment once the main looper has
 * run. It then taps the add-template button and checks that the next activity started is
 * AddTemplateActivity. setUp puts the app context and a signed-in account in place before the
 * activity is built.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic

import android.app.Application
import android.content.Intent
import android.view.View
import auth.Account
import auth.UserSession
import com.jxinsurance.tcqianshou.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The topic page lists the user's topics and opens the template editor to add one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TopicPageTest {

    @Before
    fun setUp() {
        tv.athena.util.AppContextHolder.init(RuntimeEnvironment.getApplication())
        UserSession.updateAccount(Account.Builder().withUserId(8001L).build())
    }

    @Test
    fun theTopicPageOpensTheTemplateEditorToAddATopic() {
        val intent = Intent(RuntimeEnvironment.getApplication(), TopicActivity::class.java)
        val page = Robolectric.buildActivity(TopicActivity::class.java, intent).setup().get()
        // Runs queued main-thread work before the fragment manager is searched.
        ShadowLooper.idleMainLooper()
        assertTrue(page.supportFragmentManager.fragments.any { it is TopicFragment })

        page.findViewById<View>(R.id.tv_add_template).performClick()

        // Only the started intent's target class is checked; the editor itself is never built
        // here.
        assertEquals(AddTemplateActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }
}
