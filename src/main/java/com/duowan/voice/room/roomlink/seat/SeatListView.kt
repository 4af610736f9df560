/*
 * Displays the seats of a voice room in one of four layouts (five video seats, seven video seats,
 * and two KTV layouts) and reports where each seat's video should be drawn. All four containers
 * are inflated at once; updateSeatType makes one visible, rebuilds seatViewList from that
 * container's seat views and hands the resulting video positions to its callback. Every lookup
 * method reads seatViewList, so the answers reflect whichever layout was applied last, and before
 * any updateSeatType call the list is empty. Positions and margins come from companion values
 * computed once and shared by every instance.
 */
package com.duowan.voice.room.roomlink.seat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import log.LogUtil
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.BusinessType
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ViewLayoutUtils
import tv.athena.live.api.videoarea.VideoPositionWrapper
import tv.athena.util.FP

class SeatListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Log tag used by layoutFiveSeats when it prints the computed positions.
     */
    private val TAG = "SeatListView"

    /**
     * Seats of the current layout, host first; each layout method clears and refills it, so
     * references taken from it go stale after a seat type change.
     */
    var seatViewList: MutableList<SeatView> = mutableListOf()

    /**
     * Last type passed to updateSeatType; it is stored here but not read again in this class.
     */
    var seatType = BusinessType.LIVE_ROOM_5

    /**
     * Row i holds the [x, y] factors for the five-seat view whose index is i + 1, e.g. index 4
     * reads row 3, (0.31111112, 0.51666665). Each factor goes through
     * ScreenUtils.getRealWidthPercent and is added to the list margins.
     */
    var fiveSeatPositions = arrayOf(
        floatArrayOf(0F, 0F),
        floatArrayOf(0.46666667F, 0F),
        floatArrayOf(0F, 0.51666665F),
        floatArrayOf(0.31111112F, 0.51666665F),
        floatArrayOf(0.62222224F, 0.51666665F)
    )

    /**
     * Same scheme for seven seats: index 5 reads row 4, giving x = left margin + scaled 0 and y =
     * top margin + scaled 0.61388886.
     */
    var sevenSeatPositions = arrayOf(
        floatArrayOf(0F, 0F),
        floatArrayOf(0F, 0.30277777F),
        floatArrayOf(0.31111112F, 0.30277777F),
        floatArrayOf(0.62222224F, 0.30277777F),
        floatArrayOf(0F, 0.61388886F),
        floatArrayOf(0.31111112F, 0.61388886F),
        floatArrayOf(0.62222224F, 0.61388886F)
    )

    init {
        // Attaches all four seat containers to this view, which is why the later findViewById
        // calls can reach every layout's seats.
        LayoutInflater.from(context).inflate(R.layout.layout_room_seat_list, this)
    }



    /**
     * Shows exactly one container and hides the other three, so switching types never leaves two
     * layouts visible.
     */
    private fun setSeatListVisibility(type: BusinessType) {
        when (type) {
            BusinessType.LIVE_ROOM_5 -> {
                findViewById<View>(R.id.layout_seat_list_five).visibility = View.VISIBLE
                findViewById<View>(R.id.layout_seat_list_seven).visibility = View.GONE
                findViewById<View>(R.id.layout_seat_list_ktv_13).visibility = View.GONE
                findViewById<View>(R.id.layout_seat_list_ktv_17).visibility = View.GONE
            }
            BusinessType.LIVE_ROOM_7 -> {
                findViewById<View>(R.id.layout_seat_list_five).visibility = View.GONE
                findViewById<View>(R.id.layout_seat_list_seven).visibility = View.VISIBLE
                findViewById<View>(R.id.layout_seat_list_ktv_13).visibility = View.GONE
                findViewById<View>(R.id.layout_seat_list_ktv_17).visibility = View.GONE
            }
            BusinessType.LIVE_ROOM_KTV_1_3 -> {
                findViewById<View>(R.id.layout_seat_list_five).visibility = View.GONE
                findViewById<View>(R.id.layout_seat_list_seven).visibility = View.GONE
                findViewById<View>(R.id.layout_seat_list_ktv_13).visibility = View.VISIBLE
                findViewById<View>(R.id.layout_seat_list_ktv_17).visibility = View.GONE
            }
            BusinessType.LIVE_ROOM_KTV_1_7 -> {
                findViewById<View>(R.id.layout_seat_list_five).visibility = View.GONE
                findViewById<View>(R.id.layout_seat_list_seven).visibility = View.GONE
                findViewById<View>(R.id.layout_seat_list_ktv_13).visibility = View.GONE
                findViewById<View>(R.id.layout_seat_list_ktv_17).visibility = View.VISIBLE
            }
            else -> setSeatListVisibility(BusinessType.LIVE_ROOM_5)
        }
    }

    /**
     * 根据座位列表中的位置查找座位
     */
    fun findSeatViewWithPosition(index: Int) : SeatView?{
        // Returns null for any index at or past the end, including every index while the list is
        // still empty.
        if (index < seatViewList.size){
            return seatViewList[index]
        }
        return null
    }

    /**
     * 查询某个用户的座位
     */
    fun findSeatViewWithUid(uid: Long) : SeatView? {
        // Seats with no user are skipped, and the first seat whose user has the uid wins.
        seatViewList.forEach {
            val userInfo = it.userInfo
            if (userInfo != null && userInfo.uid == uid){
                return it
            }
        }
        return null
    }

    fun getHostSeatView(): SeatView? {
        // The host is always the first entry because every layout method adds the host view first.
        if (!FP.empty(seatViewList)){
            return seatViewList[0]
        }
        return null
    }

    /**
     * 获取当前所有在麦中的用户的座位
     */
    fun getOnMicUserSeatViews(): List<SeatView>{
        // A seat counts as on mic only when userInfo is non-null, and the host seat is included if
        // occupied.
        val list = mutableListOf<SeatView>()
        for(it in seatViewList){
            if(it.userInfo != null){
                list.add(it)
            }
        }
        return list
    }

    fun hasEmptyMicSeat(): Boolean{
        // True only when some non-host seat has no user; an empty host seat does not count.
        return seatViewList.filter { it.userInfo == null && !it.isHost }.isNotEmpty()
    }


    fun initSeatTypeKTV13() : ArrayList<VideoPositionWrapper> {
        val videoPositionList = ArrayList<VideoPositionWrapper>()

        // Only a FragmentActivity context gets its window background changed; any other context
        // leaves the window as it is.
        if (context is FragmentActivity) {
            (context as FragmentActivity).window?.let {
                it.setBackgroundDrawableResource(R.drawable.bg_ktv)
            }
        }

        // Unlike the video layouts, old seats are neither cleared with updateData(null) nor
        // checked for a rendered first frame before the list is replaced.
        seatViewList.clear()
        seatViewList.add(findViewById<VoiceSeatView>(R.id.ktv_13_host))
        seatViewList.add(findViewById<VoiceSeatView>(R.id.ktv_13_seat_1))
        seatViewList.add(findViewById<VoiceSeatView>(R.id.ktv_13_seat_2))
        seatViewList.add(findViewById<VoiceSeatView>(R.id.ktv_13_seat_3))

        // Pushes the host down by the shared top margin plus scaled 0.70555556, so the KTV seats
        // start below the area the margin reserves.
        ViewLayoutUtils.setTopMarginPx(findViewById<VoiceSeatView>(R.id.ktv_13_host), (seatListTopMargin + ScreenUtils.getRealWidthPercent(0.70555556f)).toFloat())

        seatViewList.forEach {
            it.updateSeatType(BusinessType.LIVE_ROOM_KTV_1_3)
        }
        // Returned empty, so callers of updateSeatType get no video positions for this KTV type.
        return videoPositionList
    }

    /**
     * Mirrors initSeatTypeKTV13 with a host and seven seats from the KTV 1+7 container, and it
     * also returns an empty position list.
     */
    fun initSeatTypeKTV17() : ArrayList<VideoPositionWrapper> {
        val videoPositionList = ArrayList<VideoPositionWrapper>()

        if (context is FragmentActivity) {
            (context as FragmentActivity).window?.let {
                it.setBackgroundDrawableResource(R.drawable.bg_ktv)
            }
        }

        seatViewList.clear()
        seatViewList.add(findViewById<VoiceSeatView>(R.id.ktv_17_host))
        seatViewList.add(findViewById<VoiceSeatView>(R.id.ktv_17_seat_1))
        seatViewList.add(findViewById<VoiceSeatView>(R.id.ktv_17_seat_2))
        seatViewList.add(findViewById<VoiceSeatView>(R.id.ktv_17_seat_3))
        seatViewList.add(findViewById<VoiceSeatView>(R.id.ktv_17_seat_4))
        seatViewList.add(findViewById<VoiceSeatView>(R.id.ktv_17_seat_5))
        seatViewList.add(findViewById<VoiceSeatView>(R.id.ktv_17_seat_6))
        seatViewList.add(findViewById<VoiceSeatView>(R.id.ktv_17_seat_7))

        ViewLayoutUtils.setTopMarginPx(findViewById<VoiceSeatView>(R.id.ktv_17_host), (seatListTopMargin + ScreenUtils.getRealWidthPercent(0.70555556f)).toFloat())

        seatViewList.forEach {
            it.updateSeatType(BusinessType.LIVE_ROOM_KTV_1_7)
        }
        return videoPositionList
    }

    fun isOnSeat(uid: Long): Boolean {
        // Same match rule as findSeatViewWithUid, reduced to a yes or no.
        val seat = seatViewList.filter { it.userInfo != null && it.userInfo!!.uid == uid }
        return seat.isNotEmpty()
    }

    /**
     * Shows the matching container before laying out its seats, then hands the new video positions
     * to callback. Any type other than these four falls back to the five-seat layout with the
     * video shade image. For that fallback setSeatListVisibility shows the five-seat container.
     */
    fun updateSeatType(seatType: BusinessType, callback: (videoPositionList: ArrayList<VideoPositionWrapper>) -> Unit) {
        // Stored before the container switch, so seatType already holds the new type while the
        // layout methods run.
        this.seatType = seatType
        setSeatListVisibility(seatType)

        // The videoShade image is only replaced for the KTV types and the fallback, so LIVE_ROOM_5
        // and LIVE_ROOM_7 keep whatever image was set before.
        callback.invoke (
            when (seatType) {
                BusinessType.LIVE_ROOM_7 -> {
                    layoutSevenSeats()
                }
                BusinessType.LIVE_ROOM_5 -> {
                    layoutFiveSeats()
                }
                BusinessType.LIVE_ROOM_KTV_1_3 -> {
                    findViewById<ImageView>(R.id.videoShade).setImageResource(R.drawable.bg_ktv)
                    initSeatTypeKTV13()
                }
                BusinessType.LIVE_ROOM_KTV_1_7 -> {
                    findViewById<ImageView>(R.id.videoShade).setImageResource(R.drawable.bg_ktv)
                    initSeatTypeKTV17()
                }
                else -> {
                    findViewById<ImageView>(R.id.videoShade).setImageResource(R.drawable.bg_room_type_video)
                    layoutFiveSeats()
                }
            }
        )
    }

    /**
     * 布局五人座位，返回各座位的视频位置
     */
    fun layoutFiveSeats() : ArrayList<VideoPositionWrapper>{
        // Rebuilds the list from the five-seat container and returns one position per seat, with
        // each seat's video size.
        val videoPositionList = ArrayList<VideoPositionWrapper>()

        // The indexes of seats whose first frame had already rendered are gathered from the old
        // list before it is cleared, so that state can move to the new seat with the same index.
        var keepIndexList = ArrayList<Int>()
        for (seat in seatViewList) {
            if (seat is VideoSeatView) {
                if (seat.isFirstFrameRenderCallbacked) {
                    keepIndexList.add(seat.index)
                }
            }
            // 清楚数据
            seat.updateData(null)
        }

        ViewLayoutUtils.setTopMarginPx(findViewById<VideoSeatView>(R.id.sv_host_five), seatListTopMargin.toFloat())
        ViewLayoutUtils.setMarginStart(findViewById<VideoSeatView>(R.id.sv_host_five), seatListLeftMargin.toFloat())
        // Only the host and seat 3 get the left margin; the other seats rely on the layout file
        // for their horizontal place.
        ViewLayoutUtils.setMarginStart(findViewById<VideoSeatView>(R.id.sv_five_seat_3), seatListLeftMargin.toFloat())

        seatViewList.clear()
        seatViewList.add(findViewById<VideoSeatView>(R.id.sv_host_five))
        seatViewList.add(findViewById<VideoSeatView>(R.id.sv_five_seat_2))
        seatViewList.add(findViewById<VideoSeatView>(R.id.sv_five_seat_3))
        seatViewList.add(findViewById<VideoSeatView>(R.id.sv_five_seat_4))
        seatViewList.add(findViewById<VideoSeatView>(R.id.sv_five_seat_5))
        for (seat in seatViewList) {
            // The cast holds because the list was just filled only with VideoSeatView instances.
            val videoSV = seat as VideoSeatView
            val keepVideo = keepIndexList.filter { it == seat.index }
            // Matching is by index alone, so a seat of the seven layout with index 3 that had
            // rendered marks seat 3 here as rendered too; duplicate indexes only set the flag
            // again.
            for (index in keepVideo) {
                videoSV.isFirstFrameRenderCallbacked = true
            }
            seat.updateSeatType(BusinessType.LIVE_ROOM_5)

            var widthFactor = 0.46666667f
            var heightFactor = 0.51666665f
            // Indexes 1 and 2 use the 0.46666667 by 0.51666665 factors, and indexes 3 to 5 use a
            // square of 0.31111112.
            if (seat.index > 2) {
                widthFactor = 0.31111112f
                heightFactor = 0.31111112f
            }

            // 改变大小
            var width = ScreenUtils.getRealWidthPercent(widthFactor).toFloat()
            var height = ScreenUtils.getRealWidthPercent(heightFactor).toFloat()

            ViewLayoutUtils.setSizeF(seat, width, height)
            // The seat gets both its layout params and its own size values, and the video size
            // used below is read after this call.
            seat.updateSize(width.toInt(), height.toInt())

            videoPositionList.add(
                VideoPositionWrapper(
                    index = seat.index,
                    x = seatListLeftMargin + ScreenUtils.getRealWidthPercent(fiveSeatPositions[seat.index - 1][0]),
                    y = seatListTopMargin + ScreenUtils.getRealWidthPercent(fiveSeatPositions[seat.index - 1][1]),
                    width = videoSV.seatVideoWidth,
                    height = videoSV.seatVideoHeight
                )
            )

        }

        LogUtil.i(TAG, "videoPositionList$videoPositionList")

        return videoPositionList
    }



    /**
     * Follows the same steps as layoutFiveSeats for the seven-seat container and returns seven
     * positions.
     */
    fun layoutSevenSeats() : ArrayList<VideoPositionWrapper> {
        val videoPositionList = ArrayList<VideoPositionWrapper>()

        var keepIndexList = ArrayList<Int>()
        for (seat in seatViewList) {
            if (seat is VideoSeatView) {
                if (seat.isFirstFrameRenderCallbacked) {
                    keepIndexList.add(seat.index)
                }
            }
            // 清楚数据
            seat.updateData(null)
        }

        ViewLayoutUtils.setTopMarginPx(findViewById<VideoSeatView>(R.id.sv_host_seven), seatListTopMargin.toFloat())
        ViewLayoutUtils.setMarginStart(findViewById<VideoSeatView>(R.id.sv_host_seven), seatListLeftMargin.toFloat())
        ViewLayoutUtils.setMarginStart(findViewById<VideoSeatView>(R.id.sv_seven_seat_2), seatListLeftMargin.toFloat())
        // Host, seat 2 and seat 5 get the left margin, which fits the rows of sevenSeatPositions
        // whose x factor is 0.
        ViewLayoutUtils.setMarginStart(findViewById<VideoSeatView>(R.id.sv_seven_seat_5), seatListLeftMargin.toFloat())

        seatViewList.clear()
        seatViewList.add(findViewById<VideoSeatView>(R.id.sv_host_seven))
        seatViewList.add(findViewById<VideoSeatView>(R.id.sv_seven_seat_2))
        seatViewList.add(findViewById<VideoSeatView>(R.id.sv_seven_seat_3))
        seatViewList.add(findViewById<VideoSeatView>(R.id.sv_seven_seat_4))
        seatViewList.add(findViewById<VideoSeatView>(R.id.sv_seven_seat_5))
        seatViewList.add(findViewById<VideoSeatView>(R.id.sv_seven_seat_6))
        seatViewList.add(findViewById<VideoSeatView>(R.id.sv_seven_seat_7))

        // Only seat 2 gets its own top margin of scaled 0.025, set after the host margin above.
        ViewLayoutUtils.setTopMarginPx(findViewById<VideoSeatView>(R.id.sv_seven_seat_2), ScreenUtils.getRealWidthPercent(0.025f).toFloat())

        for (seat in seatViewList) {
            val videoSV = seat as VideoSeatView
            val keepVideo = keepIndexList.filter { it == seat.index }
            for (index in keepVideo) {
                videoSV.isFirstFrameRenderCallbacked = true
            }
            seat.updateSeatType(BusinessType.LIVE_ROOM_7)

            var widthFactor = 0.31111112f
            var heightFactor = 0.31111112f
            // Size here depends on isHost, not on the index: the host gets 0.2777778 and every
            // other seat 0.31111112.
            if (seat.isHost) {
                widthFactor = 0.2777778f
                heightFactor = 0.2777778f
            }

            var width = ScreenUtils.getRealWidthPercent(widthFactor).toFloat()
            var height = ScreenUtils.getRealWidthPercent(heightFactor).toFloat()

            ViewLayoutUtils.setSizeF(seat, width, height)
            seat.updateSize(width.toInt(), height.toInt())

            videoPositionList.add(
                VideoPositionWrapper(
                    index = seat.index,
                    x = seatListLeftMargin + ScreenUtils.getRealWidthPercent(sevenSeatPositions[seat.index - 1][0]),
                    y = seatListTopMargin + ScreenUtils.getRealWidthPercent(sevenSeatPositions[seat.index - 1][1]),
                    width = videoSV.seatVideoWidth,
                    height = videoSV.seatVideoHeight
                )
            )

        }

        return videoPositionList
    }


    companion object {

        /**
         * Computed once, when the class is initialized, from the app context's status bar height
         * plus scaled 0.15277778, and shared by every instance.
         */
        private var seatListTopMargin: Int = ScreenUtils.getRealWidthPercent(0.15277778f) + ScreenUtils.getStatusBarHeightFromContext(
            AppManager.getAppContext())
        /**
         * Horizontal inset added to every seat x position and to the margins set on the
         * left-column seats.
         */
        private var seatListLeftMargin: Int = ScreenUtils.getRealWidthPercent(0.033333335f)

        fun getSeatListTopMargin(): Int {
            return seatListTopMargin
        }

        /**
         * Gives the vertical offset of the area below the seat list for a type: for LIVE_ROOM_5 it
         * is the top margin plus scaled 0.8277778, KTV 1+7 adds dip2px(170) to its own factor, and
         * unknown types get the LIVE_ROOM_5 value.
         */
        fun getSeatOffset(businessType: BusinessType): Float {
            return when (businessType) {
                BusinessType.LIVE_ROOM_7 -> {
                    (getSeatListTopMargin() + ScreenUtils.getRealWidthPercent(0.925f)).toFloat()
                }
                BusinessType.LIVE_ROOM_5 -> {
                    (getSeatListTopMargin() + ScreenUtils.getRealWidthPercent(0.8277778f)).toFloat()
                }
                BusinessType.LIVE_ROOM_KTV_1_3 -> {
                    (getSeatListTopMargin() + ScreenUtils.getRealWidthPercent(0.925f)).toFloat()
                }
                BusinessType.LIVE_ROOM_KTV_1_7 -> {
                    (getSeatListTopMargin() + ScreenUtils.getRealWidthPercent(0.7222222f) + ScreenUtils.dip2px(170)).toFloat()
                }
                else -> (getSeatListTopMargin() + ScreenUtils.getRealWidthPercent(0.8277778f)).toFloat()
            }
        }

    }

    fun getVideoLayout(): FrameLayout? {
        // Looked up on each call rather than cached, and typed nullable for callers that check it.
        return findViewById<FrameLayout>(R.id.fl_video_area)
    }

    fun goneVideoShadeLayout(){

        val videoShadeView = findViewById<ImageView>(R.id.videoShade)
        // The safe call leaves nothing to do if the shade view is not found.
        videoShadeView?.visibility = GONE
    }

    fun visibleVideoShadeLayout(){

        val videoShadeView = findViewById<ImageView>(R.id.videoShade)
        // Restores the shade hidden by goneVideoShadeLayout without changing the image that
        // updateSeatType set.
        videoShadeView?.visibility = VISIBLE
    }
}
