/*
 * Robolectric tests drive the one-to-one call page from both sides through the shared
 * VideoChatCallSetup rule, whose server records every request and replays the answers a test
 * registers. A test registers its answers first, because the page sends getEmptyRoom and the
 * invite as soon as it is set up. It then opens the page or posts a server push through Sly, idles
 * the main looper and waits until the recorded requests or the views reach the expected state. The
 * expected ids trace back to those answers: room 5001 from getEmptyRoom and connect id 7001 from
 * startInterconnect. The rule's after() destroys whatever page a test leaves in call.page.
 */
package com.duowan.voice.videochat

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.waitFor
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.view.View
import android.widget.SeekBar
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import com.dorvarex.girgir.videobeauty.ui.BeautyPanelDialog
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.revenue.pay.wallet.dialogs.WalletDialog
import com.duowan.voice.videochat.link.LinkComponent
import com.duowan.voice.videochat.facemonitor.VideoChatEndReportDialog
import com.duowan.voice.zeus.ThunderManager
import android.view.ViewGroup
import com.girgir.proto.nano.GirgirLiveplay
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import com.hydra.ServerStandIn
import com.duowan.voice.videochat.minimize.view.MinimizeView
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import com.duowan.voice.videochat.api.LinkStatus
import org.robolectric.shadows.ShadowSettings

/**
 * A call placed by deep link (URI VIDEO_CHAT_CALL) goes through IVideoChatService to the call
 * page as the calling side, which takes the call's params and hosts its components.
 */
@RunWith(RobolectricTestRunner::class)
class VideoChatCallTest {

    /**
     * JUnit needs a public rule member, so the annotation targets the Kotlin getter. The rule
     * wraps ServerData's own rule around its before and after, so the server is ready before the
     * signed-in setup runs and outlives the page teardown.
     */
    @get:Rule
    val call = VideoChatCallSetup()
    /**
     * Read through the rule on every access, so each test sees the one server that the rule owns.
     */
    private val server get() = call.server

    private fun text(id: Int) = call.text(id)

    private fun shown(id: Int) = call.shown(id)

    /**
     * The call page is never opened through openCall here, so the test can check the intent the
     * deep link built before it starts the page from that same intent.
     */
    @Test
    fun deepLinkCallOpensTheCallPageAsCaller() {
        call.answerTheLink()
        // A bare launcher activity whose shadow records the intent that the URI handler starts.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        AxisServices.getService(IUriService::class.java)!!
            .handlerUriDirect(from, "girgir://videoChat/call?uid=42&from=2&mediaType=4", false)

        // The deep link starts the call page from this launcher instead of opening it directly, so
        // the intent is taken from its shadow.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(VideoChatActivity::class.java.name, intent.component?.className)
        // The link's uid, from and mediaType parameters must come out as 42, INVITE_FROM_PROFILE
        // and AUDIO_1V1 in the params the page receives.
        val params = intent.getSerializableExtra(VideoChatActivity.KEY_CHAT_PARAMS) as ChatParams
        assertTrue(params.isCall)
        assertEquals(42L, params.targetUid)
        assertEquals(BusinessType.AUDIO_1V1, params.businessType)
        assertEquals(VideoChatFrom.INVITE_FROM_PROFILE, params.from)

        val service = AxisServices.getService(IVideoChatService::class.java)!!
        // No call page exists yet, so the service must not report a one-to-one call in progress.
        assertFalse(service.isIn1v1Function())
        // Paused and closed after the test, as the page leaves the screen: the dialog queue follows it.
        call.page = Robolectric.buildActivity(VideoChatActivity::class.java, intent).setup()
        val page = call.page!!.get()
        // Creating the page publishes its params globally. The rule's after() resets
        // DataSourceManager.chatParams to null so the next test starts without them.
        assertEquals(params, DataSourceManager.chatParams)
        assertTrue(page.supportFragmentManager.fragments.any { it is UserInfoComponent })
        assertTrue(service.isVideoChatActivity(page) && service.isIn1v1Function())
    }

    @Test
    fun aPlacedCallShowsItsCallingStateUntilTheInvitedSideAnswers() {
        call.answerTheLink()
        // Caller params: isCall true, target 42, and sid 0 because the room comes from
        // getEmptyRoom.
        val activity = call.openCall(ChatParams(true, 42L, 0L, BusinessType.VIDEO_1V1))
        assertTrue(activity.supportFragmentManager.fragments.any { it is LinkComponent })
        assertEquals(activity.getString(R.string.video_chat_calling), text(R.id.tv_chat_status).text.toString())
        // Before any answer the caller can only cancel. Accept and hang-up stay hidden until the
        // state changes.
        assertTrue(shown(R.id.tv_chat_cancel) && !shown(R.id.tv_chat_accept) && !shown(R.id.tv_chat_close_link))
        // An empty room of the call's type, then the invite of 42 into it.
        assertTrue(waitFor { server.received("inviteInterconnect").isNotEmpty() })
        // Exactly one room is requested. A retry would show up here as a second entry.
        assertEquals(1, server.received("getEmptyRoom").size)
        val invite = Lpfm2ClientInterconnect.InviteInterconnectReq.parseFrom(server.received("inviteInterconnect").single().data)
        assertEquals(42L, invite.beInviteUid)
        // The 5001 is the room that answerTheLink's getEmptyRoom answer hands out.
        assertEquals(5001L, invite.sid)
        assertFalse(invite.cancelInvite)

        // The push idles the main looper, so the accepted result is delivered before the wait
        // begins.
        call.answerInvite(true)
        assertTrue(waitFor { text(R.id.tv_chat_status).text.toString() == activity.getString(R.string.video_chat_connected) })
        assertTrue(shown(R.id.tv_chat_close_link) && !shown(R.id.tv_chat_cancel))
        assertTrue(waitFor { server.received("startInterconnect").isNotEmpty() })
    }

    @Test
    fun aRefusedInviteClosesTheCallersPage() {
        call.answerTheLink()
        val activity = call.openCall(ChatParams(true, 42L, 0L, BusinessType.VIDEO_1V1))
        assertTrue(waitFor { server.received("inviteInterconnect").isNotEmpty() })
        call.answerInvite(false)
        assertTrue(waitFor { activity.isFinishing })
        // A refused call must never take the mic, so no startInterconnect is recorded.
        assertTrue(server.received("startInterconnect").isEmpty())
    }

    @Test
    fun anUnansweredCallEndsAtItsTimerWithItsCancelSent() {
        call.answerTheLink()
        val activity = call.openCall(ChatParams(true, 42L, 0L, BusinessType.VIDEO_1V1))
        // The link's data source behind the LinkComponent's view model. The !! fails the test if
        // the component has not created one.
        val link = activity.supportFragmentManager.fragments.filterIsInstance<LinkComponent>().single().viewModel.dataSource!!
        // The invite is out (its answer names no timeout): the call waits 30 s for the other side.
        assertTrue(waitFor { link.isConnectingMultCaller })
        // After 29 of the 30 s the page must still be open, which shows the timer does not fire
        // early.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(29))
        assertFalse(activity.isFinishing)
        // One more second reaches 30 s. The timer then sends a second invite that carries the
        // cancel flag.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(waitFor { server.received("inviteInterconnect").size == 2 })
        assertTrue(Lpfm2ClientInterconnect.InviteInterconnectReq.parseFrom(server.received("inviteInterconnect").last().data).cancelInvite)
        assertTrue(waitFor { activity.isFinishing })
    }

    @Test
    fun theBackKeyOnARingingCallAsksAndItsConfirmCancelsTheCall() {
        call.answerTheLink()
        val activity = call.openCall(ChatParams(true, 42L, 0L, BusinessType.VIDEO_1V1))
        assertTrue(waitFor { server.received("inviteInterconnect").isNotEmpty() })
        // The back key asks first; its 确定 cancels the invite, leaves the mic and the room and closes the page.
        activity.onBackPressed()
        // The idle lets the confirm dialog's fragment commit. The page stays open, which shows
        // that back only asked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        val confirm = activity.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().single()
        confirm.requireView().findViewById<View>(com.dorvarex.girgir.commonresource.R.id.tv_common_dialog_confirm).performClick()
        assertTrue(waitFor { server.received("closeInterconnect").isNotEmpty() && server.received("exitChannel").isNotEmpty() })
        assertTrue(activity.isFinishing)
        // The original invite plus its cancel make two invites, and the last one carries
        // cancelInvite.
        assertEquals(2, server.received("inviteInterconnect").size)
        assertTrue(Lpfm2ClientInterconnect.InviteInterconnectReq.parseFrom(server.received("inviteInterconnect").last().data).cancelInvite)
    }

    @Test
    fun closingTheFloatOfACallThatStillRingsCancelsIt() {
        // Granting the overlay permission lets minimizing add its float window instead of stopping
        // there.
        ShadowSettings.setCanDrawOverlays(true)
        val below = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The page below is registered with AppManager, so the float is looked up among the views
        // of that page's window manager.
        AppManager.addActivity(below)
        call.answerTheLink()
        val activity = call.openCall(ChatParams(true, 42L, 0L, BusinessType.VIDEO_1V1))
        val link = activity.supportFragmentManager.fragments.filterIsInstance<LinkComponent>().single().viewModel.dataSource!!
        val statuses = mutableListOf<LinkStatus>()
        // The observer is not tied to a lifecycle, so it keeps collecting statuses after the call
        // page is destroyed.
        link.linkStatus.observeForever { statuses += it }
        assertTrue(waitFor { server.received("inviteInterconnect").isNotEmpty() })
        // Minimized while 42's side rings: the page goes, its float shows over the page below.
        text(R.id.tv_chat_minimize).performClick()
        val float = { Shadow.extract<ShadowWindowManagerImpl>(below.windowManager).views.filterIsInstance<MinimizeView>().singleOrNull() }
        assertTrue(activity.isFinishing && float() != null)
        // The finished page is destroyed here and call.page is cleared, so after() does not drive
        // this controller a second time.
        call.page!!.pause().stop().destroy()
        call.page = null
        float()!!.findViewById<View>(R.id.iv_close).performClick()
        // The invite is cancelled, the mic and channel left, the float gone.
        assertTrue(waitFor { server.received("inviteInterconnect").size == 2 && server.received("closeInterconnect").isNotEmpty()
            && server.received("exitChannel").isNotEmpty() })
        assertTrue(Lpfm2ClientInterconnect.InviteInterconnectReq.parseFrom(server.received("inviteInterconnect").last().data).cancelInvite)
        assertTrue(waitFor { LinkStatus.CANCEL in statuses })
        assertEquals(null, float())
        // The page below is unregistered so later tests do not find it in AppManager.
        AppManager.removeActivity(below)
    }

    @Test
    fun hangingUpAConnectedCallShowsItsEndViewWithTheCost() {
        // A 65 s call costing 30, which the end view must show as 01:05 and a price containing 30.
        server.answer("lpfExtbzPayphone", "getDualPayLiveData", LpfExtbzPayphone.GetDualPayLiveDataResp::class.java,
            """{"code": 0, "liveDuration": 65, "payAmount": 30}""")
        // A balance of 500 still covers calls, so no wallet offer is expected after the call.
        server.answer("girgirLivePlay", "queryOne2oneUserAccountBalanceInfo", GirgirLiveplay.QueryOne2oneUserAccountBalanceResp::class.java,
            """{"code": 0, "accountBalance": 500}""")
        // Default connected call: user 1 as a man calls 42 on video, and the link reaches LIVING
        // with connect id 7001.
        val activity = call.connectedCall()
        text(R.id.tv_chat_close_link).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The hang-up asks first; confirming ends the link.
        val confirm = activity.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().single()
        confirm.requireView().findViewById<View>(com.dorvarex.girgir.commonresource.R.id.tv_common_dialog_confirm).performClick()
        assertTrue(waitFor { shown(R.id.fl_chat_end) })
        // The end view replaces the call inside the same page, so the page must still be open.
        assertFalse(activity.isFinishing)
        assertTrue(waitFor { activity.findViewById<TextView>(R.id.tv_end_price_male)?.text?.contains("30") == true })
        // The 65 s from the answer is formatted as minutes and seconds, giving 01:05.
        assertEquals(activity.getString(R.string.video_chat_end_duration_tips, "01:05"),
            activity.findViewById<TextView>(R.id.tv_end_duration_male).text.toString())
        assertTrue(server.received("closeInterconnect").isNotEmpty())
        // The balance still covers calls: no charge offer.
        assertTrue(waitFor { server.received("queryOne2oneUserAccountBalanceInfo").isNotEmpty() })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.none { it is WalletDialog })

        // The man who hung up is offered the way back to the chat; it closes the page.
        assertTrue(shown(R.id.ll_end_back_to_im))
        activity.findViewById<View>(R.id.tv_end_back_to_im).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theWomanHangingUpWithinTheShortTimeOffersTheManTheReportOfThisCall() {
        // Writes the face monitor config whose showReportDuration is 60. The rule's after() clears
        // it from the store and from AppConfigV2's cache.
        call.faceMonitorConfig()
        // The answered length of 20 s lies within the config's 60 s, the case in which the man is
        // offered the report.
        server.answer("lpfExtbzPayphone", "getDualPayLiveData", LpfExtbzPayphone.GetDualPayLiveDataResp::class.java,
            """{"code": 0, "liveDuration": 20, "payAmount": 10}""")
        val activity = call.connectedCall()
        // The mic is taken: her video shows.
        assertTrue(waitFor { ThunderManager.engine!!.getRemoteVideoCanvas("42")?.mView != null })
        // She hangs up: she leaves the call, as the media engine tells.
        ThunderManager.engine!!.remoteUserLeaves("42")
        assertTrue(waitFor { shown(R.id.fl_chat_end) })
        // His end page pops the report up, naming this call's connect id (the answer of taking the mic gave it).
        val report = { activity.supportFragmentManager.fragments.filterIsInstance<VideoChatEndReportDialog>().singleOrNull() }
        assertTrue(waitFor { report() != null })
        // The 7001 is the connect id from answerTheLink's startInterconnect answer.
        assertEquals(7001L, report()!!.requireArguments().getLong(VideoChatEndReportDialog.keyConnectId))
        // While the report is offered, the way back to the chat stays hidden, unlike the end after
        // his own hang-up.
        assertFalse(shown(R.id.ll_end_back_to_im))
        // The call's sums are asked for that call too.
        assertTrue(waitFor { server.received("getDualPayLiveData").isNotEmpty() })
        // Exactly one sums request is sent, and it is keyed by the same connect id 7001.
        assertEquals(7001L, LpfExtbzPayphone.GetDualPayLiveDataReq.parseFrom(server.received("getDualPayLiveData").single().data).connectId)
    }

    @Test
    fun theCallsEndStopsTheOwnCameraAndTheCallsConnectHeartbeat() {
        call.connectedCall()
        // The camera object is kept so the same instance can be checked after the end.
        val camera = ThunderManager.engine!!.camera
        // The video call films this side; its connect heartbeat names the call's connect id.
        assertTrue(camera.isPreviewing && camera.isCapturing)
        assertTrue(waitFor { server.received("interconnectHeartbeat").any {
            Lpfm2ClientInterconnect.interconnectHeartbeatInfo.parseFrom(it.data).connectId == 7001L } })
        // She hangs up: the end page shows, the mic is left.
        ThunderManager.engine!!.remoteUserLeaves("42")
        assertTrue(waitFor { shown(R.id.fl_chat_end) && server.received("closeInterconnect").isNotEmpty() })
        // The rule's after() also sets StandInCamera.subjectInView back to true for later tests.
        assertFalse(camera.isPreviewing || camera.isCapturing)
        // No beat follows closeInterconnect, past the heartbeat's 3 s.
        val requests = { ServerStandIn.received().map { it.functionName } }
        // Keeps the names from the first closeInterconnect on. The assert holds only if no
        // heartbeat appears there during the whole 3500 ms wait.
        assertFalse(waitFor(3500) { requests().let { it.drop(it.indexOf("closeInterconnect")).contains("interconnectHeartbeat") } })
    }

    @Test
    fun anAcceptedIncomingCallBeatsFromThisSideWithItsConnectIdUntilItsEnd() {
        call.answerTheLink()
        // Incoming params: isCall false, caller 77, and room 9001 given by the invite, so no empty
        // room is requested.
        call.openCall(ChatParams(false, 77L, 9001L, BusinessType.VIDEO_1V1))
        text(R.id.tv_chat_accept).performClick()
        // Accepted, the mic taken: this side's connect heartbeat names the call's room and connect id.
        assertTrue(waitFor { server.received("interconnectHeartbeat").any {
            // The sid 9001 comes from the params and the connectId 7001 from the startInterconnect
            // answer.
            Lpfm2ClientInterconnect.interconnectHeartbeatInfo.parseFrom(it.data).let { beat -> beat.sid == 9001L && beat.connectId == 7001L } } })
        // The caller hangs up: no beat follows closeInterconnect, past the heartbeat's 3 s.
        ThunderManager.engine!!.remoteUserLeaves("77")
        assertTrue(waitFor { server.received("closeInterconnect").isNotEmpty() })
        val requests = { ServerStandIn.received().map { it.functionName } }
        // Same check as the caller's case: no heartbeat name may follow the first
        // closeInterconnect within the 3500 ms wait.
        assertFalse(waitFor(3500) { requests().let { it.drop(it.indexOf("closeInterconnect")).contains("interconnectHeartbeat") } })
    }

    @Test
    fun theBeautyButtonOpensTheBeautyPanelWhoseValuesTheServiceKeeps() {
        val activity = call.connectedCall()
        text(R.id.tv_chat_beauty).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val panel = activity.supportFragmentManager.fragments.filterIsInstance<BeautyPanelDialog>().single()
        val smoothing = panel.requireView().findViewById<SeekBar>(com.dorvarex.girgir.videobeauty.R.id.sb_beauty_skin_grinding)
        // Calls the listener directly with fromUser true, as a drag would. Progress 60 of 100
        // becomes 0.6f in the service's data.
        shadowOf(smoothing).onSeekBarChangeListener.onProgressChanged(smoothing, 60, true)
        val service = AxisServices.getService(IVideoBeautyService::class.java)!!
        assertTrue(waitFor { service.getEffectRenderLocalData().beauty6EffectParam == 0.6f })
    }

    @Test
    fun aConnectedVoiceCallsActionRowHasNoCameraFlipOrBeauty() {
        // Same connected call, but with AUDIO_1V1.
        val activity = call.connectedCall(ChatParams(true, 42L, 0L, BusinessType.AUDIO_1V1))
        assertTrue(shown(R.id.tv_chat_mute) && shown(R.id.tv_chat_speaker))
        assertFalse(shown(R.id.tv_chat_camera) || shown(R.id.tv_chat_switch_camera) || shown(R.id.tv_chat_beauty))
        // Nor does it film this side.
        assertEquals(0, activity.findViewById<ViewGroup>(R.id.fl_big).childCount + activity.findViewById<ViewGroup>(R.id.fl_small).childCount)
    }

    @Test
    fun aPayerWhoseBalanceRanOutIsOfferedTheChargeAfterTheCall() {
        server.answer("lpfExtbzPayphone", "getDualPayLiveData", LpfExtbzPayphone.GetDualPayLiveDataResp::class.java,
            """{"code": 0, "liveDuration": 65, "payAmount": 30}""")
        server.answer("girgirLivePlay", "queryOne2oneUserAccountBalanceInfo", GirgirLiveplay.QueryOne2oneUserAccountBalanceResp::class.java,
            """{"code": 0, "accountBalance": 0, "duration": 0}""")
        val activity = call.connectedCall()
        activity.supportFragmentManager.fragments.filterIsInstance<LinkComponent>().single()
            .viewModel.dataSource!!.endLink()
        // A balance of 0 with a duration of 0 leads to the wallet offer after the end.
        assertTrue(waitFor { activity.supportFragmentManager.fragments.any { it is WalletDialog } })
    }

    @Test
    fun theInvitedSideRefusesFromTheCallPage() {
        call.answerTheLink()
        val activity = call.openCall(ChatParams(false, 77L, 9001L, BusinessType.VIDEO_1V1))
        // The invited side sees the invite tips instead of the calling text, and the accept button
        // is shown.
        assertEquals(activity.getString(R.string.video_chat_invitee_dialog_tips_video), text(R.id.tv_chat_status).text.toString())
        assertTrue(shown(R.id.tv_chat_accept))
        // On the invited side the cancel button refuses the invite.
        text(R.id.tv_chat_cancel).performClick()
        assertTrue(waitFor { server.received("replyInviteInterconnect").isNotEmpty() })
        val reply = Lpfm2ClientInterconnect.ReplyInviteInterconnectReq.parseFrom(server.received("replyInviteInterconnect").single().data)
        assertFalse(reply.accept)
        // The reply names the room 9001 from the params, not a room of its own.
        assertEquals(9001L, reply.sid)
        assertTrue(waitFor { activity.isFinishing })
    }

    @Test
    fun incomingInviteShowsItsDialogAndAcceptingOpensTheCallPage() {
        val top = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The top page is where the incoming invite dialog is expected to attach.
        AppManager.addActivity(top)
        // The service is looked up before the push, and the lookup fails if it is missing. The
        // result is not kept.
        AxisServices.getService(IVideoChatService::class.java)!!
        val invite = Lpfm2ClientInterconnect.InviteInterconnectUnicast().apply {
            inviteUserInfo = Lpfm2ClientInterconnect.InviteUserInfo().apply {
                uid = 77; sid = 9001
                user = Lpfm2ClientInterconnect.InterconnectUser().apply { uid = 77; sid = 9001 }
            }
            linkModeType = BusinessType.VIDEO_1V1.value
        }
        // Posted and idled by hand, the same steps that call.push performs.
        Sly.post(PushMessage(0L, "lpfm2Interconnect", "inviteInterconnectUnicast", MessageNano.toByteArray(invite)))
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = top.supportFragmentManager.fragments.filterIsInstance<VCInviteDialog>().single()
        assertTrue(dialog.isAdded)
        // The dialog's accept button posts this answer once the caller's info is shown.
        Sly.post(VCInviteDialogEvent(77L, 9001L, true, BusinessType.VIDEO_1V1.value))
        shadowOf(Looper.getMainLooper()).idle()

        // Accepting starts the call page from the top page, and the test reads the params that
        // intent carries.
        val params = shadowOf(top).nextStartedActivity.getSerializableExtra(VideoChatActivity.KEY_CHAT_PARAMS) as ChatParams
        assertFalse(params.isCall)
        assertEquals(77L, params.targetUid)
        assertEquals(9001L, params.sid)
        assertEquals(BusinessType.VIDEO_1V1, params.businessType)
        // The top page is unregistered before the call page opens.
        AppManager.removeActivity(top)

        // The call page answers the invite with yes and the link is LIVING.
        call.answerTheLink()
        val activity = call.openCall(params)
        assertTrue(waitFor { server.received("replyInviteInterconnect").isNotEmpty() })
        val reply = Lpfm2ClientInterconnect.ReplyInviteInterconnectReq.parseFrom(server.received("replyInviteInterconnect").single().data)
        assertTrue(reply.accept)
        assertEquals(9001L, reply.sid)
        assertTrue(waitFor { text(R.id.tv_chat_status).text.toString() == activity.getString(R.string.video_chat_connected) })
        assertTrue(waitFor { server.received("startInterconnect").isNotEmpty() })
    }

    @Test
    fun theCallersCancelClosesTheInviteDialog() {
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
        call.push("lpfm2Interconnect", "inviteInterconnectUnicast", invite)
        assertTrue(top.supportFragmentManager.fragments.any { it is VCInviteDialog })

        // The caller gives up: the server relays its cancel as the invite push with cancelInvite.
        call.push("lpfm2Interconnect", "inviteInterconnectUnicast", invite.apply { cancelInvite = true })
        assertTrue(top.supportFragmentManager.fragments.none { it is VCInviteDialog })
        // Cancelling must only close the dialog, so no call page is started.
        assertEquals(null, shadowOf(top).nextStartedActivity)
        AppManager.removeActivity(top)
    }

    /** An incoming invite from 77 ("Ann"), shown in its dialog on [top]. */
    private fun inviteShownOn(top: FragmentActivity): Lpfm2ClientInterconnect.InviteInterconnectUnicast {
        // Registered as the page the invite dialog attaches to.
        AppManager.addActivity(top)
        AxisServices.getService(IVideoChatService::class.java)!!
        val invite = Lpfm2ClientInterconnect.InviteInterconnectUnicast().apply {
            inviteUserInfo = Lpfm2ClientInterconnect.InviteUserInfo().apply {
                uid = 77; sid = 9001
                // The nickname "Ann" is what the dialog falls back to when the user info request
                // gets no answer.
                user = Lpfm2ClientInterconnect.InterconnectUser().apply { uid = 77; sid = 9001; nickname = "Ann" }
            }
            linkModeType = BusinessType.VIDEO_1V1.value
        }
        call.push("lpfm2Interconnect", "inviteInterconnectUnicast", invite)
        return invite
    }

    @Test
    fun theInviteDialogCanBeRefusedWhenTheCallersInfoFails() {
        val top = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        inviteShownOn(top)
        val dialog = top.supportFragmentManager.fragments.filterIsInstance<VCInviteDialog>().single()
        // The server has no answer for 77's info: the invite's own name shows and refusing answers the invite.
        assertTrue(waitFor { dialog.requireView().findViewById<TextView>(R.id.tv_nickname).text.toString() == "Ann" })
        dialog.requireView().findViewById<View>(R.id.tv_refuse).performClick()
        assertTrue(waitFor { server.received("replyInviteInterconnect").isNotEmpty() })
        // Refusing sends a reply with accept false.
        assertFalse(Lpfm2ClientInterconnect.ReplyInviteInterconnectReq.parseFrom(server.received("replyInviteInterconnect").single().data).accept)
        assertTrue(waitFor { top.supportFragmentManager.fragments.none { it is VCInviteDialog } })
        AppManager.removeActivity(top)
    }

    @Test
    fun theInviteDialogOutlivesItsPagesRecreation() {
        // The controller is kept so the page can be recreated later.
        val page = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val invite = inviteShownOn(page.get())
        // The page is unregistered right after the dialog shows, and the recreated page is never
        // added back.
        AppManager.removeActivity(page.get())
        // A configuration change recreates the page: its dialog comes back with the invite.
        page.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.get().supportFragmentManager.fragments.any { it is VCInviteDialog })
        // The cancel push still reaches the dialog restored on the recreated page and removes it.
        call.push("lpfm2Interconnect", "inviteInterconnectUnicast", invite.apply { cancelInvite = true })
        assertTrue(page.get().supportFragmentManager.fragments.none { it is VCInviteDialog })
    }
}
