package com.dorvarex.girgir.im.ui.guard.record

import androidx.fragment.app.FragmentActivity

class GuardRecordPageAdapter constructor(fragmentActivity: FragmentActivity) :
    androidx.viewpager2.adapter.FragmentStateAdapter(fragmentActivity) {
    /**
     * Both fragments are built once and reused; index 0 is guardMe and 1 is meGuard, matching the
     * activity's tab clicks.
     */
    private val fragments = arrayListOf<GuardRecordFragment>().apply {
        add(GuardRecordFragment().apply{
            rank = GuardRecordFragment.GUARD_ME
        })
        add(GuardRecordFragment().apply{
            rank = GuardRecordFragment.ME_GUARD
        })
    }
    override fun createFragment(position: Int): androidx.fragment.app.Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}
