package com.dorvarex.girgir.components.redenvelope

import com.girgir.proto.nano.FindYouMission
import com.dorvarex.girgir.lifecyclecomponent.contracts.ILifecycleComponent

/** The room's new-user gift (red envelope): the gift as last loaded, and reloading it. */
interface IRedEnvelopeComponent : ILifecycleComponent {
    fun getNewUserGiftData(): FindYouMission.NewUserGift?

    fun updateNewUserGiftData()
}
