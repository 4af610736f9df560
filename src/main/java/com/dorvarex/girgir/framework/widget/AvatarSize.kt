package com.dorvarex.girgir.framework.widget

/** How much room an avatar frame takes around the avatar: the frame is [frameScale] times its size. */
enum class AvatarSize(val frameScale: Float) {
    SMALL(1.3f),
    NORMAL(1.4f)
}
