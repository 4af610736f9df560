package com.dorvarex.girgir.video.preview

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dorvarex.girgir.core.IBaseApi
import com.yy.liveplatform.proto.nano.GirgirMedia

/** The blind-date prepare screen's feature: may this user start a live of a seat type. */
interface IPrepare : IBaseApi {
    fun requestLivePermission(liveBzType: Int)

    fun observerLivePermission(owner: LifecycleOwner, observer: Observer<GirgirMedia.CheckLivePermissionResp?>)
}
