package roomtype

import com.duowan.voice.videochat.api.BusinessType

/** The room's business type for a live business type value; an unknown value is the five-seat room. */
object RoomTypeMapper {
    fun fromValue(value: Int): BusinessType =
        BusinessType.values().firstOrNull { it.value == value } ?: BusinessType.LIVE_ROOM_5
}
