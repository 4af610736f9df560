package com.dorvarex.girgir.components.publicscreen

import com.dorvarex.girgir.lifecyclecomponent.contracts.ILifecycleComponent

/** The room's public screen as other components reach it through the component manager. */
interface IRoomPublicScreenComponent : ILifecycleComponent {
    /** Shows [msg] on the public screen as a message of [msgType] (10: a system tip). */
    fun sendPublicScreenMsg(msgType: Int, msg: String)
}
