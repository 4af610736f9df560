package com.dorvarex.girgir.components.contracts

import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentContextProxy
import androidx.fragment.app.Fragment
import com.dorvarex.girgir.core.IBaseApi
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.video.living.contracts.ILivingRoomMainView

/**
 * What a blind-date room's components get from the room they run in: its activity and fragment,
 * its APIs, its main view and the seats.
 */
interface IRoomContextProxy : IComponentContextProxy {
    fun attachedActivity(): BaseActivity

    fun attachedFragment(): Fragment?

    fun getRoomApi(apiClass: Class<out IBaseApi>): IBaseApi?

    fun getLivingMainView(): ILivingRoomMainView

    fun getSeatPos(uid: Long): Int

    fun getMySeatPos(): Int

    fun checkGameStatusView()
}
