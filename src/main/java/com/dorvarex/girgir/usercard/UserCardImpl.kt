package com.dorvarex.girgir.usercard

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorvarex.girgir.core.base.BaseComponent
import com.dorvarex.girgir.core.base.BaseViewModel
import com.dorvarex.girgir.usercard.ui.UserCardBuilder

/**
 * The room's user card: showUserCard hands the room screen a card to show (it opens the dialog
 * through observeShowCardDialog).
 */
class UserCardImpl(owner: LifecycleOwner, viewModel: BaseViewModel) : BaseComponent(owner, viewModel), IUserCard {
    private val showCard = MutableLiveData<UserCardBuilder>()

    override fun showUserCard(uid: Long?, isOnMic: Boolean) {
        if (uid == null || uid == 0L) return
        showCard.value = UserCardBuilder(uid = uid)
    }

    override fun observeShowCardDialog(observer: Observer<UserCardBuilder>) {
        owner?.let { showCard.observe(it, observer) }
    }
}
