/*
 * Opens the room's user card in two steps. showUserCard first publishes a UserCardBuilder to the
 * observer registered through observeShowCardDialog. It then asks IUserService for the user's info
 * and posts it to the observers of observerUserInfo. Questions about seats are answered from the
 * live platform's mic infos.
 */
package com.dorvarex.girgir.usercard

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.core.base.BaseComponent
import com.dorvarex.girgir.core.base.BaseViewModel
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.usercard.ui.UserCardBuilder
import tv.athena.core.axis.Axis

/**
 * The room's user card: showUserCard hands the room screen a card to show (it opens the dialog
 * through observeShowCardDialog) and asks the server for the user's info, which the card observes.
 */
class UserCardImpl(owner: LifecycleOwner, viewModel: BaseViewModel) : BaseComponent(owner, viewModel), IUserCard {
    private val showCard = MutableLiveData<UserCardBuilder>()
    private val userInfo = MutableLiveData<GirgirUser.UserInfo>()

    override fun showUserCard(uid: Long?, from: Int, isOnMic: Boolean, seatPos: Int) {
        // A null or 0 uid opens nothing and asks the server nothing.
        if (uid == null || uid == 0L) return
        // setValue needs the main thread. The from value becomes the card's roomTag as text, so 2
        // gives "2".
        showCard.value = UserCardBuilder(uid = uid, seatPos = seatPos, roomTag = from.toString())
        Axis.getService(IUserService::class.java)?.getUserInfo(uid, object : IDataCallback<GirgirUser.UserInfo> {
            override fun onDataLoaded(result: GirgirUser.UserInfo) {
                // Uses postValue because the thread of the callback is not known.
                userInfo.postValue(result)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {}
        })
    }

    override fun observeShowCardDialog(observer: Observer<UserCardBuilder>) {
        // With no owner, the observer is never registered.
        owner?.let { showCard.observe(it, observer) }
    }

    override fun observerUserInfo(owner: LifecycleOwner, observer: Observer<GirgirUser.UserInfo>) {
        userInfo.observe(owner, observer)
    }

    /**
     * A missing IBlinddate service counts as not a chat room.
     */
    override fun isChatRoom(): Boolean = Axis.getService(IBlinddate::class.java)?.isInFreeChatRoom() == true

    /**
     * Scans every seat, so a uid on any seat answers true, and no platform or watch API answers
     * false.
     */
    override fun isInMic(uid: Long): Boolean =
        viewModel?.getApi(ILiveMidPlatform::class.java)?.getWatchApi()?.getMicInfos()?.values?.any { it.user?.uid == uid } == true
}
