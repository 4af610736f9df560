package com.dorvarex.girgir.home.data.config

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** One user of the quick video invitation (VideoQuickInvitedDialog's "video_quick_user_info_key" list). */
@Parcelize
data class VideoQuickInvitedUserInfo(
    val avatar: String? = "",
    val nickname: String? = "",
    val age: Int = 0
) : Parcelable
