/*
 * Shows the room notice in a dialog that hosts can edit and viewers can only read; every read,
 * write and role check goes through a caller-supplied Callback. Once the view exists, the dialog
 * asks the Callback for the notice and reports a show event. On success, applyNotice fills the
 * text, picks the host or viewer layout and then binds the listeners. setCallback must be called
 * before the view is created, because a null callback skips loading and leaves no listener bound.
 */
package com.dorvarex.girgir.roomnotice

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.jxinsurance.tcqianshou.R
import com.yy.liveplatform.proto.nano.LpfChannel
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import tv.athena.live.api.IDataCallback

/**
 *
 * 设置房间公告弹窗
 */
class RoomNoticeDialog : BaseDialog() {

    companion object

    private var callback: Callback? = null

    /**
     * Returns this so the call can be chained onto construction.
     */
    fun setCallback(callback: Callback): RoomNoticeDialog {
        this.callback = callback
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is built, for the theme to apply.
        setStyle(STYLE_NORMAL, R.style.BaseNormalDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_roomnotice_layout, container, false)
    }

    /**
     * Views are filled and listeners bound only when getNotice answers. If it fails, nothing is
     * filled and only the close icon and confirm button are bound, both to dismiss.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The load is asynchronous, so the report below runs without waiting for it; both read
        // isHost from the callback on their own.
        loadNotice()
        reportDialogShown()
    }

    private fun reportDialogShown() {
        // Sends the host flag as "1" for host and "2" otherwise. Nothing is sent if no IHiido
        // service is registered.
        Axis.getService(IHiido::class.java)?.also {
            it.sendEvent(
                "20706",
                "0001", if (BooleanUtil.isTrue(callback?.isHost())) {
                    "1"
                } else {
                    "2"
                }
            )
        }
    }

    private fun loadNotice() {
        // The answer may come after the dialog is gone. applyNotice checks the lifecycle, and
        // every view lookup is null-safe.
        callback?.getNotice(object : IDataCallback<LpfChannel.GetNoticeResp> {
            override fun onDataLoaded(result: LpfChannel.GetNoticeResp) {
                Logger.i(TAG, "loadData() result: $result")
                applyNotice(result)
            }

            // On failure the dialog keeps its inflated defaults; close and confirm only dismiss.
            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                Logger.i(TAG, "loadData() fail errorCode: $errorCode, desc: $desc")
                view?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener { dismiss() }
                view?.findViewById<TextView>(R.id.tv_sure)?.setOnClickListener { dismiss() }
            }

        })
    }

    private fun applyNotice(resp: LpfChannel.GetNoticeResp) {
        // Drops a late answer after the fragment is destroyed, so that no views or listeners are
        // touched on a torn-down dialog.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            Logger.i(TAG, "initView() state is DESTROYED")
            return
        }

        // 设置房间公告
        view?.findViewById<EditText>(R.id.et_content)?.also {
            // Both views get the text, so whichever the chosen layout makes visible already shows
            // it.
            it.setText(resp.content)
        }
        view?.findViewById<TextView>(R.id.tv_content)?.also {
            it.text = resp.content
        }

        // Read again here rather than cached, so the role reflects the callback at the time the
        // answer arrives.
        val isHost: Boolean = BooleanUtil.isTrue(callback?.isHost())
        // 显示谁可以查看视图
        if (isHost) {
            // This must run before the status branch, because the closed-status case below
            // overrides the visibility and enabled state it sets.
            showHostLayout()
            // 公告权限开启状态：1 为开启
            if (resp.status == APPLY_STATUS_OPEN) {
                view?.findViewById<TextView>(R.id.tv_sure)?.also {
                    it.text = ResourceUtil.getString(R.string.revenue_alarm_set)
                }
            } else {
                // With editing closed, the host sees the read-only text and a disabled confirm
                // button, so this label shows but the button cannot be clicked.
                view?.findViewById<TextView>(R.id.tv_sure)?.also {
                    it.text = ResourceUtil.getString(R.string.kCancel)
                }
                view?.findViewById<TextView>(R.id.tv_sure)?.also {
                    it.isEnabled = false
                }
                view?.findViewById<EditText>(R.id.et_content)?.also {
                    it.isEnabled = false
                }
                view?.findViewById<EditText>(R.id.et_content)?.also {
                    it.visibility = View.GONE
                }
                view?.findViewById<TextView>(R.id.tv_content)?.also {
                    it.visibility = View.VISIBLE
                }
                view?.findViewById<TextView>(R.id.tv_notice_tips)?.also {
                    it.visibility = View.GONE
                }
            }
            view?.findViewById<TextView>(R.id.tv_length)?.also {
                // The counter starts from the loaded text, e.g. a 120-character notice shows
                // "120/500". The limit is only displayed here, not enforced.
                it.text = String.format("%d/%d", resp.content.length, NOTICE_MAX_LENGTH)
            }
        } else {
            showViewerLayout()
            // A viewer with no notice sees the empty-state image instead of a blank text view.
            if (resp.content.isNullOrEmpty()) {
                view?.findViewById<TextView>(R.id.tv_content)?.also {
                    it.visibility = View.GONE
                }
                view?.findViewById<ImageView>(R.id.iv_no_notice)?.also {
                    it.visibility = View.VISIBLE
                }
            } else {
                view?.findViewById<TextView>(R.id.tv_content)?.also {
                    it.visibility = View.VISIBLE
                }
            }
        }

        // Listeners are bound only after a successful load, so the confirm and close controls stay
        // inert until the notice arrives.
        bindListeners(resp)
    }

    private fun showViewerLayout() {
        view?.findViewById<TextView>(R.id.tv_notice_tips)?.also {
            it.visibility = View.GONE
        }
        view?.findViewById<EditText>(R.id.et_content)?.also {
            it.visibility = View.GONE
        }
        view?.findViewById<TextView>(R.id.tv_sure)?.also {
            it.text = ResourceUtil.getString(R.string.revenue_alarm_i_know)
        }
        view?.findViewById<TextView>(R.id.tv_content)?.also {
            // -0x1 is 0xFFFFFFFF, opaque white.
            it.setBackgroundColor(-0x1)
        }
        view?.findViewById<TextView>(R.id.tv_length)?.also {
            it.visibility = View.GONE
        }
    }

    private fun showHostLayout() {
        view?.findViewById<TextView>(R.id.tv_content)?.also {
            it.visibility = View.GONE
        }
        view?.findViewById<EditText>(R.id.et_content)?.also {
            it.visibility = View.VISIBLE
        }
        view?.findViewById<TextView>(R.id.tv_notice_tips)?.also {
            it.visibility = View.VISIBLE
        }
        view?.findViewById<TextView>(R.id.tv_sure)?.also {
            it.isEnabled = true
        }
        view?.findViewById<EditText>(R.id.et_content)?.also {
            it.isEnabled = true
        }
        view?.findViewById<TextView>(R.id.tv_length)?.also {
            it.visibility = View.VISIBLE
        }
    }

    /**
     *
     * 绑定UI事件
     */
    private fun bindListeners(resp: LpfChannel.GetNoticeResp) {
        view?.findViewById<TextView>(R.id.tv_sure)?.also { tv ->
            tv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // 保存公告
                    val content: String = view?.findViewById<EditText>(R.id.et_content)?.text.toString()
                    // Only a host with changed text triggers a save. For example, if "abc" was
                    // loaded and the host clicks without editing, the dialog just closes with no
                    // request.
                    if (BooleanUtil.isTrue(callback?.isHost()) && resp.content != content) {
                        callback?.setNotice(content, object : IDataCallback<LpfChannel.SetNoticeResp> {
                            override fun onDataLoaded(result: LpfChannel.SetNoticeResp) {
                                Logger.i(TAG, "setRoomNotice(), result: $result")
                                // Saving empty text clears the notice, and the user gets that tip
                                // instead of the success toast.
                                if (TextUtils.isEmpty(content)) {
                                    ToastUtil2.showToast(R.string.live_notice_empty_tips)
                                } else {
                                    ToastUtil2.showToast(R.string.revenue_settings_sucess)
                                }
                            }

                            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                                Logger.i(TAG, "setRoomNotice(), fail errorCode: $errorCode, desc: $desc")
                                ToastUtil2.showToast(R.string.revenue_settings_fail)
                            }

                        })
                    }
                    // Dismisses at once without waiting for setNotice; its toast appears later
                    // from the result callback.
                    dismiss()
                }
            })
        }
        // 关闭窗口
        view?.findViewById<ImageView>(R.id.iv_close)?.also { closeView ->
            closeView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }
            })
        }
        // 内容输入框监听
        view?.findViewById<EditText>(R.id.et_content)?.also {
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Tracks the live length, e.g. typing a seventh character shows "7/500". A
                    // null editable would format as "null".
                    view?.findViewById<TextView>(R.id.tv_length)?.also { tv ->
                        tv.text = String.format("%d/%d", s?.length, NOTICE_MAX_LENGTH)
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }
    }

    override fun getTagName(): String {
        return TAG
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * getNotice must eventually call onDataLoaded or onDataNotAvailable; otherwise the dialog
     * shows no notice and binds no listeners.
     */
    interface Callback {
        fun isHost(): Boolean
        fun getNotice(callback: IDataCallback<LpfChannel.GetNoticeResp>?)
        fun setNotice(content: String, callback: IDataCallback<LpfChannel.SetNoticeResp>)
    }

}

/**
 * Only the denominator of the length counter; nothing in this file truncates input to it.
 */
const val NOTICE_MAX_LENGTH = 500

/** 房间公告权限开启 */
const val APPLY_STATUS_OPEN = 1

/**
 * Top-level and public, so it is used both for logging and as this dialog's tag name.
 */
const val TAG = "RoomNoticeDialog"
