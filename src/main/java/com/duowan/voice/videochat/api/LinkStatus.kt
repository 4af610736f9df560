package com.duowan.voice.videochat.api

/**
 * State of a 1v1 link: PRE while inviting or being invited, LIVING once connected, END after
 * hanging up, CANCEL when the invite was withdrawn or refused.
 */
enum class LinkStatus {
    PRE,
    LIVING,
    END,
    CANCEL
}
