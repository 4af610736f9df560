package com.dorvarex.girgir.home.accost

import com.dorvarex.girgir.home.batchhello.BatchHelloDialog
import com.jxinsurance.tcqianshou.R

/** One-key accost (URI STRIKE_UP_DIALOG): greets the users online now, as a batch hello does. */
class OneKeyAccostDialog : BatchHelloDialog() {

    override val titleRes: Int = R.string.home_one_key_accost_title

    override fun getDialogName(): String = "OneKeyAccostDialog"
}
