package com.dorvarex.girgir.profile

import axis.ServiceHub
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.home.api.IHomeService

internal class SetClickListenerFinishAction(private val activity: ProfileActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
        // finish() only schedules closing, so the activity is still a usable context for
        // toHomePage.
        ServiceHub.AxisServices.getService(IHomeService::class.java)?.toHomePage(activity, fragmentTab = FragmentTab.IM.value)
    }
}
