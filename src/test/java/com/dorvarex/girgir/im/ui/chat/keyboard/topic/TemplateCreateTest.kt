package com.dorvarex.girgir.im.ui.chat.keyboard.topic

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.EditText
import android.widget.TextView
import auth.Account
import auth.UserSession
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.dialog.SetTemplateNameDialog
import com.dorvarex.girgir.schemalaunch.UriServiceImpl
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirNotice
import com.google.protobuf.nano.MessageNano
import com.jxinsurance.tcqianshou.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A topic template made on the page its girgir://im/msgtemplatecreate link opens goes to the server under the name given, also after a refused empty submit. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TemplateCreateTest {
    /**
     * Answers and records the app's server calls; an answer must be set before the screen makes
     * that call.
     */
    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        UserSession.updateAccount(Account.Builder().withUserId(8101L).build())
    }

    @Test
    fun aTemplateMadeFromItsLinkIsAddedUnderItsName() {
        server.answer("girgirNotice", "addCustomizeImTopicV1", GirgirNotice.AddCustomizeImTopicV1Resp::class.java, """{"code": 0}""")
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // route returns true when it handled the link. The page is then built from the intent that
        // was started from the host activity.
        assertTrue(UriServiceImpl().route(from, "girgir://im/msgtemplatecreate"))
        val page = Robolectric.buildActivity(AddTemplateActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()

        // A submit with nothing entered is refused; the next tap, a second later, with text, goes on.
        page.findViewById<View>(R.id.tv_submit).performClick()
        // Idles the main looper through one second of clock time, so the next tap falls a second
        // after the refused one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The empty submit must not have shown the name dialog.
        assertTrue(page.supportFragmentManager.fragments.none { it is SetTemplateNameDialog })
        page.findViewById<EditText>(R.id.et_text_content).setText("Shall we talk tonight?")
        page.findViewById<View>(R.id.tv_submit).performClick()
        ShadowLooper.idleMainLooper()
        // single() fails if the name dialog is missing or was shown more than once.
        val dialog = page.supportFragmentManager.fragments.filterIsInstance<SetTemplateNameDialog>().single()
        dialog.requireView().findViewById<EditText>(R.id.et_template_name).setText("Evening")
        dialog.requireView().findViewById<View>(R.id.tv_template_name_ok).performClick()
        // Waits for the one request before polling for the page to finish.
        server.awaitRequests(1)
        waitFor { page.isFinishing }

        // The recorded request bytes are merged into a fresh AddCustomizeImTopicV1Req so the
        // fields set by the editor and the dialog can be read.
        val req = MessageNano.mergeFrom(GirgirNotice.AddCustomizeImTopicV1Req(), server.received("addCustomizeImTopicV1").single().data)
        assertEquals("Evening", req.topicName)
        assertEquals("Shall we talk tonight?", req.textTopic)
        assertTrue(page.isFinishing)
    }

    @Test
    fun aVoiceTemplateOpenedForEditingCanBeLeft() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Opened with 7L, the name Evening and a voice MediaItem whose audioDuration is 5.
        AddTemplateActivity.startActivity(from, 7L, "Evening", audio = MediaItem(2, "http://localhost/voice.aac", audioDuration = 5))
        val page = Robolectric.buildActivity(AddTemplateActivity::class.java, shadowOf(from).nextStartedActivity).setup()
        // Pausing and stopping the page must not throw. After leaving, the tip still shows the
        // duration 5 with an s suffix.
        page.pause().stop()
        assertEquals("5s", page.get().findViewById<TextView>(R.id.tv_audio_tip).text.toString())
    }
}
