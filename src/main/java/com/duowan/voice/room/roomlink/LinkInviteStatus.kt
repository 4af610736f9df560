package com.duowan.voice.room.roomlink

/**
 * Where a user stands in being invited to or applying for a seat: nothing yet (EMPTY), may be
 * invited (INVITE), invited (INVITED), applied and may be accepted (ACCEPT), accepted (ACCEPTED),
 * on a seat (LINKING), or not allowed (BANNED).
 */
enum class LinkInviteStatus {
    EMPTY, INVITE, INVITED, ACCEPT, ACCEPTED, LINKING, BANNED
}
