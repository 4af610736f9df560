package com.dorvarex.girgir.im.ui.session.data

import com.girgir.proto.nano.GirgirUser

/** The recent visitors entry: the first visitor's name, the unread count and the visitors. */
data class VisitRecordData(
    var visiter: String,
    var unReadSum: Int,
    var users: Array<GirgirUser.UserInfo>
)
