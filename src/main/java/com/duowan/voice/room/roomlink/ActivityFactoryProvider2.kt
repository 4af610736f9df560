/*
 * Hands out the host activity's default ViewModel factory, looked up on each call, so view models
 * built with it are activity-scoped.
 */
package com.duowan.voice.room.roomlink

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityFactoryProvider2(
    private val fragment: Fragment,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
