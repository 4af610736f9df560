/*
 * Shows an end-of-call summary dialog with the call's duration and the amount earned or spent. The
 * static show() packs the call details into a Bundle and hands a dialog task to QueueManager,
 * which shows it later in DefaultScene at normal priority. onViewCreated reads those values back
 * under the same keys, and initView starts one data request. When the response arrives,
 * showCostOrIncome fills in the label, currency icon, amount and formatted duration. The text and
 * icon are chosen by the isIncome flag that was passed to show().
 */
package com.duowan.voice.videochat.link.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.link.LinkRepository
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.TypefaceCache
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.onClick
import com.norvino.queue.Priority
import com.norvino.queue.queue.QueueManager
import com.norvino.queue.task.DialogTaskBuilder
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import app.log.LogFacade
import app.scene.DefaultScene
import kotlinx.android.synthetic.main.dialog_vc_end.*
import kotlinx.coroutines.launch

class VCEndDialog : BaseDialog() {
    /**
     * Sent as the request's session id. It is 0 when the argument is missing.
     */
    private var sessionId = 0L //通话id
    private var connectId = 0L
    private var targetUid = 0L
    private var isPayer = false
    private var isIncome = false
    /**
     * Starts at 4, the same default used when the argument is read back, so a missing argument
     * gives the same value either way.
     */
    private var liveBzType: Int = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DialogFragment applies the style when it creates the dialog, so setStyle has to run here
        // in onCreate, before that happens.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.RoomNoticeDialog)
    }

    override fun onStart() {
        super.onStart()
        // The dialog's window only exists from this point, so the fixed 280 by 203 dp size is set
        // here instead of earlier.
        dialog?.window?.setLayout(BooleanUtils.dp(280), BooleanUtils.dp(203))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The keys and defaults here must match what show() writes. Any missing value falls back
        // to 0, false or 4.
        sessionId = arguments?.getLong("sid", 0L) ?: 0
        liveBzType = arguments?.getInt("liveBzType", 4) ?: 4
        targetUid = arguments?.getLong("targetUid", 0) ?: 0
        isPayer = arguments?.getBoolean("isPayer", false) ?: false
        isIncome = arguments?.getBoolean("isIncome", false) ?: false
        connectId = arguments?.getLong("connectId", 0) ?: 0
        // Both number fields get this typeface before the data loads, so the values are drawn in
        // that font when they arrive.
        tv_duration?.typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
        tv_income?.typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
        initView()
    }

    /**
     * Takes the duration in seconds and formats it as [h:]mm:ss. The hour part appears only when
     * it is above zero. For example, 3725 becomes 1, 2 and 5, giving "1:02:05", while 59 gives
     * "00:59".
     */
    private fun showDuration(duration: Int) {
        val second = duration % 60
        val minute = duration / 60
        val hour = minute / 60
        val minute2 = minute - hour * 60
        val str = StringBuilder()
        if (hour > 0) {
            str.append("$hour:")
        }
        if (minute2 < 10) {
            str.append("0")
        }
        str.append("$minute2:")
        if (second < 10) {
            str.append("0")
        }
        str.append(second)
        tv_duration?.text = str.toString()
    }

    private fun initView() {
        loadLiveData()
        tv_sure?.onClick {
            dismiss()
        }
    }

    private fun showCostOrIncome(result: LpfExtbzPayphone.GetDualPayLiveDataResp) {
        LogFacade.info(TAG, "showCostOrIncome isIncome:$isIncome isPayer:$isPayer result:$result")
        tv_income_tips?.text =
            if (isIncome) context?.getString(R.string.callfinish_earn) else context?.getString(R.string.callfinish_costcoin)
        // Income responses use the income currency and amount fields. All other cases use the pay
        // fields.
        setMoneyTypeIcon(if (isIncome) result.incomeCurrencyType else result.payCurrencyType)
        tv_income?.text =
            if (isIncome) result.incomeAmount.toString() else result.payAmount.toString()
        showDuration(result.liveDuration.toInt())
    }

    private fun setMoneyTypeIcon(type: Int) {
        // Only types 58 and 59 get an image. Any other value hides the icon.
        when (type) {
            58 -> {
                iv_money_type?.setImageResource(R.drawable.icon_diamond)
            }
            59 -> iv_money_type?.setImageResource(R.drawable.ic_gold)
            else -> {
                iv_money_type?.visibility = View.GONE
            }
        }
    }

    private fun loadLiveData() {
        // The request has two handlers. On failure nothing happens, so the views keep their
        // inflated content.
        LinkRepository.getDualPayLiveData2(sessionId, liveBzType, liveBzType, connectId, object :
            IDataCallback<LpfExtbzPayphone.GetDualPayLiveDataResp> {
            override fun onDataNotAvailable(code: Int, desc: String) {
            }

            override fun onDataLoaded(data: LpfExtbzPayphone.GetDualPayLiveDataResp) {
                // The update is posted on the fragment's lifecycle scope, so it runs on the main
                // thread and is cancelled when the fragment is destroyed.
                lifecycleScope.launch {
                    // If the fragment is no longer attached by the time the response arrives, the
                    // views are not updated.
                    if (!isAdded) return@launch
                    showCostOrIncome(data)
                }
            }

        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_vc_end, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getTagName(): String {
        return TAG
    }

    companion object {
        private const val TAG = "VCEndDialog"

        fun show(sessionId: Long, liveBzType: Int, targetUid: Long, isPayer: Boolean, isIncome: Boolean, connectId: Long) {
            val builder = DialogTaskBuilder().dialog(VCEndDialog::class.java)
            val bundle = Bundle()
            bundle.putLong("sid", sessionId)
            bundle.putInt("liveBzType", liveBzType)
            bundle.putLong("targetUid", targetUid)
            bundle.putBoolean("isPayer", isPayer)
            bundle.putBoolean("isIncome", isIncome)
            bundle.putLong("connectId", connectId)
            // The dialog is not shown directly. The queue decides when it appears, based on the
            // scene and priority.
            val task = builder.bundle(bundle).scene(DefaultScene::class.java).priority(Priority.NORMAL).build()
            QueueManager.enqueue(task)
        }
    }
}
