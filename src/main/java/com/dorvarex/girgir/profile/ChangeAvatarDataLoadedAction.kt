/*
 * A no-argument callback that asks the given ProfileActivity to change its avatar.
 */
package com.dorvarex.girgir.profile

internal class ChangeAvatarDataLoadedAction(private val activity: ProfileActivity) : () -> Unit {
    override fun invoke() {
        activity.changeAvatar()
    }
}
