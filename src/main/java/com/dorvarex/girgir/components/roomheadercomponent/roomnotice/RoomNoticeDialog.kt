/*
 * Shows a room notice in a dialog whose data and role come from a Callback given through
 * setCallback. Once the view exists, loadNotice asks the callback for the notice and reportShow
 * sends an event tagged by host or viewer. The loaded response drives updateViews, which picks an
 * editable layout for the host or a read-only one for viewers and then binds the listeners. The
 * confirm button submits changed host text through the callback and then dismisses the dialog.
 */
package com.dorvarex.girgir.components.roomheadercomponent.roomnotice

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.jxinsurance.tcqianshou.R
import com.yy.liveplatform.proto.nano.LpfChannel
import kotlinx.android.synthetic.main.dialog_room_notice.*
import app.axis.AxisCenter
import app.log.LogFacade
import tv.athena.live.api.IDataCallback

/**
 * Description: 房间公告对话框
 */
class RoomNoticeDialog : BaseDialog() {

    companion object

    /**
     * Null until setCallback runs; without it no notice is requested, so updateViews and
     * bindListeners never run.
     */
    private var callback: Callback? = null

    /**
     * Returns this so the call can be chained while building the dialog; it must run before
     * onViewCreated, where the callback is first read.
     */
    fun setCallback(callback: Callback): RoomNoticeDialog {
        this.callback = callback
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(0,R.style.RoomNoticeDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_room_notice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadNotice()
        reportShow()
    }

    private fun reportShow() {
        // Sent only when the service is found; the third value is "1" for the host and "2"
        // otherwise.
        AxisCenter.getService(IHiido::class.java)?.sendEvent(
            "20706",
            "0001",
            if (BooleanUtil.isTrue(callback?.isHost())) "1" else "2"
        )
    }

    private fun loadNotice() {
        callback?.getNotice(object : IDataCallback<LpfChannel.GetNoticeResp> {
            override fun onDataLoaded(result: LpfChannel.GetNoticeResp) {
                LogFacade.info("RoomNoticeDialog", "loadData() result: $result")
                updateViews(result)
            }

            // On failure no content is filled in; only the close icon and confirm button are
            // wired, and both just dismiss.
            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                iv_close?.setOnClickListener { dismiss() }
                tv_sure?.setOnClickListener { dismiss() }
            }
        })
    }


    private fun updateViews(notice: LpfChannel.GetNoticeResp) {
        // The response can arrive after the dialog is destroyed, and in that case the views are
        // left untouched.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            LogFacade.info("RoomNoticeDialog", "initView() state is DESTROYED")
            return
        }

        // Both the editor and the read-only text get the content; the layout chosen below decides
        // which one is visible.
        et_content?.setText(notice.content)
        tv_content?.setText(notice.content)

        val isHost = BooleanUtil.isTrue(callback?.isHost())
        if (isHost) {
            setupEditLayout()

            // A host whose status equals IRoomNotice.STATUS_SET keeps the editor under the
            // checking label. Any other status reverts the setupEditLayout changes to read-only
            // text, with the confirm button and editor disabled.
            if (notice.status == IRoomNotice.STATUS_SET) {
                tv_sure?.text = ResourceUtil.getString(R.string.room_notice_checking)
            } else {
                tv_sure?.text = ResourceUtil.getString(R.string.room_notice_change_name)
                tv_sure?.isEnabled = false
                et_content?.isEnabled = false
                et_content?.visibility = View.GONE
                tv_content?.visibility = View.VISIBLE
                tv_notice_tips?.visibility = View.GONE
            }

            // Counter of current length against 500, e.g. a 37-character notice shows "37/500";
            // the watcher in bindListeners keeps it current while typing.
            tv_length?.text = "%d/500".format(notice.content.length)
        } else {
            setupViewerLayout()

            // Viewers of an empty notice see the placeholder image instead of blank text.
            if (notice.content.isNullOrEmpty()) {
                tv_content?.visibility = View.GONE
                iv_no_notice?.visibility = View.VISIBLE
            } else {
                tv_content?.visibility = View.VISIBLE
            }
        }

        bindListeners(notice)
    }

    private fun setupViewerLayout() {
        tv_notice_tips?.visibility = View.GONE
        et_content?.visibility = View.GONE
        tv_sure?.text = ResourceUtil.getString(R.string.room_notice_close)
        tv_content?.setBackgroundColor(Color.WHITE)
        tv_length?.visibility = View.GONE
    }

    private fun setupEditLayout() {
        tv_content?.visibility = View.GONE
        et_content?.visibility = View.VISIBLE
        tv_notice_tips?.visibility = View.VISIBLE
        tv_sure?.isEnabled = true
        et_content?.isEnabled = true
        tv_length?.visibility = View.VISIBLE
    }

    private fun bindListeners(notice: LpfChannel.GetNoticeResp) {
        tv_sure?.setOnClickListener {
            // A submit happens only for the host and only when the edited text differs from the
            // loaded notice; otherwise confirm just closes.
            val content = et_content?.text.toString()
            val isHost = BooleanUtil.isTrue(callback?.isHost())
            if (isHost && notice.content != content) {
                callback?.setNotice(content, object : IDataCallback<LpfChannel.SetNoticeResp> {
                    override fun onDataLoaded(result: LpfChannel.SetNoticeResp) {
                        LogFacade.info("RoomNoticeDialog", "setRoomNotice(), result: $result")
                        // An emptied notice and a non-empty one get different success toasts.
                        if (TextUtils.isEmpty(content)) {
                            ToastUtil2.showToast(R.string.room_notice_not_change_hint)
                        } else {
                            ToastUtil2.showToast(R.string.room_notice_submit_success_checking)
                        }
                    }

                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        LogFacade.info("RoomNoticeDialog", "setRoomNotice(), fail errorCode: $errorCode, desc: $desc")
                        ToastUtil2.showToast(R.string.room_notice_change_fail)
                    }
                })
            }
            // Dismisses without waiting for the setNotice result.
            dismiss()
        }
        iv_close?.setOnClickListener {
            dismiss()
        }
        // Added after setText, so the initial fill does not trigger it; the first counter value
        // comes from updateViews.
        et_content?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tv_length?.text = "%d/500".format(s?.length)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun getTagName(): String {
        return "RoomNoticeDialog"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 回调接口
     */
    interface Callback {
        // 获取公告内容
        fun getNotice(callback: IDataCallback<LpfChannel.GetNoticeResp>?)
        // 设置新的公告内容
        fun setNotice(content: String, callback: IDataCallback<LpfChannel.SetNoticeResp>)
        // 是否是主播
        fun isHost(): Boolean
    }
}
