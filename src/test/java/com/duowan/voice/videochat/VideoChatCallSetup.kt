package com.duowan.voice.videochat

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.repository.UserRepository
import com.dorvarex.girgir.waitFor
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.ChatParams
import com.duowan.voice.videochat.base.DataSourceManager
import com.girgir.proto.nano.GirgirUser
import com.google.protobuf.nano.MessageNano
import com.thunder.livesdk.video.StandInCamera
import flavor.CivilizationHolder
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import push.PushMessage
import tv.athena.core.sly.Sly
import tv.athena.livesdk.repo.HeartBeatRepo
import tv.athena.util.AppContextHolder

/**
 * The call page's setup the video chat tests share (a rule, holding the server stand-in's
 * [server]): before, the started app signed in as 1; the server's answers for the link; the call
 * page opened and connected; after, the page, its heartbeats and data sources gone.
 */
class VideoChatCallSetup : ExternalResource() {

    val server = ServerData()
    var page: ActivityController<VideoChatActivity>? = null

    override fun apply(base: Statement, description: Description): Statement =
        server.apply(super.apply(base, description), description)

    override fun before() {
        // From the app's start: its launch tasks ran and the first page measured the screen.
        assertTrue((RuntimeEnvironment.getApplication() as GirGirApplication).launchDispatcher.await(10_000))
        ScreenUtils.init(Robolectric.buildActivity(Activity::class.java).setup().get())
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        IdGenerator.updateAccount(Account.Builder().withUserId(1L).build())
    }

    override fun after() {
        page?.pause()?.stop()?.destroy()
        HeartBeatRepo.stopAll()
        UserRepository.getUserInfoCache().remove(1L)
        UserRepository.getUserInfoCache().remove(42L)
        DataSourceManager.destroy()
        DataSourceManager.chatParams = null
        IdGenerator.clearCache()
        CivilizationHolder.getStore()!!.putString(AppConfigKey.FACE_MONITOR_TRIGGER_CONFIG.key, "")
        AppConfigV2.cache.remove(AppConfigKey.FACE_MONITOR_TRIGGER_CONFIG.key)
        StandInCamera.subjectInView = true
    }

    /**
     * The config center's face monitor config, as AppConfigV2 keeps a value it gives (gone after): a
     * woman is tipped after 2 s without a face; a man whose call she ends within 60 s is offered the report.
     */
    fun faceMonitorConfig() = CivilizationHolder.getStore()!!.putString(AppConfigKey.FACE_MONITOR_TRIGGER_CONFIG.key,
        """{"sendInterval": 1000, "detectFemaleFace": true, "secondsAfterConnect": 2, "secondsContinuouslyNoFace": 2,
            "secondsContinuouslyNoFaceAfterCloseTips": 2, "showReportDuration": 60, "showFaceTips": "", "reportTitle": "Report",
            "reportSuccessTips": "Reported", "reportItems": [{"isSelected": false, "desc": "No face"}]}""")

    fun text(id: Int): TextView = page!!.get().findViewById(id)

    fun shown(id: Int) = page!!.get().findViewById<View>(id)?.visibility == View.VISIBLE

    /** The server's answers for placing a call and taking the mic, as the link sends them. */
    fun answerTheLink() {
        server.answer("lpfExtbzPayphone", "getEmptyRoom", LpfExtbzPayphone.GetEmptyRoomResp::class.java, """{"code": 0, "sid": 5001}""")
        server.answer("lpfm2Interconnect", "inviteInterconnect", Lpfm2ClientInterconnect.InviteInterconnectResp::class.java, """{"base": {"code": 0}}""")
        server.answer("lpfm2Interconnect", "startInterconnect", Lpfm2ClientInterconnect.StartInterconnectResp::class.java, """{"baseResp": {"code": 0}, "connectId": 7001}""")
        server.answer("lpfm2Interconnect", "replyInviteInterconnect", Lpfm2ClientInterconnect.ReplyInviteInterconnectResp::class.java, """{"base": {"code": 0}}""")
    }

    fun openCall(params: ChatParams): VideoChatActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoChatActivity::class.java)
            .putExtra(VideoChatActivity.KEY_CHAT_PARAMS, params)
        page = Robolectric.buildActivity(VideoChatActivity::class.java, intent).setup()
        return page!!.get()
    }

    /** The server pushes [message] as [service]/[function]. */
    fun push(service: String, function: String, message: MessageNano) {
        Sly.post(PushMessage(0L, service, function, MessageNano.toByteArray(message)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The invited side's answer reaches the caller. */
    fun answerInvite(accepted: Boolean) = push("lpfm2Interconnect", "inviteInterconnectResultUnicast",
        Lpfm2ClientInterconnect.InviteInterconnectResultUnicast().apply { this.accepted = accepted })

    /** A man's call (a woman's: [gender] 0) ([params], by default a video call to 42), placed and accepted: the link is LIVING. */
    fun connectedCall(params: ChatParams = ChatParams(true, 42L, 0L, BusinessType.VIDEO_1V1), gender: Int = 1): VideoChatActivity {
        UserRepository.getUserInfoCache()[1L] = GirgirUser.UserInfo().apply { uid = 1L; this.gender = gender }
        answerTheLink()
        val activity = openCall(params)
        assertTrue(waitFor { server.received("inviteInterconnect").isNotEmpty() })
        answerInvite(true)
        assertTrue(waitFor { text(R.id.tv_chat_status).text.toString() == activity.getString(R.string.video_chat_connected) })
        assertTrue(waitFor { server.received("startInterconnect").isNotEmpty() })
        return activity
    }
}
