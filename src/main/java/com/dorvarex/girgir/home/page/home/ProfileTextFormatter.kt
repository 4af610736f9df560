package com.dorvarex.girgir.home.page.home

import com.dorvarex.girgir.framework.util.ResourceUtil
import com.jxinsurance.tcqianshou.R

/** Texts of the profile fields that a recommended user's card shows. */
object ProfileTextFormatter {

    /** The marital status as the profile editor stores it: 1 married, 2 single, 3 divorced. */
    fun formatMaritalStatus(maritalStatus: Int): String = when (maritalStatus) {
        1 -> ResourceUtil.getString(R.string.home_marital_married)
        2 -> ResourceUtil.getString(R.string.home_marital_single)
        3 -> ResourceUtil.getString(R.string.home_marital_divorced)
        else -> ""
    }

    /** The religion is stored as its text. */
    fun formatReligion(religion: String?): String = religion ?: ""
}
