/*
 * Looks up the host activity's ViewModelStore at call time, throwing IllegalStateException while
 * the fragment is detached.
 */
package com.duowan.voice.room.roomlink

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityStoreProvider7(
    private val fragment: Fragment,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
