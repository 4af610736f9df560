package com.dorvarex.girgir.txmusic.data

import com.google.gson.annotations.SerializedName

/** A song of the music library's answers. */
data class KTVMusicInfoSet(
    @SerializedName("MusicId") val musicId: String = "",
    @SerializedName("Name") val name: String = "",
    @SerializedName("SingerSet") val singerSet: List<String> = emptyList(),
    @SerializedName("Duration") val duration: Int = 0
)

/** The answer of SearchKTVMusics and DescribeKTVPlaylistDetail. */
data class KTVMusicListData(@SerializedName("Response") val response: KTVMusicListResponse)

data class KTVMusicListResponse(@SerializedName("KTVMusicInfoSet") val musicInfoSet: List<KTVMusicInfoSet> = emptyList())

/** The answer of DescribeKTVMusicDetail: what plays the song and its lyrics. */
data class KTVMusicDetailData(@SerializedName("Response") val response: KTVMusicDetailResponse)

data class KTVMusicDetailResponse(
    @SerializedName("PlayToken") val playToken: String = "",
    @SerializedName("LyricsUrl") val lyricsUrl: String = ""
)
