/*
 * Keeps an in-memory copy of the play list that load refreshes from the repository after every
 * change, and answers paging, next-song and removed-by-uploader questions from it. Library lists
 * and love or unlove actions go to the roomPlayCenter server through call, which turns the RPC
 * callback into a suspending result that is null on failure. Love and unlove change the database
 * only when the server answers code 0. The play mode is stored as an int in Preferences.
 */
package com.dorvarex.girgir.music.provider

import com.dorvarex.girgir.blinddate.music.api.IMusicRepositoryApi
import com.dorvarex.girgir.blinddate.music.data.MusicInfo
import com.dorvarex.girgir.blinddate.music.data.MusicSong
import com.dorvarex.girgir.blinddate.music.data.MusicSource
import com.dorvarex.girgir.framework.kt.ValuePair
import com.dorvarex.girgir.music.api.ISongListApi
import com.dorvarex.girgir.music.event.song.RemoveSongEvent
import com.dorvarex.girgir.music.model.SongDetail
import com.dorvarex.girgir.music.model.SongInfo
import com.dorvarex.girgir.music.model.toMusicInfo
import com.dorvarex.girgir.music.model.toSongDetail
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import com.duowan.makefriends.music.data.MusicPlayMod
import com.girgir.proto.nano.RoomPlayCenter
import com.google.protobuf.nano.MessageNano
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.util.Preferences
import kotlin.coroutines.resume
import kotlin.random.Random

/**
 * The play list (local songs and loved library songs, kept in the music database), its play
 * mode, and the music library of server roomPlayCenter.
 */
class SongListApiImpl : ISongListApi {

    companion object {
        const val SERVER = "roomPlayCenter"
        const val PLAY_MOD_KEY = "music_play_mod"
        const val PAGE_SIZE = 20
        const val OP_ADD = 1
        const val OP_CANCEL = 2
    }

    /**
     * Written by load, which may run on an IO thread, and read without a lock by getNext and the
     * other cache readers; it is stale until the first load.
     */
    @Volatile
    private var cache: List<SongInfo> = emptyList()

    /**
     * Source of the RANDOM picks in getNext; Random.Default unless replaced.
     */
    var random: Random = Random.Default

    private val repository get() = Axis.getService(IMusicRepositoryApi::class.java)

    private fun load(): List<SongInfo> {
        val list = repository?.getAllMusic()?.map { SongInfo(it.toSongDetail(), it.source) } ?: emptyList()
        cache = list
        return list
    }

    /**
     * Null only when no repository service is registered, which keeps that case apart from an
     * empty list.
     */
    override suspend fun getSongList(): List<SongInfo>? = withContext(Dispatchers.IO) {
        if (repository == null) null else load()
    }

    /** (the page asked for, its songs). */
    override suspend fun getSongListAtPage(pageNum: Int): ValuePair<Int, List<SongInfo>> {
        val all = getSongList() ?: emptyList()
        // Pages start at 1: with 45 songs, page 2 gives indexes 20 to 39 and page 3 gives 40 to
        // 44; page 0 or below starts at 0, and a page past the end gives an empty list.
        val from = ((pageNum - 1) * PAGE_SIZE).coerceIn(0, all.size)
        return ValuePair(pageNum, all.subList(from, (from + PAGE_SIZE).coerceAtMost(all.size)))
    }

    override suspend fun collectMusic(songInfo: SongDetail): RoomPlayCenter.AddOrCancelMyLoveMusicResp? {
        // The song is saved with source COLLECT and the cache reloaded only on code 0; a failed
        // request returns null and changes nothing.
        val resp = loveMusic(songInfo, OP_ADD)
        if (resp?.code == 0) {
            withContext(Dispatchers.IO) {
                repository?.saveMusic(listOf(songInfo.toMusicInfo(MusicSource.COLLECT, System.currentTimeMillis())))
                load()
            }
        }
        return resp
    }

    override suspend fun unCollectMusic(songInfo: SongDetail): RoomPlayCenter.AddOrCancelMyLoveMusicResp? {
        val resp = loveMusic(songInfo, OP_CANCEL)
        if (resp?.code == 0) {
            withContext(Dispatchers.IO) { removeSong(songInfo.id) }
        }
        return resp
    }

    private suspend fun loveMusic(song: SongDetail, op: Int): RoomPlayCenter.AddOrCancelMyLoveMusicResp? {
        val req = RoomPlayCenter.AddOrCancelMyLoveMusicReq()
        // An id that isn't a number is sent as 0.
        req.musicId = song.id.toLongOrNull() ?: 0L
        req.op = op
        return call("addOrCancelMyLoveMusic", req) { RoomPlayCenter.AddOrCancelMyLoveMusicResp() }
    }

    override suspend fun getHotSongList(keyWord: String, pageNum: Int): List<RoomPlayCenter.RoomMusicInfo> =
        musicList("getHotMusicList", keyWord, pageNum)

    override suspend fun getSearchSongList(keyWord: String, pageNum: Int): List<RoomPlayCenter.RoomMusicInfo> =
        musicList("searchMusic", keyWord, pageNum)

    private suspend fun musicList(function: String, keyWord: String, pageNum: Int): List<RoomPlayCenter.RoomMusicInfo> {
        val req = RoomPlayCenter.GetHotMusicListReq()
        req.keyWord = keyWord
        req.page = pageNum
        val resp = call(function, req) { RoomPlayCenter.GetHotMusicListResp() }
        return if (resp?.code == 0) resp.musicInfo.toList() else emptyList()
    }

    /** The answer of [function], or null when the request failed. */
    private suspend fun <R : MessageNano> call(function: String, req: MessageNano, factory: () -> R): R? =
        suspendCancellableCoroutine { cont ->
            val request = RpcRequest<MessageNano>()
            request.setServerName(SERVER)
            request.setFunctionName(function)
            request.setReqParam(req)
            GirGirRpcService.sendRequest(request, object : IMessageCallback<R> {
                override fun get(): R = factory()
                override fun onMessageSuccess(response: MessageResponse<R>) {
                    // The isActive checks keep a callback from resuming a continuation that was
                    // cancelled.
                    if (cont.isActive) cont.resume(response.rsp)
                }

                override fun onMessageFail(res: ServiceFailResult, error: Exception?) {
                    if (cont.isActive) cont.resume(null)
                }
            })
        }

    override fun getLocalMusicSize(): Int = getLocalSongList().size

    override fun getLocalSongList(): List<MusicInfo> =
        repository?.getAllMusic()?.filter { it.source == MusicSource.LOCAL } ?: emptyList()

    override fun addLocalMusic(songList: List<SongDetail>) {
        val now = System.currentTimeMillis()
        // Each song gets now + i as its add time, so a batch at 1000 is stored as 1000, 1001, 1002
        // in list order.
        repository?.saveMusic(songList.mapIndexed { i, it -> it.toMusicInfo(MusicSource.LOCAL, now + i) })
        load()
    }

    override fun deleteSong(songId: String) {
        removeSong(songId)
    }

    private fun removeSong(songId: String) {
        // Read before the delete and reload, so the event can still carry the song's details; a
        // song not in the cache is announced with only its id.
        val song = cache.firstOrNull { it.detail.id == songId }
        repository?.deleteMusic(songId)
        load()
        val info = song?.detail?.toMusicInfo(song.source, 0L) ?: MusicInfo(musicId = songId)
        Sly.post(RemoveSongEvent(MusicSong(info)))
    }

    override fun updatePlayMod(mod: MusicPlayMod) {
        Preferences.instance.get().putInt(PLAY_MOD_KEY, mod.value)
    }

    /**
     * CIRCLE when no mode has been saved yet.
     */
    override fun getCurrentPlayMod(): MusicPlayMod =
        MusicPlayMod.fromValue(Preferences.instance.get().getInt(PLAY_MOD_KEY, MusicPlayMod.CIRCLE.value))

    override fun getSongListCache(): List<SongInfo> = cache

    /**
     * The song after [currentSongId] in the play mode: CIRCLE the next in the list (after the last,
     * the first), SINGLE the same song, RANDOM another at random. Songs taken down are skipped;
     * null when none can play. An id not in the list starts from the first song.
     */
    override fun getNext(currentSongId: String): SongInfo? {
        val playable = cache.filter { !it.isDeleted }
        if (playable.isEmpty()) return null
        // -1 when the current id is not playable or not in the list.
        val index = playable.indexOfFirst { it.detail.id == currentSongId }
        return when (getCurrentPlayMod()) {
            MusicPlayMod.SINGLE -> if (index >= 0) playable[index] else playable[0]
            MusicPlayMod.RANDOM -> {
                val others = playable.filterIndexed { i, _ -> i != index }
                // With one playable song there are no others, so it plays again; an unknown id
                // leaves every song a candidate.
                if (others.isEmpty()) playable[0] else others[random.nextInt(others.size)]
            }
            // After the last of 3 songs (index 2) this gives (2 + 1) % 3 = 0, the first; index -1
            // also gives 0.
            MusicPlayMod.CIRCLE -> playable[(index + 1) % playable.size]
        }
    }

    /**
     * False for an id not in the cache.
     */
    override fun isRemoveByUploader(songId: String): Boolean = cache.firstOrNull { it.detail.id == songId }?.isDeleted == true
}
