package com.dorvarex.girgir.im.ui.guard.record

import androidx.fragment.app.FragmentActivity

class GuardRecordPageAdapter constructor(fragmentActivity: FragmentActivity) :
    androidx.viewpager2.adapter.FragmentStateAdapter(fragmentActivity) {
    /**
     * These hold each page's rank; a new fragment is created per page. Index 0 is guardMe and 1 is meGuard, matching the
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
        return GuardRecordFragment().apply {
            rank = fragments[position].rank
        }
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}
