package com.duowan.voice.videochat

import android.app.Activity
import auth.Account
import auth.IdGenerator
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.ServerData
import com.duowan.voice.videochat.link.dialog.VCInviteDialog
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.home.event.VCInviteDialogEvent
import com.google.protobuf.nano.MessageNano
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import org.junit.Rule
import push.PushMessage
import tv.athena.core.sly.Sly
import app.axis.AxisServices
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.ChatParams
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.api.VideoChatFrom
import com.duowan.voice.videochat.base.DataSourceManager
import com.duowan.voice.videochat.userinfo.UserInfoComponent
import com.dorvarex.girgir.schemalaunch.IUriService
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.util.AppContextHolder

/**
 * A call placed by deep link (URI VIDEO_CHAT_CALL) goes through IVideoChatService to the call
 * page as the calling side, which takes the call's params and hosts its components.
 */
@RunWith(RobolectricTestRunner::class)
class VideoChatCallTest {

    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        IdGenerator.updateAccount(Account.Builder().withUserId(1L).build())
    }

    @After
    fun tearDown() {
        DataSourceManager.destroy()
        DataSourceManager.chatParams = null
        IdGenerator.clearCache()
    }

    @Test
    fun deepLinkCallOpensTheCallPageAsCaller() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        AxisServices.getService(IUriService::class.java)!!
            .handlerUriDirect(from, "girgir://videoChat/call?uid=42&from=2&mediaType=4", false)

        val intent = shadowOf(from).nextStartedActivity
        assertEquals(VideoChatActivity::class.java.name, intent.component?.className)
        val params = intent.getSerializableExtra(VideoChatActivity.KEY_CHAT_PARAMS) as ChatParams
        assertTrue(params.isCall)
        assertEquals(42L, params.targetUid)
        assertEquals(BusinessType.AUDIO_1V1, params.businessType)
        assertEquals(VideoChatFrom.INVITE_FROM_PROFILE, params.from)

        val service = AxisServices.getService(IVideoChatService::class.java)!!
        assertFalse(service.isIn1v1Function())
        val controller = Robolectric.buildActivity(VideoChatActivity::class.java, intent).setup()
        val page = controller.get()
        assertEquals(params, DataSourceManager.chatParams)
        assertTrue(page.supportFragmentManager.fragments.any { it is UserInfoComponent })
        assertTrue(service.isVideoChatActivity(page) && service.isIn1v1Function())
        controller.destroy()
    }

    @Test
    fun incomingInviteShowsItsDialogAndAcceptingOpensTheCallPage() {
        val top = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AppManager.addActivity(top)
        AxisServices.getService(IVideoChatService::class.java)!!
        val invite = Lpfm2ClientInterconnect.InviteInterconnectUnicast().apply {
            inviteUserInfo = Lpfm2ClientInterconnect.InviteUserInfo().apply {
                uid = 77; sid = 9001
                user = Lpfm2ClientInterconnect.InterconnectUser().apply { uid = 77; sid = 9001 }
            }
            linkModeType = BusinessType.VIDEO_1V1.value
        }
        Sly.post(PushMessage(0L, "lpfm2Interconnect", "inviteInterconnectUnicast", MessageNano.toByteArray(invite)))
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = top.supportFragmentManager.fragments.filterIsInstance<VCInviteDialog>().single()
        assertTrue(dialog.isAdded)
        // The dialog's accept button posts this answer once the caller's info is shown.
        Sly.post(VCInviteDialogEvent(77L, 9001L, true, BusinessType.VIDEO_1V1.value))
        shadowOf(Looper.getMainLooper()).idle()

        val params = shadowOf(top).nextStartedActivity.getSerializableExtra(VideoChatActivity.KEY_CHAT_PARAMS) as ChatParams
        assertFalse(params.isCall)
        assertEquals(77L, params.targetUid)
        assertEquals(9001L, params.sid)
        assertEquals(BusinessType.VIDEO_1V1, params.businessType)
        AppManager.removeActivity(top)
    }
}
