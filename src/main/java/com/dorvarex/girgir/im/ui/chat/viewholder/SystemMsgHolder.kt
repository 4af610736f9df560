/*
 * Renders one system-message row in the chat list and wires up its links. bindItem picks rich or
 * plain text from the message's systemMsgInfo, shows only the matching TextView, and sets the row
 * background. Rich content goes to the IRichTextService from ServiceHub.AxisServices, along with a
 * click callback that routes the tapped url through IUriService.handlerUri and sends IHiido events
 * chosen by the url host. Binding also sends IHiido events when the rich content contains certain
 * hosts. The whole row is hidden when no content was produced.
 */
package com.dorvarex.girgir.im.ui.chat.viewholder

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import axis.ServiceHub
import app.log.LogFacade
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.framework.widget.paging.simple.CivilizationHolder
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.ui.chat.ChatBusinessViewModel
import com.dorvarex.girgir.im.util.span.SpanHelper
import com.dorvarex.girgir.richtext.api.IRichTextService
import com.dorvarex.girgir.schemalaunch.IUriService
import com.dorvarex.girgir.schemalaunch.UriParam

/**
 * Row holder for SYSTEM_MSG messages. It keeps no state of its own, so everything shown comes from
 * the MsgWithUser passed to each bindItem call.
 */
class SystemMsgHolder : CivilizationHolder<MsgWithUser>() {

    override fun getLayoutRes(): Int {
        return R.layout.im_row_system_tips
    }
    /**
     * The ordinal of MsgType.SYSTEM_MSG is the view type this holder answers to, so reordering the
     * MsgType constants changes this value.
     */
    override fun getItemType(): Int {
        return MsgType.SYSTEM_MSG.ordinal
    }
    override fun bindItem(item: ItemHelper, data: MsgWithUser, payloads: List<Any>?) {
        // Service hub used for every lookup below. Each call site asks getService again instead of
        // caching the service, and every use goes through a safe call.
        val window = ServiceHub.AxisServices
        // True only when richTextContent exists and has at least one character. The same test
        // picks the branch in the content block below, so the visible TextView and the way content
        // is rendered always agree.
        val isRichText =
            BooleanUtils.isTrue(data.msg.systemMsgInfo?.richTextContent?.let { it.length > 0 })
        val flTips = item.findViewById(R.id.fl_tips) as FrameLayout
        (item.findViewById(R.id.tvTips) as TextView?)?.setVisibility(
            if (isRichText) View.VISIBLE else View.GONE
        )
        (item.findViewById(R.id.tvTipsNormal) as TextView?)?.setVisibility(
            if (!isRichText) View.VISIBLE else View.GONE
        )
        // Picks the TextView that was just made visible, so all later text and rich-text work
        // targets the shown view.
        val tv =
            (if (!isRichText) item.findViewById<TextView>(R.id.tvTipsNormal) else item.findViewById<TextView>(
                R.id.tvTips
            )) as TextView
        // Text and background are reset before any branch runs, so a bind that produces no content
        // leaves no earlier text or icon background in the row.
        tv.setTextIsSelectable(false)
        tv?.setText("")
        flTips.setBackgroundResource(R.drawable.im_row_bg_text_system_tips)
        // Stays empty when systemMsgInfo is null, and the emptiness check at the end then hides
        // the row.
        var content: String = ""
        data.msg.systemMsgInfo?.let { info ->
            //富文本
            if (info.richTextContent?.isNotEmpty() == true) {
                content = info.richTextContent?.replace("RichEvent:", "girgir:") ?: ""
                LogFacade.info("SystemMsgHolder", "content-1 " + content)
                val commonSettingHost =
                    window?.getService(IUriService::class.java)?.commonSettingHost ?: ""
                val commonSettingPath =
                    window?.getService(IUriService::class.java)?.commonSettingPath ?: ""
                // Content counts as a settings link only when it holds both the configured host
                // and the configured path. The icon background is used when the content has an
                // <icon tag and is not such a link.
                val hasScheme =
                    content.contains(commonSettingHost) && content.contains(commonSettingPath)
                val hasIconScheme =
                    content.contains("<icon") && !hasScheme
                if (hasIconScheme) {
                    flTips.setBackgroundResource(R.drawable.im_row_bg_icon_system_tips)
                }
                // showRichText renders content into tv and calls the lambda with the url of a
                // tapped link. All click reporting and navigation happens inside this lambda.
                window?.getService(IRichTextService::class.java)
                    ?.showRichText(item.getContext(), tv, content) { url ->
                        LogFacade.info("SystemMsgHolder", "click content:" + content + " url:" + url)
                        // Inside a FragmentActivity, navigation is handed to
                        // checkFollowBeforeAction, and the return@showRichText that follows ends
                        // the whole callback. The host-based reporting further down therefore runs
                        // only when the context is missing or is not a FragmentActivity.
                        data.msg?.let { msg ->
                            item.getContext()?.let { context ->
                                if (context is FragmentActivity) {
                                    // ViewModelProvider on the activity returns the
                                    // activity-scoped ChatBusinessViewModel, shared with anything
                                    // else in that activity that asks for it. The trailing lambda
                                    // does the navigation once checkFollowBeforeAction invokes it.
                                    ViewModelProvider(context).get(ChatBusinessViewModel::class.java).checkFollowBeforeAction(
                                        context, true
                                    ) {
                                        // An extra event is sent only when the tapped url contains
                                        // the keFuValue string; navigation follows either way.
                                        if (BooleanUtils.isTrue(
                                                url.contains(
                                                    window?.getService(IUriService::class.java)
                                                        ?.keFuValue ?: ""
                                                )
                                            )
                                        ) {
                                            window?.getService(IHiido::class.java)
                                                ?.sendEvent(
                                                    "514017",
                                                    "0001",
                                                    "3"
                                                )
                                        }
                                        window?.getService(IUriService::class.java)
                                            ?.handlerUri(url, UriParam(msg.uuid, content))
                                    }
                                    return@showRichText
                                }
                            }
                            //跳转钱包，顺便上报一下，从消息跳过去
                            if (url.isNotEmpty() && url != "null") {
                                var source = ""
                                Uri.parse(url)?.apply {
                                    // Each of the three host branches below reports only when
                                    // source is non-empty. Without source the url is still
                                    // handled, but nothing is sent.
                                    source = getQueryParameter("source") ?: ""
                                    if (this.host == window?.getService(IUriService::class.java)?.walletHost) {
                                        if (BooleanUtils.isTrue(source.isNotEmpty())) {
                                            window?.getService(IHiido::class.java)
                                                ?.sendEvent(
                                                    "516009",
                                                    "0001",
                                                    source,
                                                    "0"
                                                )
                                        }
                                    } else if (this.host == window?.getService(
                                            IUriService::class.java
                                        )?.profileEditorHost
                                    ) {
                                        if (BooleanUtils.isTrue(source.isNotEmpty())) {
                                            val edit = getQueryParameter("edit") ?: ""
                                            val scrollType =
                                                getQueryParameter("scrollType") ?: ""
                                            // Worked cases: edit="" and scrollType="" gives "2";
                                            // edit="name" gives "1" whatever scrollType is;
                                            // edit="" and scrollType="4" gives "3"; edit="" and
                                            // scrollType="7" gives "4".
                                            val editType =
                                                if (BooleanUtils.isTrue(edit.isEmpty()) && BooleanUtils.isTrue(
                                                        scrollType.isEmpty()
                                                    )
                                                ) {
                                                    "2"
                                                } else if (BooleanUtils.isTrue(edit.isNotEmpty())) {
                                                    "1"
                                                } else if (scrollType == "4") {
                                                    "3"
                                                } else {
                                                    "4"
                                                }

                                            window?.getService(IHiido::class.java)
                                                ?.sendEvent(
                                                    "516009",
                                                    "0001",
                                                    source,
                                                    editType
                                                )
                                        }
                                    } else if (this.host == window?.getService(
                                            IUriService::class.java
                                        )?.dynamicPublishHost
                                    ) {
                                        if (BooleanUtils.isTrue(source.isNotEmpty())) {
                                            window?.getService(IHiido::class.java)
                                                ?.sendEvent(
                                                    "516009",
                                                    "0001",
                                                    source,
                                                    "5"
                                                )
                                        }
                                    }
                                }
                            }
                            // Every click that reaches this point is navigated here, after any
                            // report above, with the message uuid and the rewritten content
                            // attached.
                            window?.getService(IUriService::class.java)
                                ?.handlerUri(url, UriParam(msg.uuid, content))
                        }
                        // Runs after the let block, so for clicks that did not return early one
                        // url can produce both a wallet, profile or publish report and one of
                        // these host reports. The two sweet-kiss events carry the user's uid as
                        // text, which becomes "null" when data.user is null.
                        if (url.isNotEmpty() && url != "null") {
                            Uri.parse(url)?.also {
                                if (it.host == window?.getService(IUriService::class.java)?.videoChatCallHost) {
                                    window?.getService(IHiido::class.java)?.sendEvent(
                                        "52002",
                                        "0001"
                                    )
                                } else if (it.host == window?.getService(IUriService::class.java)?.showChargeDialogHost) {
                                    window?.getService(IHiido::class.java)?.sendEvent(
                                        "52002",
                                        "0002"
                                    )
                                } else if (it.host == window?.getService(IUriService::class.java)?.imSweetKissMsgClickHost) {
                                    window?.getService(IHiido::class.java)?.sendEvent(
                                        "54001",
                                        "0009",
                                        data.user?.uid.toString()
                                    )
                                } else if (it.host == window?.getService(IUriService::class.java)?.imSweetKissUpGradeMsgClickHost) {
                                    window?.getService(IHiido::class.java)?.sendEvent(
                                        "54001",
                                        "0010",
                                        data.user?.uid.toString()
                                    )
                                }
                            }
                        }
                    }

                //根据消息内容中的链接上报
                if (!content.isNullOrBlank()) {
                    // These checks run on every bind, not on click, and do not depend on each
                    // other. Content holding several of these hosts sends one event for each.
                    if (content.contains(
                            window?.getService(IUriService::class.java)?.imFlippedChatHost ?: ""
                        )
                    ) {
                        window?.let {
                            window.getService(IHiido::class.java)
                                ?.sendEvent("54002", "0001", "1")
                        }
                    }
                    if (content.contains(
                            window?.getService(IUriService::class.java)?.imInviteFlippedChatHost
                                ?: ""
                        )
                    ) {
                        window?.let {
                            window?.getService(IHiido::class.java)?.sendEvent(
                                "54002",
                                "0001",
                                "2"
                            )
                        }
                    }
                    if (content.contains(
                            window?.getService(IUriService::class.java)?.imInviteFlippedChatUpHost
                                ?: ""
                        )
                    ) {
                        window?.let {
                            window?.getService(IHiido::class.java)?.sendEvent(
                                "54002",
                                "0002"
                            )
                        }
                    }
                    if (content.contains(
                            window?.getService(IUriService::class.java)?.imCallVideoHost ?: ""
                        )
                    ) {
                        window?.let {
                            window?.getService(IHiido::class.java)?.sendEvent(
                                "54002",
                                "0003"
                            )
                        }
                    }
                    if (content.contains(
                            window?.getService(IUriService::class.java)?.imSweetKissMsgClickHost
                                ?: ""
                        )
                    ) {
                        window.let {
                            window?.getService(IHiido::class.java)?.sendEvent(
                                "54002",
                                "0004"
                            )
                        }
                    }
                    if (content.contains(
                            window?.getService(IUriService::class.java)
                                ?.imSweetKissUpGradeMsgClickHost ?: ""
                        )
                    ) {
                        window.let {
                            window?.getService(IHiido::class.java)?.sendEvent(
                                "54002",
                                "0005"
                            )
                        }
                    }
                }
            } else {//文本

                // Plain path: content is rendered through SpanHelper.toSpannable, with no click
                // callback and no reporting.
                content = info.content
                LogFacade.info("SystemMsgHolder", "content-2 ${content}")
                tv.setText(SpanHelper.toSpannable(content))

            }
        }

        // Content is empty when systemMsgInfo is missing or the plain text is empty, and then
        // llRoot is hidden. Otherwise llRoot is shown, so each bind sets the row's visibility
        // explicitly.
        if (TextUtils.isEmpty(content)) {
            item.hideView(R.id.llRoot)
        } else {
            item.showView(R.id.llRoot)
        }
        BooleanUtils.refreshView(tv)
    }

}
