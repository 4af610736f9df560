package mapper

import com.duowan.voice.videochat.api.BusinessType

/** Maps the server's business value to its [BusinessType]; an unknown value is the plain 1v1 video call. */
object BusinessTypeMapper {
    fun map(value: Int, values: () -> Array<BusinessType>): BusinessType =
        values().firstOrNull { it.value == value } ?: BusinessType.VIDEO_1V1
}
