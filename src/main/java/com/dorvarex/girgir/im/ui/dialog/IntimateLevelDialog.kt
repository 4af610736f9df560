/*
 * Keeps the level response, intimacy info and target uid given by its setters, and shows the
 * intimacy value as text. onCreateView draws it once; refresh redraws the same text after the
 * setters change the data.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.girgir.proto.nano.FindYouPrivilege
import com.girgir.proto.nano.GirgirNotice

/** The intimacy level with the other user and the couples privileges it unlocks. */
class IntimateLevelDialog : BaseDialog() {

    private var levelData: FindYouPrivilege.QueryUserCouplesPResp? = null
    private var intimacy: GirgirNotice.UserIntimacy? = null
    private var targetUid = 0L

    fun setMyIntimacyLevelData(data: FindYouPrivilege.QueryUserCouplesPResp) {
        levelData = data
    }

    /**
     * info may be null; the shown intimacy is then 0.
     */
    fun setMyIntimacyInfo(info: GirgirNotice.UserIntimacy?, targetUid: Long) {
        intimacy = info
        this.targetUid = targetUid
    }

    /** Redraws with the current data. */
    fun refresh() {
        (view as? TextView)?.text = text()
    }

    /**
     * For example, a missing info or one with intimacy 0 both show "0".
     */
    private fun text() = "${intimacy?.intimacy ?: 0}"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            setPadding(48, 48, 48, 48)
            text = text()
        }
}
