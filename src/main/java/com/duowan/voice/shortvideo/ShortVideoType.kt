package com.duowan.voice.shortvideo

/** Where a short video list is shown: the home tab's player or a home list. */
enum class ShortVideoType {
    TYPE_HOME,
    TYPE_HOME_LIST
}
