package com.dorvarex.girgir.usercard

import androidx.lifecycle.Observer
import com.dorvarex.girgir.core.IBaseApi
import com.dorvarex.girgir.usercard.ui.UserCardBuilder

/** The room's user card: a user's card opened from the room (the gift panel's avatars, the seats). */
interface IUserCard : IBaseApi {
    fun showUserCard(uid: Long?, isOnMic: Boolean = false)

    fun observeShowCardDialog(observer: Observer<UserCardBuilder>)
}
