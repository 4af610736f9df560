package com.dorvarex.girgir.txmusic.data

import com.google.gson.annotations.SerializedName

/** The body of the music library's DescribeKTVPlaylists request. */
data class PlaylistRequest(
    @SerializedName("Offset") val offset: Int,
    @SerializedName("Limit") val limit: Int
)
