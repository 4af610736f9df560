package com.dorvarex.girgir.music.model

import com.dorvarex.girgir.blinddate.music.data.MusicInfo
import com.dorvarex.girgir.blinddate.music.data.MusicSource
import com.girgir.proto.nano.RoomPlayCenter

/** One song: its id, name, size, uploader, where to fetch it ([url]) and where it lies ([path]). */
data class SongDetail(
    val id: String,
    val name: String,
    val size: Long,
    val uploadNick: String = "",
    val url: String = "",
    val path: String = "",
    val singer: String = ""
)

/** A song of the music library as a [SongDetail]. */
fun RoomPlayCenter.RoomMusicInfo.toSongDetail() =
    SongDetail(id.toString(), name ?: "", length, uploadUserName ?: "", url ?: "")

fun MusicInfo.toSongDetail() = SongDetail(musicId, musicName, size, uploadNick, url, path, musicSinger)

fun SongDetail.toMusicInfo(source: MusicSource, time: Long) = MusicInfo(
    musicId = id, fileName = path.substringAfterLast('/'), musicName = name, musicSinger = singer,
    path = path, size = size, addTimestamp = time, source = source, url = url, uploadNick = uploadNick
)
