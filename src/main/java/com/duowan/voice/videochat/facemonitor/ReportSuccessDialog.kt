/*
 * Shows a report-success dialog that closes itself after a five-second countdown or when its
 * button is tapped. onViewCreated writes the starting count into the button and starts a coroutine
 * in lifecycleScope that updates the label once a second. When the count reaches zero, the
 * coroutine swaps in the confirm text and dismisses the dialog. onDismiss cancels the coroutine,
 * so closing the dialog early stops further updates.
 */
package com.duowan.voice.videochat.facemonitor

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.duowan.voice.videochat.R
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ScreenUtil
import com.dorvarex.girgir.framework.widget.clickWithOpt
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.LogUtil

class ReportSuccessDialog : BaseDialog() {
    companion object {
        fun newInstance(): ReportSuccessDialog {
            val bundle = Bundle()
            val fragment = ReportSuccessDialog()
            fragment.arguments = bundle
            return fragment
        }
    }

    private val tag = "ReportSuccessDialog"
    private var countDownJob: Job? = null
    /**
     * The label reads 5 first, then 4, 3, 2 and 1 one second apart, and the dialog closes on the
     * fifth tick.
     */
    private var countDown = 5

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Common_Dialog_Fullscreen)
    }

    @Override
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        stopCountDown()
    }

    @Override
    override fun onStart() {
        super.onStart()
        // The size is set in onStart, when the dialog window exists: 83% of the real screen width,
        // with the height wrapping the content.
        val width: Int = ScreenUtil.getRealWidthPercent(0.83F)
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_i_know)?.text =
            String.format(AppContextHolder.getStringRes(R.string.video_chat_end_countdown), countDown)
        startCountDown()
        view.findViewById<TextView>(R.id.tv_i_know)?.clickWithOpt {
            dismiss()
        }
    }

    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated without a parent, so the root's layout params are not applied;
        // the window size set in onStart governs instead.
        return LayoutInflater.from(context).inflate(R.layout.dialog_report_success, null)
    }

    @Override
    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Override
    override fun getDialogTag(): String {
        return tag
    }

    private fun startCountDown() {
        LogUtil.info(tag, "startCountDown")
        // Cancels any earlier job so that two loops never decrement the same counter.
        countDownJob?.cancel()
        countDownJob = lifecycleScope.launch {
            while (true) {
                delay(1000)
                countDown -= 1
                if (countDown == 0) {
                    // Cancelling its own job does not stop this block, because no suspension point
                    // follows; the text update and dismiss still run, and break ends the loop.
                    stopCountDown()
                    view?.findViewById<TextView>(R.id.tv_i_know)?.text = AppContextHolder.getStringRes(R.string.im_income_confirm)
                    dismiss()
                    break
                }
                view?.findViewById<TextView>(R.id.tv_i_know)?.text =
                    String.format(AppContextHolder.getStringRes(R.string.video_chat_end_countdown), countDown)
            }
        }
    }

    private fun stopCountDown() {
        LogUtil.info(tag, "stopCountDown()")
        countDownJob?.cancel()
    }
}
