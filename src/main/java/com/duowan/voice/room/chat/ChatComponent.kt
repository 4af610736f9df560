/*
 * initView wires the public screen to the room. Its click callback routes card, link-apply and
 * pay-level actions to the room's view model, console and web view service. The view's holder
 * binders go to the public-screen UI service. The chat data source is then configured with the
 * session sid, and the service builds its chat room view in the container. The send button trims
 * the input, checks real name and public-screen permission, then sends. The input is cleared only
 * on success. onDestroyView removes the service's chat view.
 */
package com.duowan.voice.room.chat

import android.widget.EditText
import androidx.fragment.app.activityViewModels
import axis.ServiceHub
import app.log.LogFacade
import app.url.UrlConfig
import com.athena.live.publicscreen.IPublicScreenUIService
import com.duowan.voice.room.LiveBaseFragment
import com.duowan.voice.room.chat.view.PublicScreenView
import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.webview.api.IWebViewService
import tv.athena.live.base.manager.LiveRoomComponentManager

/**
 * The room's public screen (fl_chat): the room's chat drawn through the room's own rows, and the
 * input that sends a message to the room once the user may speak there.
 */
class ChatComponent : LiveBaseFragment() {
    private val logTag = "ChatComponent"
    /**
     * Activity-scoped, so it is the same instance the room activity's other components get.
     */
    private val chatDataSource: ChatDataSource by activityViewModels()
    /**
     * Created on first use in initView and reused by this fragment instance if its view is built
     * again.
     */
    private val componentManager by lazy { LiveRoomComponentManager() }

    override fun getLayoutResId(): Int? = R.layout.fragment_room_chat

    override fun initView() {
        // Without a root view the whole setup is skipped, including the send button.
        val root = rootView ?: return
        val screen = root.findViewById<PublicScreenView>(R.id.room_public_screen_view)
        screen.mClickCallback = object : PublicScreenView.ClickCallback {
            override fun setShowCardDialog(uid: Long, hashCode: Int) {
                zeusViewModel.showUserDialog(uid)
            }

            override fun applyLink() {
                RoomConsole.applyLink()
            }

            override fun getIsLinkingData(): SafeLiveData<Boolean>? = ZeusRoom.getMuteState()

            override fun getIsApplyingData(): SafeLiveData<Boolean>? = ZeusRoom.getEnabledState()

            override fun jumpToPayLevelPage() {
                ServiceHub.getService(IWebViewService::class.java)?.openWebView(activity, UrlConfig.buildPayLevelUrl())
            }
        }
        val publicScreen = ServiceHub.getService(IPublicScreenUIService::class.java)
        screen.onBindHolder { externalBinder, entranceBinder, interruptCallback ->
            publicScreen?.setExternalMessageBinder(externalBinder)
            publicScreen?.setEntranceWaterBinder(entranceBinder)
            publicScreen?.setInterruptMsgCallback(interruptCallback)
        }
        // The same session sid is passed for both arguments.
        chatDataSource.initConfig(ZeusSession.sid, ZeusSession.sid)
        // Built after the data source is configured; removed again in onDestroyView.
        publicScreen?.initChatRoomView(R.id.room_public_screen_container, requireActivity(), componentManager)

        val input = root.findViewById<EditText>(R.id.et_room_chat_input)
        root.findViewById<android.view.View>(R.id.btn_room_chat_send).setOnClickListener {
            // A null text becomes empty, and whitespace-only input such as "  " trims to "" and is
            // not sent.
            val message = input.text?.toString()?.trim() ?: ""
            if (message.isEmpty()) return@setOnClickListener
            // Sending waits for this check. If it reports false, nothing is sent and the input
            // keeps its text.
            chatDataSource.verifyRealNameAndAllowPublicScreen(activity) { allowed ->
                if (!allowed) return@verifyRealNameAndAllowPublicScreen
                chatDataSource.sendChatInputMessage(message) { success ->
                    LogFacade.info(logTag, "send message success:$success")
                    // On failure the text stays in the input and a network error toast shows.
                    if (success) input.setText("") else ToastUtils.showToastRes(R.string.network_error)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with initChatRoomView in initView: each view creation builds the service's chat
        // view and each view destruction removes it.
        ServiceHub.getService(IPublicScreenUIService::class.java)?.removeChatRoomView()
    }
}
