package com.dorvarex.girgir.components.roomactivitycomponent

import com.dorvarex.girgir.lifecyclecomponent.contracts.ILifecycleComponent

/** The room's activity area: the activity banner and the send-to-all-mics gift. */
interface IRoomActivityComponent : ILifecycleComponent {
    fun queryActivityBannerStatus()
}
