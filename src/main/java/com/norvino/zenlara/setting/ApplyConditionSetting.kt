package com.norvino.zenlara.setting

/** How a group takes join requests; value is the server's number for it. */
enum class ApplyConditionSetting(val value: Int) {
    /** Every request passes at once. */
    AUTO(1),

    /** A manager passes each request. */
    ADMIN(2),

    /** Requests of those who meet the group's thresholds pass. */
    CONDITION(3);

    companion object {
        fun of(value: Int): ApplyConditionSetting? = values().find { it.value == value }
    }
}
