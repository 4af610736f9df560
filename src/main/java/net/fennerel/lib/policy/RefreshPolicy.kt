package net.fennerel.lib.policy

/** Decides when a list refresh ([block]) runs: now, or later. */
interface RefreshPolicy {
    fun verify(block: () -> Unit)
}
