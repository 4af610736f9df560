/*
 * Sends home-screen statistics events through the IHiido service from ServiceHub. Each method
 * sends one event id with a sub id and optional values. Every call is silently skipped when the
 * service is unavailable.
 */
package com.dorvarex.girgir.home.utils

import axis.ServiceHub
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.login.util.LoginType
import com.dorvarex.girgir.profile.api.IUserService
import com.yy.hiidostatis.defs.obj.Property

object HomeHiidoReporter {

    /**
     * Toggle off and toggle on share event 51002 and differ only in the value, 0 or 1.
     */
    fun reportToggleOff(){
        ServiceHub.getService(IHiido::class.java)?.sendEvent(
            "51002",
            "0001", "0"
        )
    }

    fun reportToggleOn() {
        ServiceHub.getService(IHiido::class.java)?.sendEvent(
            "51002",
            "0001", "1"
        )
    }

    fun  reportStart() {
        ServiceHub.getService(IHiido::class.java)?.sendEvent(
            "51001",
            "0001"
        )
    }

    fun reportGenderChange(userInfo: GirgirUser.UserInfo){
        val prop = Property()
        // key1 is the gender stored for the current user before the change, or -1 when the service
        // or user is missing; key2 is the new gender.
        prop.putString("key1", "${ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender ?: -1}")
        prop.putString("key2", "${userInfo.gender}")
        ServiceHub.getService(IHiido::class.java)?.sendEvent("20110","0001", prop)
    }

    fun reportLoginStep(){
        ServiceHub.getService(IHiido::class.java)?.sendEvent("20112","0001")
    }

    fun reportFromRegister(isFromRegister: String){
        // Sends the pending login type as text after the caller's flag.
        ServiceHub.getService(IHiido::class.java)?.sendEvent("20102","0001", isFromRegister, LoginType.pendingType.toString())
    }

    fun reportUserView(uid : String){
        ServiceHub.getService(IHiido::class.java)?.sendEvent("58054","0001", uid)
    }

    fun reportUidView(uid: String) {
        ServiceHub.getService(IHiido::class.java)?.sendEvent("51003","0002", uid)
    }
}
