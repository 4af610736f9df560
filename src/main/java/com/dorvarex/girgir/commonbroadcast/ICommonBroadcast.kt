package com.dorvarex.girgir.commonbroadcast

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.core.IBaseApi

/** The room's common server broadcasts: a user's guardian (XDSH) changed. */
interface ICommonBroadcast : IBaseApi {
    fun observeXDSHChangeData(owner: LifecycleOwner, observer: Observer<GirgirUser.XDSHChangeBroadcast>)
}
