package com.dorvarex.girgir.ktv

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvarex.girgir.ktv.components.player.IKtvPlayerComponent
import com.dorvarex.girgir.ktv.components.player.PlayerAreaViewController
import com.dorvarex.girgir.ktv.components.player.PlayerComponentService
import com.dorvarex.girgir.ktv.dialog.SoundConsolePopupWindow
import com.dorvarex.girgir.ktv.utils.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.annotation.ServiceRegister

/**
 * The KTV module as the room drives it: the room hands its view ([attachView]), its data
 * ([roomConfig]) and its global config ([onRoomInit], which loads the components), and ends it.
 */
@ServiceRegister(serviceInterface = IKtvService::class)
class KtvServiceImpl : IKtvService {

    override fun attachView(containerView: ViewGroup, width: Int, height: Int) {
        val layout = LayoutInflater.from(containerView.context).inflate(R.layout.ktv_player_component, containerView, false) as ViewGroup
        containerView.addView(layout)
        val controller = PlayerAreaViewController(layout)
        controller.setPlayerSize(width, height)
        // The player component takes the view when it registers (at once when it is loaded already).
        getComponent(IKtvPlayerComponent::class.java) { it.attach(layout, controller) }
    }

    override fun showSoundConsolePopupWindow(anchorView: View, width: Int, height: Int) {
        SoundConsolePopupWindow(anchorView.context).apply {
            this.width = width
            this.height = height
        }.showAsDropDown(anchorView)
    }

    override fun onRoomInit(context: Context, config: KtvUidProvider) {
        AppContext.init(context.applicationContext)
        KtvModule.onRoomInit(config)
    }

    override fun roomConfig(roomData: KtvRoomData) = KtvModule.setRoomConfig(roomData)

    override fun onRoomExit() {
        KtvModule.stopPlayer()
        onRoomDestroy()
    }

    override fun onRoomDestroy() {
        if (KtvModule.getRoomConfig() == null) return
        KtvModule.cleanComponent()
        KtvModule.release()
    }

    override fun onRoomMinimize() {
        // The song plays on while the room is minimized; its view comes back with attachView.
    }

    override fun cleanComponent() = KtvModule.cleanComponent()

    override fun <T> getComponent(clazz: Class<T>, callback: (T) -> Unit) =
        KtvModule.getComponentManager().findLoadedComponent(clazz, callback)

    override fun isMusicPlaying(): Boolean =
        KtvModule.getServiceManagerInstance().getService<PlayerComponentService>(PlayerComponentService::class.java)?.getSongInfo() != null

    override fun recoverSong() = getComponent(IKtvPlayerComponent::class.java) { it.recoverSong() }

    override suspend fun accountState(login: Boolean) {
        // Signing out ends a KTV session that is running.
        if (!login && KtvModule.getRoomConfig() != null) withContext(Dispatchers.Main) { onRoomExit() }
    }
}
