package com.dorvarex.girgir.personal.bean

/**
 * The rows of the common settings list; value is the adapter's item type.
 */
enum class SwitchBizType(val value: Int) {
    EMPTY(0),
    PERSONALITY_RECOMMEND(1),
    CHARGE_DESCRIPTION(2),
    FACE_MASK_DATING(3),
    MATCHMAKER_SEND(4),
    MATCHMAKER_RECEIVE(5),
    MATCHMAKER_TEXT(6)
}
