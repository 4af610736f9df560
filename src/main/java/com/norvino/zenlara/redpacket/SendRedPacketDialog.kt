package com.norvino.zenlara.redpacket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment

/**
 * The group's red-packet dialog as FamilyUpgradeDialog opens it: its remark field with the hint it is
 * given ("key_remark_hint"). The tree holds nothing else of red packets (no layout, request or
 * sending), so it sends nothing.
 */
class SendRedPacketDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        EditText(requireContext()).apply { hint = arguments?.getString("key_remark_hint") }
}
