package com.dorvarex.girgir.components.roombottompanel

import com.dorvarex.girgir.lifecyclecomponent.contracts.ILifecycleComponent
import com.dorvarex.girgir.video.living.contracts.ILivingRoomMainView

/** The room's bottom bar: chat input, mic, mute, gifts, messages and the more menu. */
interface IRoomBottomPanelComponent : ILifecycleComponent {
    fun setLivingMainView(livingMainView: ILivingRoomMainView)

    /** Shows the bar as the user's seat, mic (null: as it was) and role stand now. */
    fun updateBar(isMicOpen: Boolean? = null, isMicBan: Boolean? = null)

    /** Redraws the bar after the user's role in the room changed. */
    fun refreshPanel()

    /** Locks the room with a PIN the owner sets. */
    fun showSetupRoomPwdDialog()

    /** Asks to take the room's PIN off. */
    fun showUnlockRoomDialog()
}
