package com.dorvarex.girgir.ktv.base

import androidx.lifecycle.Lifecycle

/** A KTV component that follows a parent Lifecycle once attached to it. */
interface ILifecycleComponent {
    fun attach(owner: Lifecycle)

    fun detach()
}
