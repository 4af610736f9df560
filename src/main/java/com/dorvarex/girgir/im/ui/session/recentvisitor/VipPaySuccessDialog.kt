/*
 * Shows a 300dp-wide dialog with a title and a confirm button that dismisses it. The title comes
 * from tipText, set through setTipText or setTips before the view is created, and a fixed default
 * text is used when none is set. tipText is not saved in any bundle, so a dialog restored from
 * saved state dismisses itself at once rather than show without it.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.safeClick
import com.dorvarex.girgir.im.R
import tv.athena.util.common.SizeUtils

/**
 * VIP支付成功弹窗
 */
class VipPaySuccessDialog : BaseDialog() {

    private var tipText: String? = null

    fun setTipText(text: String?) {
        tipText = text
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dismissing with state loss avoids an exception when the restore happens after state has
        // been saved.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
            return
        }
        setStyle(STYLE_NO_TITLE, R.style.Dialog_Fullscreen)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            // The width is fixed in dp and converted to pixels; the height follows the content.
            setLayout(SizeUtils.dp2px(300f), WindowManager.LayoutParams.WRAP_CONTENT)
        }
        dialog?.setCancelable(true)
        // The back key closes the dialog, but a tap outside it does not.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // Reads tipText only here, so changing it after the view is created has no effect on the
        // title.
        requireView().findViewById<TextView>(R.id.vip_pay_success_tv_title).text = tipText
            ?: "恭喜您成为心动牵手VIP"
        requireView().findViewById<TextView>(R.id.tv_confirm).safeClick {
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.layout_vip_pay_success,
            container, false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Same effect as setTipText, but it takes only a non-null text.
     */
    fun setTips(tips: String) {
        tipText = tips
    }

    override fun getDialogTag(): String {
        return "VipPaySuccessDialog"
    }

}
