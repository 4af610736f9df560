package net.fennerel.lib.policy

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Runs a refresh at once while the page is started; otherwise keeps the latest one and runs it
 * when the page starts again, and drops it when the page is destroyed.
 */
class DefaultRefreshPolicy(private val owner: LifecycleOwner) : RefreshPolicy {
    private var pending: (() -> Unit)? = null

    init {
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> pending?.let { pending = null; it() }
                Lifecycle.Event.ON_DESTROY -> pending = null
                else -> Unit
            }
        })
    }

    override fun verify(block: () -> Unit) {
        if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            block()
        } else {
            pending = block
        }
    }
}
