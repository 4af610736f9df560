package com.dorvarex.girgir.personal.bean

/**
 * Config COMMON_SETTING_MATCHMAKER_TEXT: the matchmaker text shown to each gender.
 */
data class MatchmakerTextBean(
    val male_matchmaker_text: String = "",
    val female_matchmaker_text: String = ""
)
