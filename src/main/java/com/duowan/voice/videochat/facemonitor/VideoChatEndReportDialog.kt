/*
 * A full-width dialog near the top of the screen lets the user report the other side of a video
 * chat. It reads the connect id and target uid from its arguments, and fills the title and a
 * two-column grid of report items from the face monitor trigger config. On submit it joins the
 * selected item descriptions and the typed reason into one option string and sends it through
 * ZeusAllRepository.reportPayphone. A loading indicator covers the request. On success this dialog
 * closes and ReportSuccessDialog opens on the top activity; on failure a toast appears. Each
 * selected item also sends one stats event on submit.
 */
package com.duowan.voice.videochat.facemonitor

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.facemonitor.FaceMonitorDataSource.FaceMonitorTipsTriggerConfig
import com.duowan.voice.videochat.facemonitor.FaceMonitorDataSource.ReportItem
import com.duowan.voice.zeus.repo.ZeusAllRepository
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.util.ScreenUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.widget.clickWithTrigger
import com.dorvarex.girgir.framework.widget.singleClick
import com.dorvarex.girgir.framework.widget.adapters.GridLayoutManagerWrapper
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.dialog.DialogUtil2
import com.dorvarex.girgir.hiido.api.IHiido
import com.yy.hiidostatis.defs.obj.Property
import com.yy.liveplatform.proto.nano.LpfExtbzPayphoneOperation

import kotlinx.coroutines.launch

import axis.ServiceHub
import app.log.LogFacade

class VideoChatEndReportDialog : BaseDialog() {

    /**
     * These are the Bundle keys a caller fills in. onViewCreated reads both with getLong, so they
     * must be stored as Long values.
     */
    companion object {
        val keyConnectId = "key_connect_id"
        val targetUidKey = "key_target_uid"
    }

    /**
     * -1 marks a missing argument, and submitReport still sends -1 as the connect id in that case.
     */
    private var connectId = -1L
    private var targetUid = -1L
    private var reportAdapter: ReportListGridAdapter? = null

    @get:JvmName("logTagValue")
    var logTag: String = "VideoChatEndReportDialog"
        private set

    override fun getTagName(): String = logTag

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            DialogFragment.STYLE_NO_TITLE,
            R.style.Common_Dialog_Fullscreen
        )
    }

    override fun onStart() {
        super.onStart()
        // The window fills the screen width and wraps its content height. This is done in onStart
        // because the dialog's window is only there once the dialog exists.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        val attr = dialog?.window?.attributes
        // With TOP gravity the y offset is measured from the top edge, so the dialog sits 130 dp
        // below the top.
        attr?.y = ScreenUtil.dip2px(130)
        dialog?.window?.setGravity(Gravity.TOP)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument bundle and a missing key both give -1.
        connectId = arguments?.getLong(keyConnectId, -1L) ?: -1L
        targetUid = arguments?.getLong(targetUidKey, -1L) ?: -1L

        val config = AppConfigV2.getValue(
            AppConfigKey.FACE_MONITOR_TRIGGER_CONFIG,
            FaceMonitorTipsTriggerConfig::class.java
        )
        // Without a config the title keeps its layout text and no adapter is created.
        // reportAdapter then stays null, and a report can only be submitted with a typed reason.
        if (config != null) {
            requireView().findViewById<TextView>(R.id.tv_title)?.text = config.reportTitle
            showReportItems(config.reportItems)
        }

        requireView().findViewById<ImageView>(R.id.close_btn)?.clickWithTrigger {
            //举报页面取消
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.tv_submit)?.singleClick {
            // Each selected item's desc is added with a trailing ';'. For example, selecting items
            // "A" and "C" gives "A;C;".
            val selectedItems = StringBuilder()
            reportAdapter?.data?.forEach {
                if (it.isSelected) {
                    selectedItems.append(it.desc + ";")
                }
            }

            // One stats event is sent per selected item, with key1 the target uid and key2 the
            // item's 1-based position: the third item (index 2) sends "3".
            reportAdapter?.data?.forEachIndexed { index, reportItem ->
                if (BooleanUtil.isTrue(reportItem?.isSelected)) {
                    val property = Property()
                    property.putString("key1",targetUid.toString())
                    property.putString("key2",(index + 1).toString())//与数组索引差1，从1开始
                    ServiceHub.getService(IHiido::class.java)?.sendEvent("55003","0004",property)
                }
            }

            val inputReason = requireView().findViewById<AppCompatEditText>(R.id.et_report_reason)?.text?.toString() ?: ""
            val strSelected = selectedItems.toString()

            // A report needs a typed reason or at least one selected item; otherwise a toast
            // appears and nothing is sent.
            if (TextUtils.isEmpty(inputReason) && TextUtils.isEmpty(strSelected)) {
                ToastUtils.showToastRes(R.string.video_chat_report_reason_empty)
                return@singleClick
            }

           submitReport(strSelected, inputReason)
        }
    }

    private fun showReportItems(list: List<ReportItem>) {
        if (BooleanUtil.isTrue(list.isNotEmpty())) {
            // Every item is reset to unselected before display, whatever state the config objects
            // carry.
            list.forEach { item ->
                item.isSelected = false
            }

            val manager = GridLayoutManagerWrapper(context, 2,GridLayoutManager.VERTICAL, false)
            reportAdapter = ReportListGridAdapter()
            requireView().findViewById<RecyclerView>(R.id.rv_report_items)?.setLayoutManager(manager)
            requireView().findViewById<RecyclerView>(R.id.rv_report_items)?.setAdapter(reportAdapter)
            reportAdapter?.setNewData(list)
        }else{
            requireView().findViewById<RecyclerView>(R.id.rv_report_items).visibility = View.GONE
        }
    }

    private fun submitReport(selectedItems: String, inputReason: String) {
        LogFacade.info(logTag, "connectId $connectId, submit selectedItems: $selectedItems inputReason:$inputReason")
        // The reason goes first with its own ';', followed by the item text, which already ends in
        // ';'. For example, reason "noisy" plus item "A" gives "noisy;A;".
        val option = StringBuilder()
        if (!TextUtils.isEmpty(inputReason)) {
            option.append(inputReason + ";")
        }
        if (!TextUtils.isEmpty(selectedItems)) {
            option.append(selectedItems)
        }

        LogFacade.info(logTag, "option: ${option}")

        // The loading indicator is shown before the request, and both callbacks hide it.
        DialogUtil2.showLoading(context)

        ZeusAllRepository.reportPayphone(
            connectId = connectId,
            option = option.toString(),
            callback = object : IDataCallback<LpfExtbzPayphoneOperation.ReportPayphoneResp> {
                override fun onDataLoaded(result: LpfExtbzPayphoneOperation.ReportPayphoneResp) {
                    // Results are handled inside lifecycleScope, so the UI work runs on the main
                    // thread and is cancelled if the dialog's lifecycle is destroyed first.
                    lifecycleScope.launch {
                        LogFacade.info(logTag, "举报成功")
                        DialogUtil2.hideLoading(context)
                        dismiss()
                        // The success dialog is shown on whichever activity is on top, not through
                        // this dialog's host.
                        val success = ReportSuccessDialog.newInstance()
                        val top = AppManager.getTopActivity()
                        success.show(top)
                    }
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    lifecycleScope.launch {
                        LogFacade.info(logTag, "举报失败 errorCode:$errorCode desc:$desc")
                        DialogUtil2.hideLoading(context)
                        // The server's desc is shown, or a generic failure text if desc is empty.
                        // The report dialog stays open, so the user can submit again.
                        ToastUtil.showToast(if (TextUtils.isEmpty(desc)) "举报失败" else desc)
                    }
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated with a null parent, so root layout params from the XML are not
        // applied; onStart sizes the window instead.
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.dialog_video_chat_end_report, null)
        return view
    }
}
