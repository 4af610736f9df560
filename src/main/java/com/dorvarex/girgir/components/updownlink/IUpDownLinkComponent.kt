package com.dorvarex.girgir.components.updownlink

import com.dorvarex.girgir.lifecyclecomponent.contracts.ILifecycleComponent
import com.dorvarex.girgir.video.living.contracts.ILivingRoomMainView

/** The room's up/down seat button: apply for a seat, or leave it. */
interface IUpDownLinkComponent : ILifecycleComponent {
    fun setLivingMainView(livingMainView: ILivingRoomMainView)

    /** Shows the button as the user's link and application stand now. */
    fun updateLinkButtonStatus()
}
