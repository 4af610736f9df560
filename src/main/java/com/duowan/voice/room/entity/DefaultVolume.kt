/*
 * Groups four mutable integer volume values: microphone volume for room, 1v1 and KTV use, plus
 * music volume for KTV.
 */
package com.duowan.voice.room.entity

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class DefaultVolume(
    var micVolumeRoom: Int,
    var micVolume1v1: Int,
    var micVolumeKtv: Int,
    var musicVolumeKtv: Int
)
