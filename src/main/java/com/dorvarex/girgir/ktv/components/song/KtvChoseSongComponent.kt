package com.dorvarex.girgir.ktv.components.song

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.girgir.ktv.components.AbsKtvComponent
import com.dorvarex.girgir.ktv.components.IComponentManager
import com.dorvarex.girgir.ktv.services.AbsKtvComponentService
import ktvsong.SongInfo

/** The song picking component: holds the chosen-song service and answers the room's chosen songs. */
class KtvChoseSongComponent(viewModelProvider: ViewModelProvider)
    : AbsKtvComponent<ViewModel, KtvChoseSongService>(viewModelProvider), IKtvChoseSongComponent {

    override fun <T : AbsKtvComponentService?> getServiceClass(): Class<*>? = KtvChoseSongService::class.java

    override fun registerComponent(componentMngr: IComponentManager?) {
        componentMngr?.addLoadedComponent(IKtvChoseSongComponent::class.java, this)
    }

    override fun unregisterComponent(componentMngr: IComponentManager?) {
        componentMngr?.removeLoadedComponent(IKtvChoseSongComponent::class.java)
    }

    override fun getLogTag(): String = "KtvChoseSongComponent"

    override fun chosenSongs(): List<SongInfo> =
        getComponentManager().getService(KtvChoseSongService::class.java)?.songs.orEmpty()
}
