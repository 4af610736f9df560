/*
 * Sends room, seat, role, gift and beauty-preview analytics events through IHiido.sendEvent, each
 * as an event id, a sub-id and then positional string parameters. The singleton keeps state that
 * reportRoomEnter fills in and that later calls reuse: gender, location, seat type and entry time.
 * reportApplyFrom and reportBeautyPreview store their own values the same way. Calls made before
 * reportRoomEnter send the field defaults. When the IHiido service is absent, the safe call skips
 * the event silently.
 */
package com.duowan.voice.room

import android.text.TextUtils
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.api.RoomFrom
import com.duowan.voice.zeus.ZeusRoom
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.location.LocationService
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.profile.api.IUserService
import service.ServiceAccess

object RoomReporter {

    fun reportRoomEnter(
        from: RoomFrom,
        code: Int,
        position: String,
        seatType: Int?,
        sid: Long,
        shareFromUid: Long
    ) {
        setSeatType(seatType)
        location = LocationService.currentLocation()
        // Any non-zero user gender becomes "1" and zero becomes "0". A missing user service or
        // user info also gives "0", unlike the field's initial "1".
        gender = ServiceAccess.getService(IUserService::class.java)?.getCurrentUserInfo()?.run {
            if (this.gender != 0) {
                "1"
            } else {
                "0"
            }
        } ?: "0"

        enterTimeMillis = System.currentTimeMillis()
        // Only entries from the room list report the sid as the room id; every other source sends
        // an empty string.
        val roomId = if (from == RoomFrom.ROOM_LIST) sid.toString() else ""
        val sessionId: String
        val busiCode: String
        // For an IM invite, the sid is reported as the business code and the sharing user's uid as
        // the session id.
        if (from == RoomFrom.ROOM_INVITE_FROM_IM) {
            busiCode = sid.toString()
            sessionId = shareFromUid.toString()
        } else {
            sessionId = ""
            busiCode = ""
        }
        // Success is reported as "1" only when code is 0, otherwise "2", and the raw code is sent
        // alongside. For example, code 5 sends "2" and "5".
        ServiceAccess.getService(IHiido::class.java)?.sendEvent(
            "20701",
            "0001",
            location,
            gender,
            from.value.toString(),
            if (code == 0) "1" else "2",
            code.toString(),
            "1",
            enterTimeMillis.toString(),
            position,
            this.seatType,
            roomId,
            busiCode,
            sessionId
        )
    }

    fun reportLaunchResult(result: String) {
        ServiceAccess.getService(IHiido::class.java)
            ?.sendEvent("20703", "0002", result, gender, "", "", "", "", "", "", seatType)
    }

    /**
     * One page view produces two events with different sub-ids, "0001" and "0003".
     */
    fun reportPageView() {
        ServiceAccess.getService(IHiido::class.java)
            ?.sendEvent("20703", "0001", "", gender, "", "", "", "", "", "", seatType)
        ServiceAccess.getService(IHiido::class.java)
            ?.sendEvent("20703", "0003", "", gender, "", "", "", "", "", "", seatType)
    }

    /**
     * The seat value is resolved in order. A non-empty seat argument is used as is. If it is empty
     * and the video-chat service reports a 1v1 function, video gives "1" and anything else gives
     * "2". Otherwise the cached seatType is used. For example, with seat "" in a 1v1 voice call,
     * "2" is sent.
     */
    fun reportJoinResult(result: String, pos: Int, seat: String? = "") {
        var mSeatType = seat
        if (TextUtils.isEmpty(mSeatType)) {
            mSeatType = if (BooleanUtils.isTrue(
                    ServiceAccess.getService(IVideoChatService::class.java)?.isIn1v1Function()
                )
            ) {
                if (ServiceAccess.getService(IVideoChatService::class.java)?.isVideo() == true) {
                    "1"
                } else {
                    "2"
                }
            } else {
                seatType
            }
        }

        // Unlike the other events, this one carries no gender, and its last parameter is fixed at
        // "2".
        ServiceAccess.getService(IHiido::class.java)
            ?.sendEvent("10401", "0002", result, mSeatType ?: "", "2")
    }

    fun reportSeatResult(
        result: String,
        pos: Int
    ) {
        // applyFrom here is whatever the most recent reportApplyFrom stored, or "" if it has not
        // been called.
        ServiceAccess.getService(IHiido::class.java)?.sendEvent(
            "20701",
            "0004",
            "",
            gender,
            applyFrom,
            result,
            "" + pos,
            "",
            "",
            "",
            seatType
        )
    }

    fun reportSeatCount(count: Int) {
        ServiceAccess.getService(IHiido::class.java)?.sendEvent("20701", "0034", "$count")
    }

    fun reportClickLink(clickResult: String, linkResult: String, failResult: String) {
        ServiceAccess.getService(IHiido::class.java)?.sendEvent(
            "20701",
            "0007",
            clickResult,
            gender,
            "",
            linkResult,
            failResult,
            "",
            "",
            "",
            seatType
        )
    }

    /**
     * The source is kept so that later reportSeatResult events carry it.
     */
    fun reportApplyFrom(applyFrom: String) {
        this.applyFrom = applyFrom
        ServiceAccess.getService(IHiido::class.java)
            ?.sendEvent("20701", "0003", "", gender, applyFrom, "", "", "", "", "", seatType)
    }

    /** The seat list opened from [from] while [applyCount] applications wait. */
    fun reportEntrance(from: String, applyCount: Int) {
        // The source is stored and its event sent before the pending application count is
        // reported.
        reportApplyFrom(from)
        reportSeatCount(applyCount)
    }

    fun reportApplyCancel() {
        ServiceAccess.getService(IHiido::class.java)
            ?.sendEvent("20701", "0006", "", gender, "", "", "", "", "", "", seatType)
    }

    /**
     * A null or empty network type is reported as "2", and a null sid as "".
     */
    fun reportMultiStat(duration: Long, sid: String?, ndwNetType: String?) {
        ServiceAccess.getService(IHiido::class.java)?.sendEvent(
            "21001", "0003",
            duration.toString(), "", if (TextUtils.isEmpty(ndwNetType)) "2" else ndwNetType!!, sid ?: "",
            "", "", "", "", seatType
        )
    }

    /**
     * pos is zero-based but reported one-based, so pos 0 is sent as "1".
     */
    fun reportSeatClick(pos: Int) {
        ServiceAccess.getService(IHiido::class.java)
            ?.sendEvent("20702", "0007", "" + (pos + 1), gender, "", "", "", "", "", "", seatType)
    }

    fun reportSeatFrom(from: String, index: Int) {
        ServiceAccess.getService(IHiido::class.java)
            ?.sendEvent("20702", "0014", "", gender, from, index.toString(), "", "", "", "", seatType)
    }

    fun reportRoleEvent() {
        ServiceAccess.getService(IHiido::class.java)
            ?.sendEvent("21602", "0005", "", gender, "", "", "", "", "", "", seatType)
    }

    fun reportRoleSwitch() {
        ServiceAccess.getService(IHiido::class.java)
            ?.sendEvent("21602", "0006", "", gender, "", "", "", "", "", "", seatType)
    }

    fun reportRoleType(userRoleType: String) {
        ServiceAccess.getService(IHiido::class.java)
            ?.sendEvent("21602", "0004", "", gender, "", userRoleType, "", "", "", "", seatType)
    }

    fun reportRoleChange(success: Boolean, userRoleType: String) {
        // The result codes are the reverse of reportRoomEnter: success sends "2" and failure sends
        // "1". seatType appears both as the third and the last parameter.
        val result = if (success) "2" else "1"
        ServiceAccess.getService(IHiido::class.java)?.sendEvent(
            "21602", "0007", result, gender,
            "" + seatType, userRoleType, "", "", "", "", seatType
        )
    }

    /**
     * These defaults are what events carry until reportRoomEnter, setSeatType or reportApplyFrom
     * overwrite them.
     */
    private var enterTimeMillis = 0L
    private var gender = "1"
    private var location = "1"
    private var applyFrom = ""
    private var seatType = "1"

    fun setSeatType(seatType: Int?) {
        // A null argument is stored as the text "null", because Int?.toString() returns that for
        // null.
        this.seatType = seatType.toString()
    }

    /**
     * This object only writes this value, in reportBeautyPreview; it keeps the last preview
     * source.
     */
    var beautyPreviewFrom = ""

    /**
     * Hidoo上报
     * Appkey    Event    Param1    Param2    Param3    Param4    Param5    Param6    Param7    Param8    Param9    Param10    .........
     * 56003      0014      time      result    busiId...
     */
    /** A gift sent in the room: result "1" sent, "0" failed; giftType the gift's kind. */
    fun reportGiftResult(result: String, giftType: Int) {
        // The business id comes from the current ZeusRoom business type and falls back to
        // LIVE_ROOM_5 when the live data has no value yet.
        val busiId = ZeusRoom.bizTypeLiveData.value?.toInt() ?: BusinessType.LIVE_ROOM_5.value
        ServiceAccess.getService(IHiido::class.java)?.apply {
            sendEvent("56003", "0013", result, "$giftType", busiId.toString())
        }
    }

    fun reportTimedResult(result: String, runTime: Long) {
        val busiId = ZeusRoom.bizTypeLiveData.value?.toInt() ?: BusinessType.LIVE_ROOM_5.value
        ServiceAccess.getService(IHiido::class.java)?.apply {
            // The parameter order differs from reportGiftResult: the run time comes first and the
            // result second.
            sendEvent("56003", "0014",
                "$runTime", result, busiId.toString())
        }
    }

    fun reportBeautyPreview(showBeautyPreviewFrom: String) {
        beautyPreviewFrom = showBeautyPreviewFrom
        ServiceAccess.getService(IHiido::class.java)
            ?.sendEvent("20701", "0009", "", gender, showBeautyPreviewFrom, "", "", "", "", "", seatType)
    }
}
