/*
 * A callback that closes the given ProfileActivity by calling finish().
 */
package com.dorvarex.girgir.profile

internal class UserInfoFinishAction(private val activity: ProfileActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
