/*
 * Shows a tip dialog whose text counts down from 60 seconds and closes itself when the count runs
 * out, with two buttons that call ensureCallback or refuseCallback. onViewCreated sets the first
 * text, starts a coroutine that ticks once per second, and sends an event through IHiido when Axis
 * returns that service. onDestroyView cancels the coroutine and drops both callbacks, so nothing
 * keeps updating or calling back once the view is gone.
 */
package com.duowan.voice.videochat.link.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.widget.bindClickListener
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.jxinsurance.tcqianshou.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis

class BalanceNotEnoughTipDialog : BaseDialog() {
    /**
     * Seconds left, formatted into the balance_not_enough_tip string each time the text is set.
     */
    private var countDown = 60
    private var countDownJob : Job? = null

    var ensureCallback : (() -> Unit) ? = null
    var refuseCallback : (() -> Unit) ? = null

    companion object {
        const val TAG = "BalanceNotEnoughTipDialog"
    }

    override fun getTagName(): String {
        return TAG
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.live_dialog_balanced_not_enough_tip, container , false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        startCountDown()
        Axis.getService(IHiido::class.java)?.let {
            it.sendEvent("52003", "0004")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        countDownJob?.cancel()
        countDownJob = null

        ensureCallback = null
        refuseCallback = null
    }

    private fun startCountDown() {
        // Cancels any earlier job so only one loop decrements countDown.
        countDownJob?.cancel()
        countDownJob = GlobalScope.launch {
            delay(1000L)

            while(true){
                // The first tick lands after one second and shows 59. After the tick that takes
                // the value from 0 to -1, about 61 seconds in, the dialog is dismissed.
                countDown--
                if (countDown < 0){
                    dismissAllowingStateLoss()
                }

                notifyUpdateText()
                delay(1000L)
            }
        }
    }

    /**
     * Switches to the main thread to touch the view; if the view is already gone, view is null and
     * nothing is updated.
     */
    private suspend fun notifyUpdateText() = withContext(Dispatchers.Main){
        view?.findViewById<TextView>(R.id.not_enough_content)?.let {
            val countDownStr = ResourceUtil.getString(R.string.balance_not_enough_tip).format(countDown)
            it.text = countDownStr
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(DensityUtil.dp2px(310), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.live_bg_rect_radius_20_white)
    }

    private fun initView(view: View) {
        view.findViewById<TextView>(R.id.not_enough_refuse_btn).let {
            it.bindClickListener {
                Axis.getService(IHiido::class.java)?.let {
                    it.sendEvent("52003", "0005", "1")
                }
                refuseCallback?.invoke()
                dismiss()
            }
        }


        // Unlike refuse, this button does not dismiss the dialog itself.
        view.findViewById<TextView>(R.id.not_enough_ensure_btn).let {
            it.bindClickListener {
                Axis.getService(IHiido::class.java)?.let {
                    it.sendEvent("52003", "0005", "0")
                }
                ensureCallback?.invoke()
            }
        }

        // Sets the starting text from the current countDown, so the full count shows before the
        // first tick.
        view.findViewById<TextView>(R.id.not_enough_content).let {
            val countDownStr = ResourceUtil.getString(R.string.balance_not_enough_tip).format(countDown)
            it.text = countDownStr
        }
    }
}
