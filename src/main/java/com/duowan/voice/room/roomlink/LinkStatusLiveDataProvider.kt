/*
 * Supplies the room's link-status LiveData from ZeusRoom, whatever the argument.
 */
package com.duowan.voice.room.roomlink

import androidx.lifecycle.LiveData
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.zeus.ZeusRoom

internal object LinkStatusLiveDataProvider : (Boolean) -> LiveData<LinkStatus> {
    override fun invoke(firstTime: Boolean): LiveData<LinkStatus> {
        // The !! throws NullPointerException if ZeusRoom's LiveData is still null.
        return ZeusRoom.linkStatusLiveData!!
    }
}
