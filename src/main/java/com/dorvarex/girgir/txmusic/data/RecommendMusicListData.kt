/*
 * Gson targets for the play-list answer: the Response object holds the list of play lists, a total
 * count and a request id. SerializedName maps the JSON's capitalized names onto these fields.
 */
package com.dorvarex.girgir.txmusic.data

import com.google.gson.annotations.SerializedName

/** The answer of DescribeKTVPlaylists: the recommended play lists. */
data class RecommendMusicListData(@SerializedName("Response") val response: PlaylistResponse)

/**
 * The Response body; TotalCount and RequestId come from the server as they are and are not derived
 * from the list.
 */
data class PlaylistResponse(
    @SerializedName("PlaylistBaseInfoSet") val playlistBaseInfoSet: List<PlaylistBaseInfoSet> = emptyList(),
    @SerializedName("TotalCount") val totalCount: Int = 0,
    @SerializedName("RequestId") val requestId: String = ""
)

/** One recommended play list. */
data class PlaylistBaseInfoSet(
    @SerializedName("PlaylistId") val playlistId: String = "",
    @SerializedName("Title") val title: String = "",
    @SerializedName("Description") val description: String = "",
    @SerializedName("MusicNum") val musicNum: Int = 0
)
