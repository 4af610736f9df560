package com.dorvarex.girgir.usercard

import com.dorvarex.girgir.core.IBaseApi

/** The room's user card: a user's card opened from the room (the gift panel's avatars, the seats). */
interface IUserCard : IBaseApi {
    fun showUserCard(uid: Long?, isOnMic: Boolean = false)
}
