package com.dorvarex.girgir.profile

import axis.ServiceHub
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.home.api.IHomeService

internal class SetClickListenerFinishAction(private val activity: ProfileActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
        // finish() only schedules closing, so the activity is still a usable context for
        // toHome.
        ServiceHub.AxisServices.getService(IHomeService::class.java)?.toHome(activity, mainTab = FragmentTab.IM.value)
    }
}
