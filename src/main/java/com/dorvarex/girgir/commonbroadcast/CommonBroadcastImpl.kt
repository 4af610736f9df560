/*
 * Turns the girgirUser xdshChangeBroadcast server push into LiveData that the room's views can
 * observe. It listens on SlyBus only between onCreate and onDestroy. Observers added through
 * observeXDSHChangeData follow their own owner's lifecycle.
 */
package com.dorvarex.girgir.commonbroadcast

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.core.base.BaseComponent
import com.dorvarex.girgir.core.base.BaseViewModel
import com.dorvarex.girgir.framework.crash.CrashGuard
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.SlyBus
import tv.athena.service.api.event.ServiceBroadcastEvent

/** Hears the room's common server broadcasts while the room's view model holds it. */
class CommonBroadcastImpl(owner: LifecycleOwner, viewModel: BaseViewModel) : BaseComponent(owner, viewModel),
    ICommonBroadcast {
    private val xdshChange = MutableLiveData<GirgirUser.XDSHChangeBroadcast>()

    override fun onCreate() {
        SlyBus.register(this)
    }

    override fun onDestroy() {
        SlyBus.unregister(this)
    }

    @MessageBinding
    fun onBroadcast(event: ServiceBroadcastEvent) {
        if ("girgirUser" == event.serverName && "xdshChangeBroadcast" == event.funcName) {
            // Only the matching server and function pair is parsed. The parse runs inside
            // CrashGuard.tryCatch, and since the value is set only after parseFrom returns, a
            // broken payload leaves the last value in place.
            CrashGuard.tryCatch({ xdshChange.value = GirgirUser.XDSHChangeBroadcast.parseFrom(event.data) })
        }
    }

    override fun observeXDSHChangeData(owner: LifecycleOwner, observer: Observer<GirgirUser.XDSHChangeBroadcast>) {
        xdshChange.observe(owner, observer)
    }
}
