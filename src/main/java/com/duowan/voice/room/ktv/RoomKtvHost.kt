/*
 * Bridges the KTV module to the voice room and serves as every proxy it asks for. start attaches
 * the module's view, hands it the room data, makes the module's teardown follow the activity's
 * destroy event, initialises the module and then registers this object with the player component.
 * After that the module calls back into the proxy methods. These read seats and links from
 * ZeusRoom and UserSession, send requests through Svc, fetch lyrics through the file transfer
 * service and drive one ThunderAudioFilePlayer. The music and mic volumes are kept in fields, so
 * each play reapplies the music level and the sound console can read both levels back.
 */
package com.duowan.voice.room.ktv

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.axis.AxisServices
import auth.UserSession
import com.dorvarex.girgir.LyricsDownloadCallback
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.ktv.IKtvEventHandler
import com.dorvarex.girgir.ktv.IKtvRoomProxy
import com.dorvarex.girgir.ktv.IKtvService
import com.dorvarex.girgir.ktv.IMediaPlayerProxy
import com.dorvarex.girgir.ktv.IRequestProxy
import com.dorvarex.girgir.ktv.KtvRoomData
import com.dorvarex.girgir.ktv.KtvUidProvider
import com.dorvarex.girgir.ktv.LyricsDownloadState
import com.dorvarex.girgir.ktv.RequestResponseCallBack
import com.dorvarex.girgir.ktv.ResourceHelper
import com.dorvarex.girgir.ktv.components.player.IKtvPlayerComponent
import com.dorvarex.girgir.ktv.components.player.lrc.LyricsReader
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.duowan.voice.commoncomponent.music.MusicDataSource
import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.zeus.ThunderManager
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.google.protobuf.nano.MessageNano
import com.thunder.livesdk.IThunderAudioFilePlayerEventCallback
import com.thunder.livesdk.ThunderAudioFilePlayer
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.Svc
import java.io.File
import java.nio.ByteBuffer

/**
 * The voice room as the KTV module's host: a KTV room starts the module with [start]. It gives the
 * module the room's lifecycle, view models, seats and links, the signed-in uid, its requests over the
 * service layer and its player: the media SDK's audio file player, whose track the room publishes. The
 * current song's singer goes to the room's [MusicDataSource], whose seats show who sings.
 */
class RoomKtvHost(private val activity: FragmentActivity) : IKtvRoomProxy, KtvUidProvider, IRequestProxy, IMediaPlayerProxy, IKtvEventHandler {
    /**
     * Created on the first play and reused after that; stop closes it but keeps the reference, so
     * the next play opens the new file on the same instance.
     */
    private var player: ThunderAudioFilePlayer? = null
    /**
     * Kept even while no player exists, so a volume set before the first play is applied when play
     * creates the player; both volumes start at 100.
     */
    private var musicVolume = 100
    private var micVolume = 100

    /** Starts the KTV module of this room; its player area goes into [container]. */
    fun start(container: ViewGroup) {
        // Without the KTV service nothing is attached and no lifecycle observer is added.
        val ktv = AxisServices.getService(IKtvService::class.java) ?: return
        val metrics = activity.resources.displayMetrics
        // The player area is the full screen width by PLAYER_HEIGHT_DP scaled by density: at
        // density 3.0 that is 240 × 3 = 720 px.
        ktv.attachView(container, metrics.widthPixels, (PLAYER_HEIGHT_DP * metrics.density).toInt())
        // This object is passed for both proxy arguments of the room data, which is configured
        // before onRoomInit runs.
        ktv.roomConfig(KtvRoomData(ZeusSession.sid, this, this))
        // The module ends with the room's screen, after its components (observed later, so told first).
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) ktv.onRoomDestroy()
        })
        // Runs after roomConfig, so the room data is already in place when the module initialises.
        ktv.onRoomInit(activity, this)
        // The player component arrives in a callback, where this host becomes its event handler,
        // so singer changes reach onSingerChange.
        ktv.getComponent(IKtvPlayerComponent::class.java) { it.setKtvEventHandler(this) }
    }

    /**
     * A new ViewModelProvider on the same activity returns that activity's one MusicDataSource, so
     * the singer lands in the instance the seats read.
     */
    override fun onSingerChange(uid: Long) = attachViewModelProvider().get(MusicDataSource::class.java).setCurrentSinger(uid)

    override fun attachLifecycleOwner(): Lifecycle = activity.lifecycle

    override fun attachViewModelProvider(): ViewModelProvider = ViewModelProvider(activity)

    override fun getRoomProxyContext(): Context? = activity

    override fun curRoomSid(): Long = ZeusSession.sid

    override fun isAnchor(): Boolean? = ZeusRoom.isAnchor(UserSession.getUid())

    /**
     * A seat counts as empty when it has no user or its user's uid is 0: seats with uids 1001 and
     * 0 give true.
     */
    override fun existEmptyMicrophone(): Boolean? = ZeusRoom.getMicStreamInfos().any { (it.user?.uid ?: 0L) == 0L }

    /**
     * A seat without a user never matches the signed-in uid.
     */
    override fun isMicrophoneSeated(): Boolean? = ZeusRoom.getMicStreamInfos().any { it.user?.uid == UserSession.getUid() }

    override fun directToLink(callback: (Boolean) -> Unit) {
        // Applies with the same arguments as orderMicrophone.
        RoomConsole.applyLink(0, "ktv")
        // The link is answered later: the applying state (roomEnabled) ends once the user is seated
        // or the application fails; a seated user is answered at once.
        val applying = ZeusRoom.roomEnabledLiveData
        applying.observe(activity, object : Observer<Boolean> {
            override fun onChanged(value: Boolean?) {
                // The answer waits only while applying is true and the user is not yet seated;
                // false, null or being seated ends the wait.
                if (value == true && isMicrophoneSeated() != true) return
                // Removed before the callback, so each call answers once.
                applying.removeObserver(this)
                // Reports whether the user is seated at the moment the wait ends, so a failed
                // application answers false.
                callback(isMicrophoneSeated() == true)
            }
        })
    }

    override fun showChargeDialog() {
        AxisServices.getService(IPayUIService::class.java)?.showChargeDialog(activity = activity, paySource = IPaySource.ROOM_KYV_UP)
    }

    override fun feedbackCustomerService() {
        AxisServices.getService(IFeedbackLogService::class.java)?.toKefu(activity)
    }

    override fun isRoomMinimize(): Boolean? = ZeusRoom.miniRoomView != null

    override fun setMusicVoice(volume: Int) {
        musicVolume = volume
        player?.setPlayVolume(volume)
    }

    override fun setMicVoice(volume: Int) {
        micVolume = volume
        // With no engine, only the stored value changes and getMicVoiceProgress still returns it.
        ThunderManager.engine?.setMicVolume(volume)
    }

    override fun closeLink(uid: Long) {
        RoomConsole.closeLink(uid)
    }

    override fun closeLinkSelf() = closeLink(UserSession.getUid())

    override fun getMusicVoiceProgress(): Int = musicVolume

    override fun getMicVoiceProgress(): Int = micVolume

    override fun isShowSoundConsole(): Boolean = isMicrophoneSeated() == true

    override fun sendFrameExtraInfo(data: ByteBuffer) {
        // Sends the bytes from the buffer's position to its limit, which is what remaining()
        // counts.
        ThunderManager.engine?.sendMediaExtraInfo(data, data.remaining())
    }

    @Suppress("UNCHECKED_CAST")
    override fun <READER> downloadLyrics(resourceKey: String, localPath: String, callback: ((LyricsDownloadState, READER) -> Unit)?) {
        val file = File(localPath)
        // localPath is split into folder and file name; a bare file name with no parent gives an
        // empty folder.
        val info = DownloadInfo(resourceKey, file.parent.orEmpty(), file.name, false)
        // The reader from LyricsDownloadCallback is cast to READER without a check, which the
        // suppressed warning covers; without the service, no download starts and the callback
        // never runs.
        AxisServices.getService(IFileTransferService::class.java)?.downloadFile(info,
            LyricsDownloadCallback(LyricsReader(), { state, reader -> callback?.invoke(state, reader as READER) }, info))
    }

    override fun downMicrophone(isPickSong: Boolean) = closeLinkSelf()

    override fun orderMicrophone() {
        RoomConsole.applyLink(0, "ktv")
    }

    override fun isMiniRestoreFlag(): Boolean = false

    override fun getUidProvider(): (() -> Long)? = { UserSession.getUid() }

    override fun getRequestProxy(): IRequestProxy? = this

    override fun request(req: Any?, funcName: String, serverName: String, respClazz: Class<*>, callback: RequestResponseCallBack) {
        // A request that is not a MessageNano is answered with null at once and nothing is sent.
        val message = req as? MessageNano ?: return callback.responseCallBack(null)
        Svc.send(System.currentTimeMillis().toString(), serverName, funcName, message, emptyMap(), object : IMessageCallback<MessageNano> {
            // The response object is built from respClazz by reflection for each reply, so
            // respClazz needs a public no-argument constructor and must be a MessageNano type.
            override fun get(): MessageNano = respClazz.newInstance() as MessageNano

            override fun onMessageSuccess(response: MessageResponse<MessageNano>) = callback.responseCallBack(response.data)

            // A failure is answered with null, the same as a request of the wrong type.
            override fun onMessageFail(res: ServiceFailResult, error: Exception?) = callback.responseCallBack(null)
        })
    }

    override fun play(resourceHelper: ResourceHelper, readData: (length: Int) -> ByteArray?, readProgress: (progress: Long) -> Unit) {
        val p = player ?: ThunderAudioFilePlayer().also { player = it }
        // Stopping first means a new song replaces whatever the shared player was playing.
        p.stop()
        p.enablePublish(true)
        // Reapplies the stored level, which may have been changed while no player existed.
        p.setPlayVolume(musicVolume)
        // The player reports its position with each volume indication while it plays.
        p.setPlayerEventCallback(object : IThunderAudioFilePlayerEventCallback() {
            override fun onAudioFileVolume(volume: Long, currentMs: Long, totalMs: Long) = readProgress(currentMs)
        })
        // If open fails, the player stays stopped and readProgress is never called.
        if (p.open(resourceHelper.uri)) {
            // With volume indication on, position reports arrive every 200 ms.
            p.enableVolumeIndication(true, PROGRESS_INTERVAL_MS)
            p.play()
            // Reports the starting position at once, before the first indication arrives.
            readProgress(p.currentPlayTimeMS)
        }
    }

    override fun pause() {
        player?.pause()
    }

    override fun stop() {
        // The player is closed but kept, so the next play reopens a file on it.
        player?.stop()
        player?.close()
    }

    companion object {
        private const val PLAYER_HEIGHT_DP = 240
        private const val PROGRESS_INTERVAL_MS = 200
    }
}
