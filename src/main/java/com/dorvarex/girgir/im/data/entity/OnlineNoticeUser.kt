/*
 * Holds a user from an online notice, built from a LoginUserNoticeBean's uid and nickName, with
 * hasClicked starting false.
 */
package com.dorvarex.girgir.im.data.entity

import com.girgir.proto.nano.GirgirNotice

data class OnlineNoticeUser(
        var uid: Long = 0L,
        var nickname: String = "",
        var hasClicked: Boolean = false
) {

    /**
     * Leaves out hasClicked.
     */
    override fun toString(): String {
        return "OnlineNotice(uid=$uid, nickname='$nickname')"
    }

    companion object {
        fun covertFromLoginUserNoticeBean(input: GirgirNotice.LoginUserNoticeBean): OnlineNoticeUser {
            return OnlineNoticeUser(input.uid, input.nickName)
        }
    }
}
