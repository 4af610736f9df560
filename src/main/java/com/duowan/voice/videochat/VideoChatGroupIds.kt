package com.duowan.voice.videochat

/**
 * Broadcast group types the room link joins with its sid as group id, per server environment.
 */
object VideoChatGroupIds {
    const val broadcast_group_type_product = 2147483811L
    const val broadcast_group_type_test = 2147483813L
}
