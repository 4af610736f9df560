package com.dorvarex.girgir.usercard

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.core.IBaseApi
import com.dorvarex.girgir.usercard.ui.UserCardBuilder

/** The room's user card: a user's card opened from the room (the gift panel's avatars, the seats). */
interface IUserCard : IBaseApi {
    /** [from] tells where the card was opened (reported with it), [seatPos] the seat [uid] sits on (-1: none). */
    fun showUserCard(uid: Long?, from: Int = 0, isOnMic: Boolean = false, seatPos: Int = -1)

    fun observeShowCardDialog(observer: Observer<UserCardBuilder>)

    /** The info of the user whose card was opened last, once the server gives it. */
    fun observerUserInfo(owner: LifecycleOwner, observer: Observer<GirgirUser.UserInfo>)

    /** Whether the room is a free chat room. */
    fun isChatRoom(): Boolean

    /** Whether [uid] sits on one of the room's seats. */
    fun isInMic(uid: Long): Boolean
}
