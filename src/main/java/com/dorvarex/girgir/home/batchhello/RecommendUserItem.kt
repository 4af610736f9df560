package com.dorvarex.girgir.home.batchhello

import com.girgir.proto.nano.GirgirUser

/** A user offered for a batch hello; [selected] marks the ones the hello goes to. */
class RecommendUserItem(val info: GirgirUser.RecommendUserInfo, var selected: Boolean = true) {

    val uid: Long get() = info.userInfo?.uid ?: info.uid

    companion object {
        fun toItems(users: List<GirgirUser.RecommendUserInfo>): List<RecommendUserItem> = users.map { RecommendUserItem(it) }
    }
}
