package com.dorvarex.girgir.video.living.seat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.jxinsurance.tcqianshou.R
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.videoarea.VideoPositionWrapper

/**
 * The blind-date room's seats. The seat type is the room's live type (liveBzType); each type has
 * its number of seats, laid out three to a row with the host's seat (position 1) first. Seat
 * positions are 1-based: position pos is seatViewList[pos - 1].
 */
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

        /** The seat types the living page lays out by (each the live type it stands for). */
        const val NONE_SEAT_TYPE = 0
        const val SMALL_SEAT_TYPE = 1
        const val TWO_VIDEO_SEAT_TYPE = 2
        const val FULL_SCREEN_SEAT_TYPE = 4
        const val VIDEO_SEAT_TYPE = 6

        /** The voice (audio) room's live business type, also the type a room without one is taken as. */
        fun getAudioRoomType(): Int = 9

        fun defaultLiveBzType(): Int = getAudioRoomType()

        @JvmStatic fun defaultSeatType() = SMALL_SEAT_TYPE
        @JvmStatic fun hiddenApplySeatType() = getAudioRoomType()
        /** The seat-grid room that has its own rank (type 1 of the rank dialog). */
        @JvmStatic fun getBzType() = getAudioRoomType()

        /** How many seats (host included) a seat type has. */
        fun seatCountOf(seatType: Int): Int = when (seatType) {
            NONE_SEAT_TYPE -> 0
            SMALL_SEAT_TYPE -> 3
            TWO_VIDEO_SEAT_TYPE -> 5
            FULL_SCREEN_SEAT_TYPE -> 9
            else -> seatType.coerceIn(1, 9)
        }
    }

    /** The seats in position order; empty until a seat type is set. */
    val seatViewList: MutableList<SeatView> = mutableListOf()

    var seatType = -1
        private set

    /** Whether the room's mic infos have reached the seats at least once. */
    var hasRefreshedMicSeatInfo = false

    private val seatRows: LinearLayout

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_blinddate_seat_list, this)
        seatRows = findViewById(R.id.ll_seat_list_rows)
    }

    /** The seats that have a user on them, in position order. */
    val onMicUserSeatViews: List<SeatView>
        get() = seatViewList.filter { it.userInfo != null }

    /** The room's full-size video area (the host's video in the one-video types). */
    val videoLayout: FrameLayout?
        get() = findViewById(R.id.fl_seat_list_video)

    fun findSeatViewWithUid(uid: Long): SeatView? = seatViewList.firstOrNull { it.userInfo?.uid == uid }

    /**
     * Lays out the seats of seatType and hands the seats to callback. The same type again keeps the
     * seats and their users; another type starts with empty seats, which the mic infos fill.
     */
    fun updateSeatType(seatType: Int, callback: IDataCallback<Any>?) {
        if (seatType != this.seatType) {
            this.seatType = seatType
            seatViewList.clear()
            seatRows.removeAllViews()
            var row: LinearLayout? = null
            for (position in 1..seatCountOf(seatType)) {
                if ((position - 1) % 3 == 0) {
                    row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
                    seatRows.addView(row, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.bdseat_seat_height)))
                }
                val seat = if (seatType == getAudioRoomType()) SeatView(context) else VideoSeatView(context)
                seat.index = position
                row?.addView(seat, LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
                seatViewList.add(seat)
            }
        }
        callback?.onDataLoaded(seatViewList)
    }

    /**
     * Where each seat sits in videoLayout when the seat list is width wide: the rows from its top, the seats of
     * a row sharing its width (the video area draws each seat's video there).
     */
    fun videoPositions(width: Int): ArrayList<VideoPositionWrapper?> {
        val height = resources.getDimensionPixelSize(R.dimen.bdseat_seat_height)
        return seatViewList.mapTo(ArrayList()) { seat ->
            val row = (seat.index - 1) / 3
            val seatWidth = width / minOf(3, seatViewList.size - row * 3)
            VideoPositionWrapper(seat.index, (seat.index - 1) % 3 * seatWidth, row * height, seatWidth, height)
        }
    }

    fun visibleVideoShadeLayout() {
        findViewById<View>(R.id.iv_seat_list_video_shade).visibility = View.VISIBLE
    }

    fun goneVideoShadeLayout() {
        findViewById<View>(R.id.iv_seat_list_video_shade).visibility = View.GONE
    }
}
