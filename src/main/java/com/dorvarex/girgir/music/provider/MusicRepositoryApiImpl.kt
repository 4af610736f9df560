/*
 * Maps MusicEntity rows of the music database to the MusicInfo objects the music API returns, and
 * back, using the same positional field order both ways. Every use of dao fetches it again from
 * MusicDatabase.getDatabase(). Reads, inserts and deletes go straight to the database with no
 * caching.
 */
package com.dorvarex.girgir.music.provider

import com.dorvarex.girgir.blinddate.music.api.IMusicRepositoryApi
import com.dorvarex.girgir.blinddate.music.data.MusicInfo
import com.dorvarex.girgir.blinddate.music.data.MusicSource
import com.dorvarex.girgir.music.database.MusicDatabase
import com.dorvarex.girgir.music.database.entity.MusicEntity

/** The play list in the music database (localMusic.db). Call off the main thread. */
class MusicRepositoryApiImpl : IMusicRepositoryApi {

    private val dao get() = MusicDatabase.getDatabase().getMusicDao()

    /**
     * A stored source int that matches no MusicSource value is read back as LOCAL; saveMusic
     * writes source.value, so rows it wrote come back with their own source.
     */
    override fun getAllMusic(): List<MusicInfo> = dao.getAll().map {
        MusicInfo(
            it.musicId, it.fileName, it.musicName, it.musicSinger, it.path, it.size, it.addTimestamp,
            MusicSource.values().firstOrNull { s -> s.value == it.source } ?: MusicSource.LOCAL, it.url, it.uploadNick
        )
    }

    override fun saveMusic(list: List<MusicInfo>) {
        dao.insertAll(list.map {
            MusicEntity(
                it.musicId, it.fileName, it.musicName, it.musicSinger, it.path, it.size, it.addTimestamp,
                it.source.value, it.url, it.uploadNick
            )
        })
    }

    override fun deleteMusic(musicId: String) = dao.delete(musicId)
}
