package com.dorvarex.girgir.video.preview

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorvarex.girgir.core.IBaseApi
import com.yy.liveplatform.proto.nano.GirgirMedia

/**
 * The blind-date prepare screen's feature: the live types offered, the channels the user may go
 * live in and the one chosen, and may this user start a live of a seat type.
 */
interface IPrepare : IBaseApi {
    /** The live types (liveBzType) the server offers. */
    val roomTypes: LiveData<List<Int>>

    /** The channels the user may go live in. */
    val channelInfoList: LiveData<List<ChannelInfoWithLiveBzType>>

    /** The channel chosen to go live in; null for a new live of the user's own. */
    val selectChannelInfo: MutableLiveData<ChannelInfoWithLiveBzType>

    /** Chooses the first listed channel held for live type liveBzType, or none. */
    fun changeSelectChannelInfoByLiveBzType(liveBzType: Int)

    fun requestLivePermission(liveBzType: Int)

    fun observerLivePermission(owner: LifecycleOwner, observer: Observer<GirgirMedia.CheckLivePermissionResp?>)
}
