/*
 * Keeps one audio file player per file path, created through the handle, so that local audio files
 * can be played and mixed in. play() creates and opens a player the first time a path is seen and
 * stores it in players; every later call looks it up by the exact same path string. Control calls
 * act only on a stored player and otherwise log and return INVALID, while setters do nothing and
 * getters fall back to 0 or null. close() keeps the entry but marks the path in closedPaths so
 * that the next play() opens the file again, and both destroy methods remove entries from both
 * collections. Neither collection is synchronized.
 */
package tv.athena.live.component.business.broadcasting.accessibility.audio

import com.thunder.livesdk.IThunderAudioFilePlayerEventCallback
import com.thunder.livesdk.ThunderAudioFilePlayer
import tv.athena.live.api.broadcast.IAudioFilePlayer
import tv.athena.live.basesdk.thunderblotwrapper.ThunderHandle
import tv.athena.live.utils.ALog

/**
 * With a null handle, play() stores a null entry for the path, so later calls on that path find no
 * player and return INVALID or their default.
 */
class AudioFilePlayerImpl(private val thunderHandle: ThunderHandle?) : IAudioFilePlayer {

    /**
     * Keys are compared as plain strings, so two different spellings of the same file get two
     * separate players. A value is null when creation returned null.
     */
    val players = HashMap<String, ThunderAudioFilePlayer?>()

    /** Paths whose file close() closed; play() opens the file again before playing. */
    private val closedPaths = HashSet<String>()

    /**
     * SUCCESS and INVALID are the results of the Int methods that look up a player; INVALID means
     * no non-null player is stored for the path.
     */
    companion object {
        const val SUCCESS = 0
        const val INVALID = -1
        const val TAG = "AudioFilePlayerImpl"
    }

    /**
     * 播放音频文件
     *
     * @param audioPath   音频文件路径
     * @param callback    混音播放状态回调
     *
     * @return 0
     */
    override fun play(audioPath: String, interval: Int, callback: IThunderAudioFilePlayerEventCallback?, enablePublish: Boolean?): Int {
        ALog.i(TAG, "play $audioPath, $interval, $enablePublish, $callback")
        // Picks the stored player for a known path, or creates, opens and stores a new one for an
        // unseen path.
        val player = run {
            // An existing entry is reused; its file is opened again only after close() closed it.
            if (players.containsKey(audioPath)) {
                players[audioPath].also {
                    // remove() returns true only while the path is marked closed, so a reopened
                    // path is opened once and then plays from the already open file.
                    if (closedPaths.remove(audioPath)) it?.open(audioPath)
                }
            } else {
                // The entry is stored even when creation returned null, which makes the path known
                // to every later call.
                thunderHandle?.createAudioFilePlayer().also {
                    it?.open(audioPath)
                }.also {
                    players[audioPath] = it
                    ALog.i(TAG, "play ($audioPath)")
                }
            }
        }
        // A null callback leaves any earlier callback and volume indication setting on the player
        // unchanged.
        if (callback != null) {
            player?.setPlayerEventCallback(callback)
            // A positive interval, for example 200, turns indication on with 200 passed through
            // unchanged; 0 or a negative value turns it off with 0.
            if (interval > 0) {
                player?.enableVolumeIndication(true, interval)
            } else {
                player?.enableVolumeIndication(false, 0)
            }
        }
        // Playback starts before the publish setting is applied. A null enablePublish keeps
        // whatever publish state the player already has.
        player?.play()
        enablePublish?.let { player?.enablePublish(it) }
        // SUCCESS is returned even when no player could be created.
        return SUCCESS
    }

    override fun enablePublish(audioPath: String, enablePublish: Boolean): Int {
        ALog.i(TAG, "enablePublish ($audioPath)")
        // run yields SUCCESS after the call; the elvis branch runs only when the entry is missing
        // or null.
        return players[audioPath]?.run {
            enablePublish(enablePublish)
            ALog.i(TAG, "enablePublish success")
            SUCCESS
        } ?: run {
            ALog.i(TAG, "enablePublish failed players don't container")
            INVALID
        }
    }

    /**
     * 暂停播放音频文件
     *
     * @param audioPath   音频文件路径
     * @return 0：成功；<0：失败
     */
    override fun pause(audioPath: String): Int {
        return players[audioPath]?.run {
            pause()
            ALog.i(TAG, "pause ($audioPath) success")
            SUCCESS
        } ?: run {
            ALog.i(TAG, "pause failed players don't container")
            INVALID
        }
    }

    /**
     * 恢复播放
     *
     * @param audioPath   音频文件路径
     * @return 0：成功；<0：失败
     */
    override fun resume(audioPath: String): Int {
        return players[audioPath]?.run {
            resume()
            ALog.i(TAG, "resume ($audioPath) success")
            SUCCESS
        } ?: run {
            ALog.i(TAG, "resume failed players don't container")
            INVALID
        }
    }

    /**
     * 停止播放
     *
     * @param audioPath   音频文件路径
     * @return 0：成功；<0：失败
     */
    override fun stop(audioPath: String): Int {
        return players[audioPath]?.run {
            stop()
            ALog.i(TAG, "stop ($audioPath) success")
            SUCCESS
        } ?: run {
            ALog.i(TAG, "stop failed players don't container")
            INVALID
        }
    }

    /**
     * 关闭音频文件
     *
     * @param audioPath   音频文件路径
     * @return 0：成功；<0：失败
     */
    override fun close(audioPath: String): Int {
        // close() keeps the map entry, so the player is still found by later calls; play() opens
        // the file again.
        return players[audioPath]?.run {
            // The path is marked after closing so that play() reopens it. A second close() call
            // marks it again without any effect.
            close()
            closedPaths.add(audioPath)
            ALog.i(TAG, "close ($audioPath) success")
            SUCCESS
        } ?: run {
            ALog.i(TAG, "close failed players don't container")
            INVALID
        }
    }

    /**
     * 设置播放事件回调，并按 interval 开关音量提示
     *
     * @param audioPath   音频文件路径
     */
    override fun setPlayerEventCallback(audioPath: String, interval: Int, callback: IThunderAudioFilePlayerEventCallback): Int {
        // Uses the same interval rule as play(): a positive value enables indication and anything
        // else disables it.
        return players[audioPath]?.run {
            setPlayerEventCallback(callback)
            if (interval > 0) {
                enableVolumeIndication(true, interval)
            } else {
                enableVolumeIndication(false, 0)
            }
            ALog.i(TAG, "setPlayerNotify ($audioPath, $callback) success")
            SUCCESS
        } ?: run {
            ALog.i(TAG, "setPlayerNotify failed players don't container")
            INVALID
        }
    }

    /**
     * 获取当前播放的位置 单位毫秒
     *
     * @param audioPath   音频文件路径
     */
    override fun getCurrentPlayTimeMS(audioPath: String): Long? {
        // Null means no player is stored for the path, not a position of zero.
        return players[audioPath]?.getCurrentPlayTimeMS()
    }

    /**
     * 获取音频文件总时长，单位毫秒
     *
     * @param audioPath   音频文件路径
     */
    override fun getTotalPlayTimeMS(audioPath: String): Long? {
        return players[audioPath]?.getTotalPlayTimeMS()
    }

    override fun destroyAudioFilePlayer() {
        ALog.i(TAG, "destroyAudioFilePlayer ")
        // Each stored player is handed back to the handle before both collections are emptied, so
        // the next play() on any path creates a new player.
        players.forEach {
            thunderHandle?.destroyAudioFilePlayer(players[it.key]!!)
        }
        players.clear()
        closedPaths.clear()
    }

    override fun destroyAudioFilePlayer(audioPath: String): Int {
        // Removing the closed mark together with the entry means a later play() creates and opens
        // a fresh player instead of reopening this one.
        return players[audioPath]?.run {
            ALog.i(TAG, "destroyAudioFilePlayer ($audioPath) ; player = $this")
            thunderHandle?.destroyAudioFilePlayer(this)
            players.remove(audioPath)
            closedPaths.remove(audioPath)
            SUCCESS
        } ?: run {
            ALog.i(TAG, "destroyAudioFilePlayer failed players don't container")
            INVALID
        }
    }

    /**
     * 设置播放音量
     *
     * @param audioPath   音频文件路径
     * @param volume      音频音量
     */
    override fun setPlayVolume(audioPath: String, volume: Int) {
        ALog.i(TAG, "setPlayVolume $audioPath, $volume ")
        players[audioPath]?.setPlayVolume(volume)
    }

    /**
     * 设置循环播放
     *
     * @param audioPath   音频文件路径
     * @param cycle       循环次数
     *
     * @return 播放器的返回值；没有对应播放器时为 0
     */
    override fun setLooping(audioPath: String, cycle: Int): Int {
        ALog.i(TAG, "setLooping $audioPath, $cycle ")
        // When no player is stored, the result is 0.
        return players[audioPath]?.setLooping(cycle) ?: 0
    }

    override fun setSemitone(audioPath: String, semitone: Int) {
        ALog.i(TAG, "setSemitone $audioPath, $semitone ")
        players[audioPath]?.setSemitone(semitone)
    }

    override fun setTempo(audioPath: String, tempo: Float) {
        ALog.i(TAG, "setTempo $audioPath, $tempo ")
        players[audioPath]?.setTempo(tempo)
    }

    override fun setPosition(audioPath: String, azimuth: Int) {
        ALog.i(TAG, "setPosition $audioPath, $azimuth ")
        players[audioPath]?.setPosition(azimuth)
    }

    override fun getPlayerLocalVolume(audioPath: String): Int {
        ALog.i(TAG, "getPlayerLocalVolume $audioPath")
        // 0 is returned both for a missing player and for a player whose local volume is 0.
        return players[audioPath]?.playerLocalVolume ?: 0
    }

    override fun setPlayerLocalVolume(audioPath: String, volume: Int) {
        ALog.i(TAG, "setPlayerLocalVolume $audioPath,$volume")
        // The volume is silently dropped when the path has no player.
        players[audioPath]?.playerLocalVolume = volume
    }

    override fun getPlayerPublishVolume(audioPath: String): Int {
        ALog.i(TAG, "getPlayerPublishVolume $audioPath")
        // As with the local volume, 0 also stands for a missing player.
        return players[audioPath]?.playerPublishVolume ?: 0
    }

    override fun setPlayerPublishVolume(audioPath: String, volume: Int) {
        ALog.i(TAG, "setPlayerPublishVolume $audioPath,$volume")
        players[audioPath]?.playerPublishVolume = volume
    }
}
