package com.dorvarex.girgir.im.ui.chat

import android.text.Html
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.widget.MarqueeTextView
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.ImageInfo
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgStatus
import com.dorvarex.girgir.im.data.entity.VideoInfo
import com.dorvarex.girgir.im.ui.chat.bean.ChatAlertScrollTextBean
import com.dorvarex.girgir.im.ui.dialog.IntimateChatDialog
import com.dorvarex.girgir.im.ui.dialog.IntimateLevelDialog
import com.dorvarex.girgir.im.ui.dialog.SameGenderIntimateExplainDialog
import com.yy.imagepicker.image.bean.ImageItem
import axis.ServiceHub
import app.log.LogFacade
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatFragment : AbsBaseFragment() {

    var viewModel: ChatBusinessViewModel? = null

    val logTag = ""

    //显示亲密度详情
    fun showIntimacyDialog() {
        val hiidoSvc = ServiceHub.getService(IHiido::class.java)
        // The third field is "1" when the flipped chat is valid, otherwise "2".
        hiidoSvc?.sendEvent("30700", "0001",
                if (viewModel?.isFlippedChatValid() == true) "1" else "2",
                viewModel?.getCurrentUserInfo()?.gender?.toString() ?: "")

        // If both genders are null they compare equal, so the same-gender dialog is shown. A
        // target with userType 2 also gets the same-gender dialog.
        if (viewModel?.getCurrentUserInfo()?.gender != viewModel?.getUserLiveData()?.value?.gender
                && viewModel?.getUserLiveData()?.value?.userType != 2) {
            IntimateChatDialog()
                    .setData(viewModel?.getUserIntimacyData()?.value?.intimacy ?: 0L, viewModel?.getTargetUid() ?: 0L)
                    .show(this)
        } else {
            SameGenderIntimateExplainDialog()
                    .setData(viewModel?.getUserIntimacyData()?.value?.intimacy ?: 0L, viewModel?.getUserLiveData()?.value?.avatarUrl
                            ?: "", viewModel?.getTargetUid() ?: 0L)
                    .show(this)
        }
    }

    fun showIntimacyLevelDialog() {
        LogFacade.info(logTag, "showIntimacyLevelDialog")
        LoadingDialogUtil.show(context)
        // The query runs on IO and the dialog is built on Main. The loading dialog is dismissed
        // whether or not data came back.
        lifecycleScope.launch(Dispatchers.IO) {
            val corner = viewModel?.queryIntimateLevelData()
            LogFacade.info(logTag, "showIntimacyLevelDialog ${corner?.resp1 != null}")
            withContext(Dispatchers.Main) {
                LoadingDialogUtil.dismiss()
                // Without resp1 no dialog is shown and the user gets no message.
                corner?.resp1?.let { it ->
                    IntimateLevelDialog().apply {
                        setMyIntimacyLevelData(it)
                        setMyIntimacyInfo(corner.intimacyBean, viewModel?.getTargetUid() ?: 0)
                        show(this@ChatFragment)
                    }
                }
            }
        }
    }

    fun parsePhoto(resultList: List<ImageItem>) {
        resultList.forEach { imageInfo ->
            LogFacade.info(logTag, "parsePhoto ${imageInfo.mimeType} ${imageInfo.path} ${imageInfo.size}")
            // A MIME type ending in "gif" also counts as an image.
            val isImgType =
                    imageInfo.mimeType.startsWith("image") || imageInfo.mimeType.endsWith("gif")
            if (isImgType) {
                // The return leaves parsePhoto itself, since forEach is inline, so items after an
                // oversized image are skipped while earlier ones stay sent. The limit is 50 * 1024
                // = 51200 bytes.
                if (imageInfo.size > 50 * 1024) {
                    LogFacade.info(logTag, "parsePhoto img size too big")
                    ToastUtils.showToastRes(R.string.im_send_image_too_big)
                    return
                }
                val msg = Msg(viewModel?.getTargetUid() ?: 0).apply {
                    this.imageInfo =
                            ImageInfo(imageInfo.path, imageInfo.path, imageInfo.width, imageInfo.height)
                    this.status = MsgStatus.SENDING
                }
                // The message is not inserted here. The upload runs on IO inside the callback with
                // the local message it hands back.
                viewModel?.sendMsg(msg, needInsert = false, sendCallback = { localMsg ->
                    LogFacade.info(logTag, "parsePhoto sendMsg photo")
                    val scope = lifecycleScope
                    scope.launch(Dispatchers.IO) {
                        sendPhotoMsg(localMsg)
                    }
                })
            } else if (imageInfo.mimeType.startsWith("video")) {
                val msg = Msg(viewModel?.getTargetUid() ?: 0).apply {
                    // The 50x100 dp size is only the initial value. The cover size is then
                    // overwritten with the picked item's dimensions.
                    videoInfo = VideoInfo(imageInfo.path, "", "", ScreenUtils.dpToPx(50f), ScreenUtils.dpToPx(100f))
                    videoInfo?.coverWidth = imageInfo.width
                    videoInfo?.coverHeight = imageInfo.height
                    status = MsgStatus.SENDING
                }
                viewModel?.sendMsg(msg, needInsert = false, sendCallback = { localMsg ->
                    LogFacade.info(logTag, "parsePhoto sendMsg video")
                    val scope = lifecycleScope
                    scope.launch(Dispatchers.IO) {
                        sendVideoMsg(localMsg)
                    }
                })
            }
        }
    }

    fun resendMsgForChatCard(resultList: List<Msg>, notPopUpForNoChatCard: Boolean) {
        resultList.forEach { msgBootom ->
            msgBootom.status = MsgStatus.SUCCESS
            msgBootom.notPopUpForNoChatCard = notPopUpForNoChatCard
            viewModel?.sendMsg(msgBootom, needInsert = true, sendCallback = {
                lifecycleScope.launch {
                    resendMsg(msgBootom)
                }
                ServiceHub.getService(IHiido::class.java)?.sendEvent("54001", "0003", "", "1")
            }, result = {
                if (it < 0) {
                    ToastUtils.showToastLong(R.string.im_chat_card_send_fail_tips)
                }
            })
        }
    }

    fun showAntiFraudTips() {
        val isOpen = AppConfigV2.getBoolean(AppConfigKey.IM_ANTI_FRAUD_TIPS_OPEN)
        val alert = AppConfigV2.getValue(AppConfigKey.IM_ALERT_SCROLL_TEXT, ChatAlertScrollTextBean::class.java)
        // Only gender 0 gets the female texts. Any other value, including null, gets the male
        // texts.
        val textList: List<String>? = if (viewModel?.getCurrentUserInfo()?.gender == 0) {
            alert?.imFemaleAlertText
        } else {
            alert?.imMaleAlertText
        }
        if (!isOpen || !BooleanUtils.isTrue(textList?.isNotEmpty())) {
            LogFacade.info(logTag, "isAntiFraudTips is not open $isOpen")
            return
        }
        var antiFraudTipsShowTimes = 0
        var scrollCount = 0

        val tvAntiFraudTips = requireView().findViewById<MarqueeTextView>(R.id.tv_anti_fraud_tips)
        val llAntiFraudTips = requireView().findViewById<LinearLayout>(R.id.ll_anti_fraud_tips)

        // 每轮滚动结束后切换到下一条提示文案
        tvAntiFraudTips.setOnScrollTextFinishListener {
            // scrollCount only grows, so after the first finish this check always holds and every
            // finished scroll moves to the next text. With three texts the index goes 1, 2, 3,
            // then wraps back to 1.
            scrollCount++
            if (scrollCount >= antiFraudTipsShowTimes) {
                antiFraudTipsShowTimes++
                if (antiFraudTipsShowTimes > (textList?.size
                                ?: 0)) {
                    antiFraudTipsShowTimes = 1
                }
                // antiFraudTipsShowTimes is 1-based here, so subtract 1 for the list index.
                tvAntiFraudTips.text = Html.fromHtml(textList?.get(antiFraudTipsShowTimes - 1))
                tvAntiFraudTips.scrollScreenWidthTime = (alert?.scrollScreenWidthTime
                        ?: 0) * 1000
                tvAntiFraudTips.isScreenWidthScroll(true)
                tvAntiFraudTips.startScroll()
            }
        }

        llAntiFraudTips.visibility = View.VISIBLE
        // The check above guarantees textList is non-empty. textList can only be non-null when
        // alert is non-null, which backs both non-null assertions.
        tvAntiFraudTips.text = Html.fromHtml(textList!![0])
        tvAntiFraudTips.scrollScreenWidthTime = alert!!.scrollScreenWidthTime * 1000
        tvAntiFraudTips.isScreenWidthScroll(true)
        tvAntiFraudTips.startScroll()

        tvAntiFraudTips.setOnClickListener {
        }

    }
}
