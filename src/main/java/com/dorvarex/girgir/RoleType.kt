package com.dorvarex.girgir

/** The user's role in the blind-date room: its owner (the host who started it) or an audience member. */
enum class RoleType {
    Owner,
    Audience
}
