package com.dorvarex.girgir.ktv.components.player

import android.view.ViewGroup
import com.dorvarex.girgir.ktv.IKtvEventHandler
import com.dorvarex.girgir.ktv.KtvPlayerState
import com.dorvarex.girgir.ktv.utils.SafeLiveData
import com.findyou.proto.nano.KtvPlayCenter

/** The KTV player component as the room and the other components use it. */
interface IKtvPlayerComponent {
    fun originalSingChange(isOriginSing: Boolean)

    fun singerUid(): Long

    fun stopMusic()

    fun isSingerOnSeat(): Boolean

    fun setKtvEventHandler(eventHandler: IKtvEventHandler)

    /** The room's player area: [container] holds the views that [controller] switches. */
    fun attach(container: ViewGroup, controller: PlayerAreaViewController)

    fun hasFreeOrderSongChance(): Boolean

    fun ktvPlayerStateLiveData(): SafeLiveData<KtvPlayerState>

    /** Takes up the room's current song again (after the chosen list changed or the room came back). */
    fun recoverSong()

    fun handleRemotePlayProcess(process: KtvPlayCenter.PlayProcess)
}
