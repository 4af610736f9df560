/*
 * Waits for launch, makes a bare activity the top page, posts an encoded invite push, and checks
 * that the invite dialog joined that activity; the call service is touched only afterwards, to
 * clear the invite.
 */
package com.duowan.voice.videochat

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.framework.util.AppManager
import app.axis.AxisServices
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.link.dialog.VCInviteDialog
import com.google.protobuf.nano.MessageNano
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import push.PushMessage
import tv.athena.core.sly.Sly

/** From the app's start, with no page asking for the call service, an incoming invite shows its dialog on the top page. */
@RunWith(RobolectricTestRunner::class)
class VideoChatInviteAtStartTest {

    @Test
    fun theStartedAppShowsAnIncomingInvite() {
        val app = RuntimeEnvironment.getApplication() as GirGirApplication
        // Fails unless launch work ends within the 10_000 the await is given.
        assertTrue(app.launchDispatcher.await(10_000))
        val top = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val invite = Lpfm2ClientInterconnect.InviteInterconnectUnicast().apply {
            inviteUserInfo = Lpfm2ClientInterconnect.InviteUserInfo().apply {
                uid = 78; sid = 9002
                // Same uid and sid on the info and its nested user.
                user = Lpfm2ClientInterconnect.InterconnectUser().apply { uid = 78; sid = 9002 }
            }
            linkModeType = BusinessType.VIDEO_1V1.value
        }
        // The invite travels as nano-protobuf bytes in a push message.
        Sly.post(PushMessage(0L, "lpfm2Interconnect", "inviteInterconnectUnicast", MessageNano.toByteArray(invite)))
        // Runs queued main-looper work so the dialog exists before the check.
        shadowOf(Looper.getMainLooper()).idle()

        try {
            assertTrue(top.supportFragmentManager.fragments.any { it is VCInviteDialog })
        } finally {
            // Runs even if the check fails, clearing the invite and dropping the activity.
            AxisServices.getService(IVideoChatService::class.java)?.clearInviteInfo()
            AppManager.removeActivity(top)
        }
    }
}
