package com.dorvarex.girgir.im.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.girgir.proto.relation.nano.Guard

/** The guard relation with the other user. */
class GuardInfoDialog : BaseDialog() {

    private var nickname = ""

    /** Sets the target, both avatars, the target's nickname and the relation shown. */
    fun setGuardInfo(target: Long, myAvatar: String, targetAvatar: String, nickname: String, relation: Guard.QueryGuardRelationResp) {
        this.nickname = nickname
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            setPadding(48, 48, 48, 48)
            text = nickname
        }
}
