package com.dorvarex.girgir.profile.api

import androidx.fragment.app.FragmentActivity

/**
 * Asks the current user to replace an avatar that did not pass the audit.
 */
interface IUpdateHeaderService {
    enum class SourceType {
        HOME,
        PROFILE
    }

    fun showUpdateHeaderFragment(type: SourceType, activity: FragmentActivity)
}
