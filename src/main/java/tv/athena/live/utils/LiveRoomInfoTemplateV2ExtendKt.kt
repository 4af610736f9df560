/*
 * Adds a read-write Long property extendTimeStamp to LiveRoomInfoV2.
 */
package tv.athena.live.utils

import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2

var LpfLiveroomtemplateV2.LiveRoomInfoV2.extendTimeStamp: Long
    get() = extendTimeStamp
    set(value) {
        extendTimeStamp = value
    }
