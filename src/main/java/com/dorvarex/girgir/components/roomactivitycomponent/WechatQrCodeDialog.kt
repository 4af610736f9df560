/*
 * Shows a WeChat QR code and an account name in a dialog. The companion's show packs both strings
 * into the arguments Bundle. onViewCreated reads them back to load the image and fill the text,
 * and the close view dismisses the dialog.
 */
package com.dorvarex.girgir.components.roomactivitycomponent

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.jxinsurance.tcqianshou.R

/** After the gift to all mics: the QR code of the WeChat account [wechat] to follow. */
class WechatQrCodeDialog : BaseDialog() {

    companion object {
        fun show(context: Context?, qrCodeUrl: String, wechat: String) {
            WechatQrCodeDialog().apply {
                arguments = Bundle().apply {
                    putString("qrCodeUrl", qrCodeUrl)
                    putString("wechat", wechat)
                }
            }.show(context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_wechat_qr_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        GlideUtils.loadImage(view.findViewById<ImageView>(R.id.iv_wechat_qr_code), arguments?.getString("qrCodeUrl"))
        // A missing name becomes an empty string instead of the text "null".
        view.findViewById<TextView>(R.id.tv_wechat).text = arguments?.getString("wechat").orEmpty()
        // dismissAllowingStateLoss does not throw when the host's state has already been saved,
        // which dismiss would.
        view.findViewById<View>(R.id.tv_wechat_close).setOnClickListener { dismissAllowingStateLoss() }
    }
}
