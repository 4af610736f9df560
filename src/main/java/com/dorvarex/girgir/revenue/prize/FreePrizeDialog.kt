/*
 * A dialog that shows the prizes of a charge. The serialized ChargeEventGivenPrizeUniCast travels
 * in the fragment arguments and is parsed when the view is created. Its toast and each award name
 * then fill the content, one per line.
 */
package com.dorvarex.girgir.revenue.prize

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.revenue.R
import com.girgir.proto.nano.FindYouMission

/** Shows the prizes given for a charge (findYouYrpcMission/chargeEventGivenPrizeUniCast). */
class FreePrizeDialog : BaseDialog() {

    companion object {
        private const val KEY_DATA = "data"

        /**
         * Building the dialog here keeps the bytes in the arguments, which the fragment keeps when
         * it is recreated.
         */
        fun newInstance(data: ByteArray): FreePrizeDialog =
            FreePrizeDialog().apply { arguments = Bundle().apply { putByteArray(KEY_DATA, data) } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.revenue_dialog_award, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val prize = arguments?.getByteArray(KEY_DATA)?.let {
            // Missing or unparsable bytes give a null prize, and the content is then left empty
            // instead of the dialog failing.
            runCatching { FindYouMission.ChargeEventGivenPrizeUniCast.parseFrom(it) }.getOrNull()
        }
        view.findViewById<TextView>(R.id.tv_award_title).setText(R.string.revenue_free_prize)
        view.findViewById<TextView>(R.id.tv_award_content).text = prize?.let { p ->
            (listOf(p.prizeToast) + p.awardInfos.map { it.name }).filter { it.isNotEmpty() }.joinToString("\n")
        }.orEmpty()
        view.findViewById<TextView>(R.id.tv_award_ok).setOnClickListener { dismissAllowingStateLoss() }
    }
}
