/*
 * Confirm handler for the say-hello error dialog that routes on the button URL. A phone-binding
 * link is reported first, and the routing below still runs. A customer-service link opens support
 * with the error code. A girgir link goes through the URI handler, possibly after closing the
 * chat. Any other non-empty URL opens a web view. A null or empty URL does nothing beyond the
 * optional report.
 */
package com.dorvarex.girgir.im.data.remote

import android.text.TextUtils
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.event.SessionPageSelectEvent
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.schemalaunch.IUriService
import com.dorvarex.girgir.webview.api.IWebViewService
import app.axis.AxisServices
import tv.athena.core.sly.Sly

internal class SayHelloConfirmListener(
    private val btnUrl: String?,
    private val erorrCodeOrToastId: Int,
    private val content: String,
    private val btnText: String
) : CommonDialog.Builder.OnConfirmListener {
    override fun onConfirm() {
        // uri是绑定手机
        val isPhone = btnUrl?.contains(
            AxisServices.getService(IUriService::class.java)?.bindPhoneValue ?: ""
        ) ?: false

        // 绑定手机弹窗上报: 确定
        if (isPhone) {
            AxisServices.getService(IHiido::class.java)?.sendEvent(
                "55003",
                "0001",
                "1"
            )
        }

        // uri是在线客服
        val isKefu = btnUrl?.contains(
            AxisServices.getService(IUriService::class.java)?.keFuValue ?: ""
        ) ?: false
        // The customer-service check wins, so a support link never reaches the URI handler or web
        // view, even if it starts with girgir. With no live top activity, nothing opens.
        if (isKefu) {
            AppManager.getNotDestroyedTopActivity()?.apply {
                AxisServices.getService(IFeedbackLogService::class.java)
                    ?.toKefu2(this, errCode = erorrCodeOrToastId)
            }
        }
        else if (!TextUtils.isEmpty(btnUrl)) {
            // The !! is guarded by the isEmpty check above, which treats null as empty.
            if (btnUrl!!.startsWith("girgir")) {
                AppManager.getNotDestroyedTopActivity()?.apply {
                    // The chat closes only when the top screen is a ChatActivity and either the
                    // content or the button text contains the matching intimate-friend string.
                    if (this is ChatActivity &&
                        (content.contains(
                            ResourceUtil.getString(
                                R.string.im_error_find_intimate_friend
                            )
                        ) || btnText.contains(
                            ResourceUtil.getString(
                                R.string.im_error_find_intimate_friend_jump
                            )
                        ))
                    ) {
                        finish() // 结束当前聊天窗口
                        Sly.postMessage(SessionPageSelectEvent(1)) // 选中会话列表页 1
                    }
                }
                // This runs for every girgir link, whether or not the chat was closed above.
                AxisServices.getService(IUriService::class.java)?.handlerUriDefaults(btnUrl)
            } else {
                // Every non-empty URL not starting with girgir lands here, and the top activity
                // passed may be null.
                AxisServices.getService(IWebViewService::class.java)
                    ?.openWebView(AppManager.getNotDestroyedTopActivity(), btnUrl)
            }
        }
    }
}
