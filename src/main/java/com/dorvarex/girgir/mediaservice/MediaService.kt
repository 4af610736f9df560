/*
 * Keeps one audio recorder and one audio player per LifecycleOwner in concurrent maps, and sends
 * every play, pause, stop, record and state query to the instance stored for that owner. Players
 * and recorders are created when first needed. Each creation registers a shared observer on the
 * owner's lifecycle, and when the owner is destroyed that observer releases both instances and
 * drops their map entries. Recording starts with a permission request. Only the success handler
 * creates and configures the recorder, which writes PCM into the media directory that MediaStorage
 * provides.
 */
package com.dorvarex.girgir.mediaservice

import android.Manifest
import android.content.Context
import androidx.annotation.MainThread
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.framework.util.Logger
import com.dorvarex.girgir.mediaservice.api.AudioPlayStateListener
import com.dorvarex.girgir.mediaservice.api.AudioRecordResult
import com.dorvarex.girgir.mediaservice.api.AudioRecordState
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.dorvarex.girgir.mediaservice.api.TickCallback
import com.dorvarex.girgir.mediaservice.audio.AbsRecorder
import com.dorvarex.girgir.mediaservice.audio.AudioPlayer
import com.dorvarex.girgir.mediaservice.audio.RecorderFactory
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IMediaService::class)
internal class MediaService : IMediaService {

    /**
     * Keyed by owner, so each owner has its own recorder; entries are added in
     * attachAudioServiceToOwner and removed only by the lifecycle observer.
     */
    private val recorderMap = ConcurrentHashMap<LifecycleOwner, AbsRecorder>()
    private val playerMap = ConcurrentHashMap<LifecycleOwner, AudioPlayer>()
    private val recordPermissions = arrayOf(Manifest.permission.RECORD_AUDIO)

    // releases the recorder and player of an owner once it is destroyed
    private val lifecycleObserver = object : GenericLifecycleObserver {
        // Both lookups happen before the removals so that whichever of the recorder and player
        // exist get released; an owner that only played audio yields a null recorder, which the
        // safe calls skip.
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {

                val recorder = recorderMap[source]
                val player = playerMap[source]

                Logger.info("MediaService", "release audio service for ${source.javaClass.canonicalName}")

                recorder?.release()
                player?.release()

                // Unregisters the shared observer from this owner only; other owners keep it.
                source.lifecycle.removeObserver(this)
                recorderMap.remove(source)
                playerMap.remove(source)

                Logger.info("MediaService", "clear lifecycle owner ${source.javaClass.canonicalName}")
            }
        }

    }

    override fun init() {
        // Creates the media directory on an IO thread; the mkdirs result is ignored.
        GlobalScope.launch(Dispatchers.IO) {
            ensureFileExists()
        }
    }

    override fun audioPlayerState(owner: LifecycleOwner): Int {
        Logger.info("MediaService", "audioPlayerState(), owner: $owner")
        // Returns -1 when no player is attached to this owner, for example before any playAudio
        // call or after destruction.
        return playerMap[owner]?.getState() ?: -1
    }

    override fun getAudioRecorderState(owner: LifecycleOwner): AudioRecordState {
        Logger.info("MediaService", "getAudioRecorderState(), owner: $owner")
        // Reports INITIAL when the owner has no recorder.
        return recorderMap[owner]?.getRecordState() ?: AudioRecordState.INITIAL
    }

    override fun pauseAudioPlay(owner: LifecycleOwner) {
        Logger.info("MediaService", "pauseAudioPlay(), owner: $owner")
        playerMap[owner]?.pause()
    }

    override fun stopAudioPlay(owner: LifecycleOwner) {
        Logger.info("MediaService", "stopAudioPlay(), owner: $owner")
        playerMap[owner]?.stopPlay()
    }

    override fun playAudio(path: String, owner: LifecycleOwner, listener: AudioPlayStateListener?) {
        // Delegates with looping set to false.
        playAudio(path, owner, listener, false)
    }

    override fun playAudio(filePath: String, owner: LifecycleOwner, listener: AudioPlayStateListener?, looping: Boolean) {
        Logger.info("MediaService", "playAudio(), path: $filePath, owner: $owner, looping:$looping")
        // Creates the player on the first call for this owner; later calls reuse the same
        // AudioPlayer.
        attachPlayerToOwner(owner)
        playerMap[owner]?.asyncPlay(owner, filePath, listener, looping)
    }

    @MainThread
    override fun startAudioRecord(context: Context, fileName: String, recordType: Int, owner: LifecycleOwner,
                                  permissionHost: FragmentActivity, resultCallback: ((AudioRecordResult) -> Unit)?,
                                  stateCallback: ((AudioRecordState) -> Unit)?,
                                  tickCallback: TickCallback?,
                                  recordLimit: Int?) {
        // Any other context ends the call without invoking resultCallback; the permission helper
        // is given context, not permissionHost.
        if (context !is FragmentActivity) {
            return
        }
        // Registers the outcome handler and then issues the request below; grant, permanent denial
        // and cancellation each map to a result callback.
        PermissionDialogUtil.registerPermissionCallback2(
                context,
                object : PermissionDialogUtil.Callback {
                    override fun onSuccess() {
                        Logger.info("rl_record", "camera permission granted.")
                        // Creating the directory synchronously here means it exists before the
                        // recorder gets its file, even if the coroutine started in init has not
                        // run yet.
                        ensureFileExists()

                        attachAudioServiceToOwner(recordType, owner)

                        // attachAudioServiceToOwner has just stored a recorder for this owner if
                        // none matched, so the lookup is expected to be non-null.
                        val recorder = recorderMap[owner]!!

                        recorder.setStateCallback(stateCallback)
                        recorder.setTickCallback(tickCallback)
                        recorder.setSecondLimit(recordLimit)
                        // The target is the media directory plus fileName plus .pcm; for example,
                        // fileName "v1" gives .../media/v1.pcm.
                        recorder.setFile(File(MediaStorage.getPcmFilePath(fileName)))


                        // A false return from startRecord is reported as
                        // FAILED_FOR_PERMISSION_DENIED, the same value used for denial and
                        // cancellation.
                        val result = if (recorder.startRecord(owner.lifecycleScope)) {
                            AudioRecordResult.START_SUC
                        } else {
                            AudioRecordResult.FAILED_FOR_PERMISSION_DENIED
                        }

                        Logger.info("MediaService", "start audio record result = $result .")

                        resultCallback?.invoke(result)

                        Logger.info("MediaService", "startAudioRecord() $recorder")
                    }

                    override fun onNeverAskAgain() {
                        Logger.info("rl_record", "camera permission denied.")
                        // Permanent denial shows the audio permission dialog and still reports a
                        // failure to the caller.
                        PermissionDialogUtil.showAudioPermissionDialog(context)
                        resultCallback?.invoke(AudioRecordResult.FAILED_FOR_PERMISSION_DENIED)
                    }

                    override fun onCancel() {
                        resultCallback?.invoke(AudioRecordResult.FAILED_FOR_PERMISSION_DENIED)
                    }

                }
        )
        // Requests RECORD_AUDIO and passes two text strings along with it; the callback registered
        // above receives the outcome.
        PermissionDialogUtil.requestPermissionWithTips(
                context,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                "是否允许心动牵手录制音频",
                "录音权限用于声音录制功能，涉及IM语音消息、IM语音电话、" +
                        "IM视频电话、声音卡片录制等场景"
        )
    }

    override fun stopAudioRecord(owner: LifecycleOwner, resultCallback: ((RecordResultHolder.RecordResult) -> Unit)?): String {
        Logger.info("MediaService", "stopAudioRecord(), owner: $owner")
        val recorder = recorderMap[owner]
        // Returns an empty string when the owner has no recorder or stopRecord returns null, and
        // otherwise the absolute path of the returned file.
        return recorder?.stopRecord(resultCallback)?.absolutePath.orEmpty()
    }

    private fun attachAudioServiceToOwner(recordType: Int, owner: LifecycleOwner) {
        Logger.info("MediaService", "attachAudioService2Owner(), recordType: $recordType, owner: $owner")
        val recorder = recorderMap[owner]
        // The recorder is kept only when its maxDuration equals recordType. For example, an
        // existing recorder with maxDuration 60 and a recordType of 60 is reused, while a
        // recordType of 30 releases it and creates a new one through RecorderFactory.
        if (recorder == null || recordType != recorder.maxDuration) {
            recorder?.release()
            recorderMap[owner] = RecorderFactory.createRecorder(recordType)
            // The observer is added on each replacement as well as on first creation.
            owner.lifecycle.addObserver(lifecycleObserver)
        }
    }

    // ensure the media folder exists
    private fun ensureFileExists(): Boolean {
        Logger.info("MediaService", "makeSureFileExists()")
        val file =  File(MediaStorage.getMediaDirectory())
        // mkdirs returns false both when the directory already exists and when creation fails, so
        // the Boolean cannot tell these apart.
        return file.mkdirs()
    }

    private fun attachPlayerToOwner(owner: LifecycleOwner) {
        Logger.info("MediaService", "attachPlayerService2Owner(), owner: $owner")
        // Unlike the recorder, an existing player is never replaced.
        if (playerMap[owner] == null) {
            playerMap[owner] = AudioPlayer()
            owner.lifecycle.addObserver(lifecycleObserver)
        }
    }

    companion object
}
