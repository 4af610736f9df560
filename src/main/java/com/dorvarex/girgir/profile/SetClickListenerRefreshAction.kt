/*
 * A callback that asks the given ProfileActivity to refresh its profile.
 */
package com.dorvarex.girgir.profile

internal class SetClickListenerRefreshAction(private val activity: ProfileActivity) : () -> Unit {
    override fun invoke() {
        activity.refreshProfile()
    }
}
