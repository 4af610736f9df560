/*
 * ViewModel base that reads room and service state from KtvModule on every call instead of caching
 * it, so results follow whichever room is configured at the time.
 */
package com.dorvarex.girgir.ktv.base

import androidx.lifecycle.ViewModel
import com.dorvarex.girgir.ktv.IKtvRoomProxy
import com.dorvarex.girgir.ktv.KtvModule
import com.dorvarex.girgir.ktv.KtvRoomData
import com.dorvarex.girgir.ktv.services.AbsKtvComponentService

abstract class AbsKtvViewModel<SERVICE: AbsKtvComponentService>: ViewModel() {

    fun <SERVICE: AbsKtvComponentService> getService(clazz: Class<SERVICE>): SERVICE? {
        return KtvModule.getServiceManagerInstance()?.getService(clazz)
    }

    fun getRoomProxy(): IKtvRoomProxy? {
        return getRoomData()?.getRoomProxy()
    }

    fun getRoomData(): KtvRoomData? {
        return KtvModule.getRoomConfig()
    }

    fun getCurrentRoomSid(): Long {
        // Returns 0 when no room config or room proxy is set.
        return getRoomProxy()?.curRoomSid() ?: 0
    }

}
