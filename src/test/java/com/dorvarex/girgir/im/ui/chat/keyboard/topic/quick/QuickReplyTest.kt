/*
 * Exercises ImQuickReplyDialog, opened from the iv_model icon in ChatActivity, and also
 * QuickReplyViewModelV2 on its own. Each screen test caches a UserInfo whose partner flag the
 * asserts tie to either the template list or the ask to become a partner. It queues the
 * queryImTopicListV2 reply and only then opens the chat, since the dialog asks for the list as it
 * opens. Sending is measured against sentMessages() counts taken before each tap, and server calls
 * are parsed back from the recorded request data. tearDown clears the cached user so a partner
 * flag does not leak into the next test.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

import android.app.Application
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import auth.Account
import auth.UserSession
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.framework.base.ui.EmptyActivity
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.dialog.TemplatePreviewSendDialog
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.chat.ChatFragment
import com.dorvarex.girgir.repository.UserRepository
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.FindYouYrpcNotice
import com.girgir.proto.nano.GirgirUser
import com.syroren.im.HMR
import com.syroren.im.StandInChatService
import com.syroren.im.model.chat.contents.Audio
import com.syroren.im.model.chat.contents.Text
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The chat's quick-reply icon opens the saved templates (findYouYrpcNotice queryImTopicListV2); one picked is sent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QuickReplyTest {
    /**
     * Records requests and returns the replies queued with answer.
     */
    @get:Rule
    val server = ServerData()

    private val me = 7101L
    private val bob = 7102L

    @Before
    fun setUp() {
        tv.athena.util.AppContextHolder.init(RuntimeEnvironment.getApplication())
        UserSession.updateAccount(Account.Builder().withUserId(me).build())
        HMR.open(me, "", null)
    }

    @After
    fun tearDown() {
        // The cached UserInfo and the current-user live data are held in UserRepository, not in
        // the test, so both are cleared after each test.
        UserRepository.getUserInfoCache().remove(me)
        UserRepository.getCurrentUserInfoLiveData().value = null
    }

    /**
     * Caches a UserInfo for me with gender 0 and the given partner flag. The test with partner
     * false expects the become-partner view instead of the list.
     */
    private fun signedInAs(partner: Boolean) =
        UserRepository.saveUserInfoToCache(GirgirUser.UserInfo().apply { uid = me; gender = 0; this.partner = partner })

    /**
     * Queues the queryImTopicListV2 reply, splicing topics raw into the JSON array. For example,
     * templates("") gives a map entry whose topics array is empty.
     */
    private fun templates(topics: String) = server.answer("findYouYrpcNotice", "queryImTopicListV2",
        FindYouYrpcNotice.QueryImTopicListV2Resp::class.java, """{"code": 0, "topicMap": {"2": {"topics": [$topics]}}}""")

    /**
     * Set by openQuickReplies and read by tests that look for dialogs or started activities on the
     * chat. Reading it before openQuickReplies throws UninitializedPropertyAccessException.
     */
    private lateinit var chat: ChatActivity

    /** The chat with bob, its quick-reply icon tapped: the dialog's view. */
    private fun openQuickReplies(): View {
        // The screen size, as the main page (the chat's way in) reads it when it starts.
        com.dorvarex.girgir.framework.util.ScreenUtils.init(Robolectric.buildActivity(android.app.Activity::class.java).setup().get())
        // The chat with bob is built from buildIntent with ChatFrom.SESSION.
        chat = Robolectric.buildActivity(ChatActivity::class.java,
            ChatActivity.buildIntent(RuntimeEnvironment.getApplication(), bob, ChatFrom.SESSION)).setup().get()
        chat.findViewById<View>(R.id.iv_model).performClick()
        ShadowLooper.idleMainLooper()
        // The quick-reply dialog lives in ChatFragment's child fragment manager, not the
        // activity's. single() fails if it was not shown.
        val chatPage = chat.supportFragmentManager.fragments.first { it is ChatFragment }
        return chatPage.childFragmentManager.fragments.filterIsInstance<ImQuickReplyDialog>().single().requireView()
    }

    /**
     * Lays the list out, then counts only bound rows that have a tv_topic_send button, so rows of
     * any other kind are not counted.
     */
    private fun RecyclerView.rows(): Int {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return (0 until childCount).count { getChildAt(it).findViewById<View?>(R.id.tv_topic_send) != null }
    }

    @Test
    fun aPickedQuickReplyIsSentInTheChat() {
        signedInAs(partner = true)
        // Two text templates: 31 with auditType 2 and 32 with auditType 1. Both are listed, but
        // the send on the second must not send anything.
        templates("""{"id": 31, "topicName": "Evening", "topicType": 1, "auditType": 2, "textTopic": {"textTopic": "See you at eight"}},
                     {"id": 32, "topicName": "Pending", "topicType": 1, "auditType": 1, "textTopic": {"textTopic": "Not approved yet"}}""")
        val dialog = openQuickReplies()
        val list = dialog.findViewById<RecyclerView>(R.id.rv_topic_list)
        // waitFor returns the block's last result, so a timeout fails here rather than in a later
        // assert.
        assertTrue(waitFor { list.rows() == 2 })
        assertEquals("Evening", list.getChildAt(0).findViewById<TextView>(R.id.tv_topic_name).text.toString())
        val before = StandInChatService.get().sentMessages().size

        list.getChildAt(1).findViewById<View>(R.id.tv_topic_send).performClick()
        ShadowLooper.idleMainLooper()
        // Row 1 is the auditType 1 template; the count must be unchanged after tapping its send.
        assertEquals("a template not approved is not sent", before, StandInChatService.get().sentMessages().size)

        list.getChildAt(0).findViewById<View>(R.id.tv_topic_send).performClick()
        waitFor { StandInChatService.get().sentMessages().size > before }

        val sent = StandInChatService.get().sentMessages().last()
        assertEquals(bob, sent.receiver.id)
        assertEquals("See you at eight", (sent.content as Text).text)
    }

    @Test
    fun aVoiceTemplateIsSentAsAVoiceMessage() {
        signedInAs(partner = true)
        // One topicType 2 template with an audio URL and duration 6. It must go out as a single
        // Audio message carrying that URL and duration.
        templates("""{"id": 33, "topicName": "Voice", "topicType": 2, "auditType": 2, "audioTopic": {"audioTopic": "https://media.example/hi.aac", "audioDuration": 6}}""")
        val list = openQuickReplies().findViewById<RecyclerView>(R.id.rv_topic_list)
        assertTrue(waitFor { list.rows() == 1 })
        val before = StandInChatService.get().sentMessages().size

        list.getChildAt(0).findViewById<View>(R.id.tv_topic_send).performClick()
        waitFor { StandInChatService.get().sentMessages().size > before }

        // Exactly one message is added, not a text alongside the voice.
        assertEquals(before + 1, StandInChatService.get().sentMessages().size)
        val voice = StandInChatService.get().sentMessages().last().content as Audio
        assertEquals("https://media.example/hi.aac", voice.url)
        assertEquals(6, voice.duration)
    }

    @Test
    fun aTemplateTappedOpensItsPreviewWhoseSendSendsThatTemplate() {
        signedInAs(partner = true)
        templates("""{"id": 41, "topicName": "One", "topicType": 1, "auditType": 2, "textTopic": {"textTopic": "first words"}},
                     {"id": 42, "topicName": "Two", "topicType": 1, "auditType": 2, "textTopic": {"textTopic": "second words"}}""")
        val list = openQuickReplies().findViewById<RecyclerView>(R.id.rv_topic_list)
        assertTrue(waitFor { list.rows() == 2 })
        val before = StandInChatService.get().sentMessages().size

        // Tapping the row body, not its send button, opens TemplatePreviewSendDialog on the
        // activity's fragment manager. Its OK sends second words, which shows the preview used the
        // tapped row rather than the first.
        list.getChildAt(1).findViewById<View>(R.id.qr_item_content).performClick()
        ShadowLooper.idleMainLooper()
        val preview = chat.supportFragmentManager.fragments.filterIsInstance<TemplatePreviewSendDialog>().single()
        preview.requireView().findViewById<View>(R.id.tv_ok).performClick()
        waitFor { StandInChatService.get().sentMessages().size > before }

        assertEquals("second words", (StandInChatService.get().sentMessages().last().content as Text).text)
    }

    @Test
    fun withNoTemplatesTheDialogShowsTheEmptyTipsAndItsAddButtonAddsAQuickReply() {
        signedInAs(partner = true)
        // An empty topics array, so the dialog is expected to show the empty tips with its add
        // button and hide fv_topic.
        templates("")
        val dialog = openQuickReplies()
        // Waits for the list request before polling the empty view.
        server.awaitRequests(1)
        waitFor { dialog.findViewById<View>(R.id.fl_qr_content_empty).visibility == View.VISIBLE }

        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.fl_qr_content_empty).visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tv_empty_action).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.fv_topic).visibility)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.topic_fragment_empty_qr_content),
            dialog.findViewById<TextView>(R.id.tv_empty_tips).text.toString())

        // Queued before the add button is tapped, because saving in the editor makes this call.
        server.answer("findYouYrpcNotice", "addNewImTopicV2", FindYouYrpcNotice.AddNewImTopicV2Resp::class.java, """{"code": 0}""")
        dialog.findViewById<View>(R.id.tv_empty_action).performClick()
        // The add button starts EmptyActivity from the chat, and the test builds it from that
        // intent to use as the editor.
        val intent = shadowOf(chat).nextStartedActivity
        assertEquals(EmptyActivity::class.java.name, intent.component?.className)
        val editor = Robolectric.buildActivity(EmptyActivity::class.java, intent).setup().get()
        editor.findViewById<EditText>(R.id.et_topic_name).setText("Hello")
        editor.findViewById<EditText>(R.id.et_text_content).setText("Nice to meet you")
        editor.findViewById<View>(R.id.tv_save).performClick()
        assertTrue(waitFor { editor.isFinishing })

        // The one recorded addNewImTopicV2 request is parsed, and its wrapperModel must hold the
        // typed name, the typed text and topicType 1.
        val added = FindYouYrpcNotice.AddNewImTopicV2Req.parseFrom(server.received("addNewImTopicV2").single().data).wrapperModel
        assertEquals("Hello", added.topicName)
        assertEquals(1, added.topicType)
        assertEquals("Nice to meet you", added.textTopic.textTopic)
    }

    @Test
    fun editingAVoiceTemplateWithANewLocalFileSendsTheUploadedUrl() {
        // Drives the view model directly with no screen. topicId is 33 and the audio source is a
        // local file path; the file is written with 64 bytes so it exists.
        server.answer("findYouYrpcNotice", "editImTopicV2", FindYouYrpcNotice.EditImTopicV2Resp::class.java, """{"code": 0}""")
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "new_voice.aac").apply { writeBytes(ByteArray(64) { 3 }) }
        val viewModel = QuickReplyViewModelV2().apply {
            topicId = 33
            audioTopicData.value = FindYouYrpcNotice.AudioTopic().apply { audioTopic = file.path; audioDuration = 4 }
        }
        val code = AtomicReference<Int>()
        // editTopicUnCheck is a suspend call. Launching it Unconfined starts it on this thread,
        // and the AtomicReference carries its result code to the polling waitFor.
        GlobalScope.launch(Dispatchers.Unconfined) { code.set(viewModel.editTopicUnCheck("Voice", 2)) }
        assertTrue("timed out: the edit", waitFor { code.get() != null })

        assertEquals(0, code.get())
        val edited = FindYouYrpcNotice.EditImTopicV2Req.parseFrom(server.received("editImTopicV2").single().data).wrapperModel
        assertEquals(33L, edited.id)
        // The sent audioTopic must be the uploaded location, not the local path; here it begins
        // with file: and contains /uploads/IM_Audio/. The value is printed on failure.
        assertTrue(edited.audioTopic.audioTopic, edited.audioTopic.audioTopic.startsWith("file:") && edited.audioTopic.audioTopic.contains("/uploads/IM_Audio/"))
        assertEquals(4, edited.audioTopic.audioDuration)
    }

    @Test
    fun aUserWhoIsNoPartnerIsAskedToBecomeOne() {
        // No templates are queued. With partner false the dialog has the become-partner view and
        // no template list.
        signedInAs(partner = false)
        val dialog = openQuickReplies()

        assertTrue(dialog.findViewById<View?>(R.id.tv_topic_tobe_partner) != null)
        assertTrue(dialog.findViewById<View?>(R.id.rv_topic_list) == null)
    }
}
