package com.dorvarex.girgir.home

/** Constants of the main screen: the broadcast group the client joins, production and test. */
object CivilizationHolder {
    const val broadcast_group_type: Long = 1
    const val broadcast_group_type_test: Long = 2
}
