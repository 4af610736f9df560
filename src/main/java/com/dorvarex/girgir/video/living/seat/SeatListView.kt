package com.dorvarex.girgir.video.living.seat

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The blind-date room's seats. */
class SeatListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    companion object {
        /** The blind-date live types (liveBzType) a host can start from the prepare screen. */
        @JvmStatic fun oneGroupLive() = 1
        @JvmStatic fun doubleGroupLive() = 2
        @JvmStatic fun fourGroupLive() = 4
        @JvmStatic fun videoLive() = 6
        @JvmStatic fun audioLive() = 9

        /** The live types the bottom bar lays out as a blind-date room (one or two groups) or a multi-seat room. */
        @JvmStatic fun blindDateType1() = oneGroupLive()
        @JvmStatic fun blindDateType2() = doubleGroupLive()
        @JvmStatic fun multiSeatType1() = fourGroupLive()
        @JvmStatic fun multiSeatType2() = videoLive()
        @JvmStatic fun multiSeatType3() = audioLive()

        /** The seat-grid room types (liveBzType) whose seats can all be given a gift at once. */
        const val SP_GRID_TYPE_2 = 2
        const val SP_GRID_TYPE_4 = 4
        const val SP_GRID_TYPE_6 = 6
        const val SP_GRID_TYPE_8 = 8
        const val SP_GRID_TYPE_9 = 9

        /** The voice (audio) room's live business type, also the type a room without one is taken as. */
        fun getAudioRoomType(): Int = 9

        fun defaultLiveBzType(): Int = getAudioRoomType()
    }
}
