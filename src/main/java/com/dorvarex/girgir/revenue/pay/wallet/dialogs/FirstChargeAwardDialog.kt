/*
 * Shows a fixed first-charge title and the prize text of a FirstChargeUniCast. newInstance
 * serializes the message into the arguments, and onViewCreated parses it back.
 */
package com.dorvarex.girgir.revenue.pay.wallet.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.revenue.R
import com.girgir.proto.nano.FindYouMission
import com.google.protobuf.nano.MessageNano

/** Shows the award of a user's first charge (findYouMission/FirstChargeUniCast). */
class FirstChargeAwardDialog : BaseDialog() {

    companion object {
        private const val KEY_UNICAST = "unicast"

        fun newInstance(unicast: FindYouMission.FirstChargeUniCast): FirstChargeAwardDialog =
            FirstChargeAwardDialog().apply {
                // Stored as bytes so the message can live in the Bundle and come back when the
                // dialog is recreated.
                arguments = Bundle().apply { putByteArray(KEY_UNICAST, MessageNano.toByteArray(unicast)) }
            }
    }

    /**
     * Shows through the activity's support fragment manager under the caller's tag.
     */
    fun showWithTag(activity: FragmentActivity, tag: String) {
        show(activity.supportFragmentManager, tag)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.revenue_dialog_award, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments or bytes, the content stays empty.
        val unicast = arguments?.getByteArray(KEY_UNICAST)?.let { FindYouMission.FirstChargeUniCast.parseFrom(it) }
        view.findViewById<TextView>(R.id.tv_award_title).setText(R.string.revenue_first_charge_award)
        // A missing prizeToast also shows as empty text.
        view.findViewById<TextView>(R.id.tv_award_content).text = unicast?.prizeToast.orEmpty()
        // dismissAllowingStateLoss lets the button close the dialog even after state has been
        // saved.
        view.findViewById<TextView>(R.id.tv_award_ok).setOnClickListener { dismissAllowingStateLoss() }
    }
}
