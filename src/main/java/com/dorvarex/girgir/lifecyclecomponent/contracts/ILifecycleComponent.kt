package com.dorvarex.girgir.lifecyclecomponent.contracts

import androidx.lifecycle.Lifecycle

/** A component that follows a parent Lifecycle once attached to it. */
interface ILifecycleComponent {

    /** Whether the component is built as soon as it is registered. */
    var isInitOnRegistry: Boolean

    fun attach(owner: Lifecycle)

    fun detach()
}
