/*
 * Lists the basic profile fields, each constant holding the string resource id of its display
 * title. Ordinal order follows the declaration order, from HEIGHT first to ID last.
 */
package com.dorvarex.girgir.profile

import com.jxinsurance.tcqianshou.R

enum class BasicInfoItem(val title: Int) {
    HEIGHT(R.string.profile_basic_info_height),
    WEIGHT(R.string.profile_basic_info_weight),
    EMOTION(R.string.profile_basic_info_emotion),
    PROFESSION(R.string.profile_profession),
    INCOME(R.string.profile_monthly_income),
    ACCEPT_DATING(R.string.profile_basic_info_accept_dating),
    LIVE(R.string.pforile_live),
    ACCEPT_COHABIT(R.string.profile_basic_info_accept_cohabit),
    CAR_PURCHASE(R.string.profile_basic_info_car_purchase),
    HOUSE_PURCHASE(R.string.profile_basic_info_house_purchase),
    ID(R.string.profile_my_id)
}
