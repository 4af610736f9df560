package com.dorvarex.girgir.im.ui.chat

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import axis.ServiceHub
import log.LogUtil
import auth.UserSession
import com.girgir.proto.nano.GirgirNotice
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.ScreenUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.ViewLayoutUtils
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.game.GameEntrance
import com.dorvarex.girgir.game.GameType
import com.dorvarex.girgir.game.IGame
import com.dorvarex.girgir.game.IGameService
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.NoChatCardToastBean
import com.dorvarex.girgir.im.data.entity.info.IMGameData
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsKeyBoard
import com.dorvarex.girgir.im.ui.chat.keyboard.KeyBoardOutFunctionView
import com.dorvarex.girgir.im.ui.chat.keyboard.NextUnreadView
import com.dorvarex.girgir.im.ui.chat.keyboard.record.RecordTracker
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.dialog.TemplatePreviewSendDialog
import com.dorvarex.girgir.profile.api.IUserService
import com.yy.imagepicker.image.bean.ImageItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.athena.util.AppContextHolder
import tv.athena.util.NetworkUtils

class ChatFragment : AbsBaseFragment() {

    private var viewModel: ChatBusinessViewModel? = null

    private val logTag: String = javaClass.simpleName

    @SuppressLint("ClickableViewAccessibility")
    fun initKeyboard() {
        RecordTracker.getInstance()
            .track(UserSession.getUid().toString(), viewModel?.let { viewModel?.sessionLiveData?.value?.session?.toString() }
                ?: "", requireContext())
        val keyboardView = view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)
        keyboardView?.addKeyBoardClickListener(object : EmoticonsKeyBoard.IKeyBoardCallback {
            override fun onClickAudioChat() {
                LogUtil.info(logTag, "onClickAudioChat")
                viewModel?.checkFollowBeforeAction(context, true, AudioChatAction(this@ChatFragment))
            }

            override fun onClickEmoticons() {
                LogUtil.info(logTag, "onClickEmoticons")
                scrollToBottom()
            }

            override fun onClickPhoto() {
                LogUtil.info(logTag, "onClickPhoto")
                if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
                    ToastUtil.showToastRes(R.string.network_error)
                    return
                }
                viewModel?.checkFollowBeforeAction(context, true, PhotoAction(this@ChatFragment))
            }

            override fun onClickRecord(wavPath: String?, recordTime: Int) {
                LogUtil.info(logTag, "onClickRecord ${wavPath} ${recordTime}")
                wavPath?.let {
                    if (it.isNotEmpty()) {
                        viewModel?.guardAction(
                            context,
                            act = RecordAction(this@ChatFragment, wavPath, recordTime)
                        )
                    }
                }
            }

            override fun onClickSend(text: String) {
                LogUtil.info(logTag, "onClickSend:" + text)
                if (!TextUtils.isEmpty(text)) {
                    val bagOpen =
                        this@ChatFragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<ConstraintLayout>(R.id.ll_model)?.visibility == View.VISIBLE
                    if (bagOpen) {
                        // 面板展开时按键盘高度调整 ll_model 的底部边距
                        this@ChatFragment.view?.findViewById<EmoticonsKeyBoard>(R.id.keyboard)?.let { keyboard ->
                            val bagHeight = keyboard.heightIncrement
                            ViewLayoutUtils.setBottomMargin(
                                this@ChatFragment.view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<ConstraintLayout>(R.id.ll_model),
                                ScreenUtil.dip2px(10) + bagHeight
                            )
                        }
                    }
                    viewModel?.guardAction(
                        context,
                        act = SendAction(this@ChatFragment, text)
                    )
                }
            }

            override fun onClickSendPasteTemplate(
                position: Int,
                data: GirgirNotice.CustomizeImTopicV1
            ) {
                LogUtil.info(logTag, "onClickSendPasteTemplate $position ${data.id}")
                onTopicUpdate(position, data)
            }

            override fun onClickTopic(position: Int, data: GirgirNotice.CustomizeImTopicV1) {
                LogUtil.info(logTag, "onClickPhoto $position")
                onTopicClick(position, data)
            }

            override fun onClickTopicSecond(topicList: List<GirgirNotice.CustomizeImTopicV1>, position: Int) {
                TemplatePreviewSendDialog().apply {
                    setTopicList(topicList as ArrayList<GirgirNotice.CustomizeImTopicV1>)
                    setSendListener(TopicSendListener(this@ChatFragment))
                    showAtPosition(this@ChatFragment.context, position)
                }
            }

            override fun onClickVideoChat() {
                LogUtil.info(logTag, "onClickVideoChat")
                ServiceHub.getService(IHiido::class.java)?.sendEvent("20603", "0033", viewModel?.userLiveData?.value?.gender.toString(),
                    viewModel?.isSessionActive()?.toString() ?: "")
                viewModel?.checkFollowBeforeAction(context, true, VideoChatAction(this@ChatFragment))
            }

            override fun onGameItemClick(jumpUrl: String) {
                LogUtil.info(logTag, "onGameItemClick $jumpUrl")
                var gameType = GameType.BAG_SHEAR

                when (jumpUrl) {
                    GameType.BAG_SHEAR.value -> {
                        gameType = GameType.BAG_SHEAR
                    }
                    GameType.DICE.value -> {
                        gameType = GameType.DICE
                    }
                    else -> {
                        gameType = GameType.UNKNOW
                    }
                }

                if (gameType in arrayOf(GameType.BAG_SHEAR, GameType.DICE)) {
                    viewModel?.let {
                        val uid = UserSession.getUid()
                        if (uid == 0L) {
                            LogUtil.info(logTag, "sender uid is 0, ignored.")
                            return
                        }
                        val toUid = it.targetUid
                        val gameSession = ServiceHub.getService(IGameService::class.java)?.startGame(uid, toUid, gameType, GameEntrance.IM_ENTRANCE)
                        gameSession?.let {
                            LogUtil.info(logTag, "ready to send game message. type = $gameType, toUid = $toUid.")

                            val gameMsg = Msg(toUid)
                            gameMsg.imGameData = IMGameData(IGame.getGameType(gameType), gameSession.gameId)
                            viewModel?.sendMessage(gameMsg, true)
                        }
                    }

                    var gameTypeStr = ""
                    if (gameType == GameType.DICE) {
                        gameTypeStr = "2"
                    } else if (gameType == GameType.BAG_SHEAR) {
                        gameTypeStr = "3"
                    }
                    if (!TextUtils.isEmpty(gameTypeStr)) {
                        ServiceHub.getService(IHiido::class.java)?.sendEvent("20701", "0037", gameTypeStr)
                    }
                } else {
                    onJumpUrl(jumpUrl)
                }
            }

            override fun onKeyboardShowOrHide(isShow: Boolean) {
                scrollToBottom()
                if (isShow) {
                    isChatMode = true
                }
            }

            override fun onMoreGameBoxClick() {
                LogUtil.info(logTag, "onMoreGameBoxClick")
                viewModel?.checkFollowBeforeAction(context, true, MoreGameAction(this@ChatFragment))
            }

            override fun onPhoto(photos: List<ImageItem>) {
                LogUtil.info(logTag, "onPhoto ${photos.size}")
                viewModel?.guardAction(
                    context,
                    act = PhotoSelectAction(this@ChatFragment, photos)
                )
            }

            override fun onClickGift() {
                showGiftPanel("3")
            }

            override fun onFuncViewVisibleToggle(openView: View?) {
                isChatMode = openView != null
            }
        })

        val userService = ServiceHub.getService(IUserService::class.java)
        userService?.observeCurrentUserInfo(this) { userInfo ->
            loadSelfAvatar(userInfo)
        }
    }


    /**
     * 兑换禁聊卡片并且动态补偿消息
     * @param bean NoChatCardToastBean
     */
    fun buyCardAndResend(bean: NoChatCardToastBean) {
        LogUtil.info(logTag, "buy card toResend")

        activity?.let {
            LoadingDialogUtil.show(it, cancelable = false)

            lifecycleScope.launch(Dispatchers.IO) {

                val success = viewModel?.buyNoChatCard(bean)
                delay(2000)

                lifecycleScope.launch {
                    refreshAfterBuy(this@ChatFragment)
                }

                if (success == true) {
                    ToastUtil.showShortToast("兑换成功")

                    val failList = msgList.toList()
                    msgList.clear()
                    LogUtil.info(logTag, "buy card toResend list.size:${failList.size}")
                    resendMessages(failList)
                } else {
                    msgList.clear()
                    ToastUtil.showShortToast("兑换失败")
                }
            }
        }
    }

    fun observeNextUnread() {
        if (!(AppConfigV2.getBoolean(AppConfigKey.IM_NEXT_UNREAD_ENABLE))) {
            return
        }
        viewModel?.uidListLiveData?.observe(this) { it ->
            updateNextUnreadUidList(it)
        }
        viewModel?.latestUnReceiveMsgLiveData?.observe(this) {
            showLatestUnreceivedGift(it)
        }
        val nextUnreadView = view?.findViewById<KeyBoardOutFunctionView>(R.id.imKeyBoardOutFunctionView)?.findViewById<NextUnreadView>(R.id.next_unread_view)
        nextUnreadView?.setListener(object : NextUnreadView.OnChatClickListener {
            override fun onNextMsgClick() {
                LogUtil.info(logTag, "onNextMsgClick")
                activity?.let {
                    if (!it.isFinishing && !it.isDestroyed) {
                        (it as ChatActivity).jumpToNextMsg()
                    }
                }
            }

            override fun onGiftMsgClick(uid: Long) {
                LogUtil.info(logTag, "onGiftMsgClick ${uid}")
                activity?.let {
                    if (!it.isFinishing && !it.isDestroyed) {
                        (it as ChatActivity).jumpToGiftMsg(uid)
                    }
                }
            }
        })
    }

}
