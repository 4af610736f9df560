package com.duowan.voice.videochat.api

/**
 * Business of a call or room. value is what the server knows; 4 is the audio 1v1 call
 * (an IM conclusion message marks every other type as video).
 */
enum class BusinessType(val value: Int) {
    VIDEO_1V1(3),
    AUDIO_1V1(4),
    LIVE_ROOM_5(5),
    NEW_VQM_VIDEO(6),
    LIVE_ROOM_7(7),
    LIVE_ROOM_KTV_1_3(8),
    LIVE_ROOM_KTV_1_7(9);

    /** Callers read it both as a property and as a call. */
    val isVideo: Boolean
        @JvmName("isVideoType") get() = this == VIDEO_1V1 || this == NEW_VQM_VIDEO

    fun isVideo(): Boolean = isVideo

    val isNewVQMVideo: Boolean
        @JvmName("isNewVQMVideoType") get() = this == NEW_VQM_VIDEO

    fun isNewVQMVideo(): Boolean = isNewVQMVideo

    fun isNormal1v1Video(): Boolean = this == VIDEO_1V1

    val isNormal: Boolean get() = this == VIDEO_1V1 || this == AUDIO_1V1

    fun isKtvRoom(): Boolean = this == LIVE_ROOM_KTV_1_3 || this == LIVE_ROOM_KTV_1_7

    fun toNormalVideoType(): BusinessType = if (this == NEW_VQM_VIDEO) VIDEO_1V1 else this
}
