package com.norvino.zenlara.chat.viewModel

import androidx.lifecycle.ViewModel
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.util.SharedPrefUtils

/** The group chat's state that its dialogs share through the host activity. */
class BusinessViewModel : ViewModel() {

    /** Keeps [grade] as the family grade whose upgrade the current group has announced. */
    fun onUpgradeDialogShown(grade: Int) {
        SharedPrefUtils.putLong(KEY_UPGRADE_SHOWN + ZenlaRaSdk.getCurrentGroupId(), grade.toLong())
    }

    private companion object {
        const val KEY_UPGRADE_SHOWN = "family_upgrade_shown_"
    }
}
