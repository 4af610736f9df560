package com.duowan.voice.videochat

/**
 * Broadcast group types of the room banners, per server environment (same groups as VideoChatGroupIds).
 */
object VideoChatGroupType {
    const val PRODUCT = VideoChatGroupIds.broadcast_group_type_product
    const val broadcast_group_type_test = VideoChatGroupIds.broadcast_group_type_test
}
