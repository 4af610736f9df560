/*
 * Keeps one process-wide connection to the HMR chat service and uses it to join, leave and send
 * text into a chat room, identified by a top sid. init stores the region and token provider, and
 * toJoinChatRoom checks HMR's state to choose between joining now, waiting for it to open, or
 * opening it first. joinChatRoom registers the member and message listeners, which pass room
 * events and text messages to one IMessageBroadReceiver. The shared fields mTopSid,
 * memberIsInChannel, preIsRetry and mRetryTopSid drive a rejoin loop that runs on the main-thread
 * handler every 3000 ms. init must run before open, because the token provider is lateinit.
 */
package tv.athena.live.basesdk.channel

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import chatroom.ChatRoom
import chatroom.ChatRoomMember
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.AppManager
import com.syroren.im.HMR
import com.syroren.im.chatroom.ChatRoomService
import com.syroren.im.chatroom.Challenges
import com.syroren.im.model.chat.Message
import com.syroren.im.model.chat.contents.Text
import com.syroren.im.service.ChatService
import app.crash.TryCatchUtils
import kickoff.KickInfo
import app.log.LogFacade
import tv.athena.live.api.UdbTokenProvider
import tv.athena.live.api.channel.ChatRoomCallback
import java.util.HashMap
import java.util.HashSet

object ChannelSDKManager {

    var TAG = "ChannelSDKManager"
    private const val DEFAULT_CHATROOM_REGION = "cn"
    private lateinit var mUdbTokenProvider: UdbTokenProvider
    var needInitHMR = true// 是否开启Hmr,默认为true,否则需要宿主Apk自己开启Hmr
    var mUserId: Long = 0//当前用户的UID
    var mTopSid: Long = 0//当前TopSid
    /**
     * Written by onMemberLeaved for every leave event, whatever its type or room; joinChatRoom's
     * failure path compares it with mTopSid before posting another retry.
     */
    var mRetryTopSid: Long = 0//当前重连导致离开房间的TopSid
    /**
     * Set only when a send succeeds, and holds just the latest uuid; beforeReceivingMessage
     * compares incoming messages from mUserId against it.
     */
    var mMessageUuid: String? = null//当前消息的唯一ID
    var messageListener: ChatService.MessageListener? = null//消息
    var memberIsInChannel: Boolean = false//用户进入/离开房间
    var preIsRetry: Boolean = false//之前是否有过重连
    var mRegion: String = "china"//hummer sdk 初始化Region区域选择
    var mChatRoomRegion: String = DEFAULT_CHATROOM_REGION//hummer sdk 针对ChatRoom业务的 Region 区域选择
    private var messageBroadReceiver: IMessageBroadReceiver? = null//消息广播事件
    private var mleaveListener: HMR.Completion? = null//离开房间监听
    private var mMemberListener: ChatRoomService.MemberListener? = null
    /**
     * Handler on the main looper, shared by both retry posts; leaveChatRoom clears everything
     * queued on it, which ends a pending retry.
     */
    var mHandler: Handler? = Handler(Looper.getMainLooper())
    /**
     * Rejoin step, posted 3000 ms after a type-1 leave or a failed rejoin; it rejoins only while
     * still in the channel and a retry is pending, and passes no callback.
     */
    var mRunnable: Runnable = Runnable {
        if (memberIsInChannel && preIsRetry) {
            //如果是重新建立连接失败
            LogFacade.info(TAG, "should retry again,mTopSid =" + mTopSid + " ,mRetryTopSid = " + mRetryTopSid)
            joinChatRoom(ChatRoom(mRetryTopSid), null)
        }
    }

    /**
     *   外部初始化
     */
    fun init(appContext: Context, subid: Long, udbTokenProvider: UdbTokenProvider, region: String,
             needOpenHummer: Boolean, chatRoomRegion: String) {
        // Stores settings only; open later reads mUdbTokenProvider, so calling open before this
        // throws Kotlin's uninitialized lateinit exception.
        mRegion = region
        mUdbTokenProvider = udbTokenProvider
        mChatRoomRegion = chatRoomRegion
        needInitHMR = needOpenHummer
        if (!needInitHMR) {
            LogFacade.info(TAG, "needInitHMR = $needInitHMR")
        }
    }

    /**
     * HMR初始化
     */
    fun open(uid: Long, topSid: Long, callback: ChatRoomCallback?) {
        // The token is fetched when open is called; on success the room for topSid is joined with
        // the same callback, while a failure with a null error reaches neither the log nor the
        // callback.
        HMR.open(uid, mRegion, mUdbTokenProvider.getToken(), object : HMR.Completion {
            override fun onFailed(error: com.syroren.im.Error?) {
                error?.let {
                    LogFacade.info(TAG, "open failed " + error)
                    callback?.onFailed(it.code, it.toString())
                }
            }

            override fun onSuccess() {
                LogFacade.info(TAG, "open success")
                val room = ChatRoom(topSid)
                joinChatRoom(room, callback)
            }
        })
    }

    /**
     * 关闭后重新打开HMR
     */
    fun tryOpen(uid: Long, topSid: Long, callback: ChatRoomCallback?) {
        LogFacade.info(TAG, "[login] tryOpen")
        // Whether close succeeds or fails, open runs with the same arguments, so the callback
        // hears only how open and the join turn out.
        HMR.close(object : HMR.Completion {
            override fun onFailed(error: com.syroren.im.Error?) {
                error?.let {
                    LogFacade.info(TAG, "close failure " + error)
                }
                open(uid, topSid, callback)
            }

            override fun onSuccess() {
                open(uid, topSid, callback)
            }
        })
    }

    /**
     * 关闭HMR
     */
    fun closeHmr() {
        // Only the outcome is logged; the member and message listeners and the room state fields
        // are left as they are.
        HMR.close(object : HMR.Completion {
            override fun onFailed(error: com.syroren.im.Error?) {
                error?.let {
                    LogFacade.info(TAG, "closeHmr failure " + error)
                }
            }

            override fun onSuccess() {
                LogFacade.info(TAG, "closeHmr success")
            }
        })
    }

    /**
     * 登录房间
     */
    fun joinChatRoom(room: ChatRoom, callback: ChatRoomCallback?) {
        LogFacade.info(TAG, "joinChatRoom room = $room" + ",region = " + ChannelSDKManager.mChatRoomRegion)
        // mTopSid is set before the join completes, so the listeners filter events by the new room
        // at once, even if the join later fails.
        mTopSid = room.getId()
        // Listeners are added before join so that events arriving during the join are handled;
        // each call passes the same cached listener instances to HMR again.
        registerMemberListener()
        registerMessageListener()
        val chatRoomService = HMR.getService(ChatRoomService::class.java)
        // The chat-room region is set on the service on every join, because init may have changed
        // it.
        chatRoomService?.setRegion(ChannelSDKManager.mChatRoomRegion)
        val chatService = HMR.getService(ChatRoomService::class.java)
        chatService?.join(room, HashMap(), object : Challenges.JoiningCompletion {

            override fun onFailure(error: com.syroren.im.Error) {
                LogFacade.info(TAG, "joinRoom failed error = $error")
                LogFacade.info(TAG, "joinChatRoom fail mRetryTopSid =" + mRetryTopSid + ",mTopSid = " + mTopSid)
                // Another retry is queued only during a retry for the room that was left; e.g. a
                // type-1 leave of room 100 sets mRetryTopSid = 100, the rejoin fails while mTopSid
                // = 100, and so mRunnable runs again 3000 ms later. This repeats until a join
                // succeeds or leaveChatRoom clears the handler.
                if (preIsRetry && memberIsInChannel && mRetryTopSid == mTopSid) {
                    mHandler?.postDelayed(mRunnable, 3 * 1 * 1000)
                }
                callback?.onFailed(error.code, error.toString())
            }

            override fun onSucceed() {
                LogFacade.info(TAG, "joinRoom Success mTopsid = $mTopSid")
                // A successful join marks the user as in the channel and ends any retry loop; the
                // callback receives code 0 and the room id.
                memberIsInChannel = true
                preIsRetry = false
                callback?.onSuccess(0, mTopSid)
            }

            override fun onReceiveChallenge(challenge: Challenges.AppChallenge?) {

            }

            override fun onReceiveChallenge(password: Challenges.Password?) {

            }
        })
    }

    /**
     * 离开房间
     */
    fun leaveChatRoom(room: ChatRoom, callback: ChatRoomCallback?) {
        // Cleared before the request so that a pending or future mRunnable does nothing, and all
        // queued retries are dropped from the handler.
        memberIsInChannel = false
        mHandler?.removeCallbacksAndMessages(null)
        val roomService = HMR.getService(ChatRoomService::class.java)
        roomService?.leave(room, object : HMR.Completion {
            override fun onFailed(error: com.syroren.im.Error?) {
                error?.let {
                    LogFacade.info(TAG, "leaveChatRoom failed:" + error)
                    callback?.onFailed(it.code, it.toString())
                    // Besides the per-call callback, the listener set through setLeaveListener
                    // gets the same outcome.
                    mleaveListener?.let { listener ->
                        listener.onFailed(it)
                    }
                }
            }

            override fun onSuccess() {
                LogFacade.info(TAG, "leaveChatRoom success")
                callback?.onSuccess(0, room.getId())
                mleaveListener?.let {
                    it.onSuccess()
                }
            }
        })
    }

    /**
     * 发送消息
     */
    fun sendMessage(uid: Long, room: ChatRoom, message: String) {
        sendMessageHasExtra(uid, room, message, null, null)
    }

    /**
     * 发送消息2
     */
    fun sendMessage(uid: Long, room: ChatRoom, message: String, extra: String?, callback: ChatRoomCallback?) {
        sendMessageHasExtra(uid, room, message, extra, callback)
    }


    /**
     * 聊天室发送消息
     */
    fun sendMessageHasExtra(uid: Long, room: ChatRoom, message: String, extra: String?, callback: ChatRoomCallback?) {
        // The text becomes a Text content addressed to the room, and extra, which may be null,
        // goes in as the app extra.
        val messageSDK = Message(room, Text(message)).apply {
            setAppExtra(extra)
        }
        val chatService = HMR.getService(ChatService::class.java)
        chatService?.send(messageSDK, object : HMR.Completion {
            override fun onFailed(error: com.syroren.im.Error?) {
                error?.run {
                    LogFacade.info(TAG, "sendTextHasExtra failed = $error")
                    // Error code 3003 tells the receiver that this sender alone, as a one-member
                    // set, is muted in mTopSid; 3007 raises the sensitive-word event; any other
                    // code shows the error's showMessage extra, if it is not empty, in a dialog.
                    // The callback gets the code and desc in all three cases.
                    when (code) {
                        // 被禁言
                        3003 -> {
                            val userId = uid
                            val members = HashSet<ChatRoomMember>().apply {
                                add(ChatRoomMember(userId))
                            }
                            messageBroadReceiver?.onReceiveDisableUserTextBroad(mTopSid, userId, true, members)
                        }
                        // 含敏感词
                        3007 -> messageBroadReceiver?.onReceiveSensitiveWords(true)
                        else -> {
                            extraInfo?.let { it ->
                                val showMessage = it["showMessage"]
                                if (!TextUtils.isEmpty(showMessage)) {
                                    // Showing the dialog is wrapped so that an exception is logged
                                    // instead of escaping the SDK callback; the dialog appears
                                    // only if some activity is still alive.
                                    TryCatchUtils.tryCatch({
                                        AppManager.getNotDestroyedTopActivity()?.let {
                                            CommonDialog.Builder().hideCancel(true).content(showMessage!!).build().show(it)
                                        }
                                    }, {
                                        LogFacade.errorMessage(TAG, "showNoticeDialog error ,$it")
                                    })
                                }
                            }
                        }
                    }
                    callback?.onFailed(code, desc)
                }
            }

            override fun onSuccess() {
                // The uuid is saved so that the echo of this message, when it returns from the
                // server, can be recognised and dropped in beforeReceivingMessage.
                mMessageUuid = messageSDK.getUuid()
                LogFacade.info(TAG, "sendTextHasExtra success = $messageSDK , $mMessageUuid")
                callback?.onSuccess(0, room.getId())
            }
        })
    }

    /**
     * 注册默认的Member消息监听
     */
    fun registerMemberListener() {
        // Built once and reused, so a remove call in unRegisterMemberLisener and a later add call
        // refer to the same object.
        if (null == mMemberListener) {
            mMemberListener = object : ChatRoomService.MemberListener {
                override fun onMemberLeaved(chatRoom: ChatRoom, members: List<ChatRoomMember>, type: Int, reason: String) {
                    LogFacade.info(TAG, "onMemberLeaved mTopSid = $mTopSid" + ", chatRoomId = " + chatRoom.getId() + ",type = " + type)
                    // Recorded before the checks below, so even a leave that does not start a
                    // retry changes mRetryTopSid.
                    mRetryTopSid = chatRoom.getId()
                    // A retry starts only for leave type 1 on the current room while the user is
                    // in the channel; any other leave is just logged.
                    if (type == 1 && memberIsInChannel && mTopSid == chatRoom.getId()) {
                        preIsRetry = true
                        mHandler?.postDelayed(mRunnable, 3 * 1 * 1000)
                    }
                }
                override fun onChatRoomMemberOffline(chatRoom: ChatRoom) {

                }
                override fun onMemberJoined(chatRoom: ChatRoom, members: MutableList<ChatRoomMember>) {

                }
                override fun onMemberKicked(chatRoom: ChatRoom, admin: ChatRoomMember, member: MutableList<ChatRoomMember>, kickOff: KickInfo) {
                    // Kicks are passed on with the admin's id and the kicked members; the last
                    // argument is always 0 and kickOff is not read.
                    messageBroadReceiver?.onReceiveKickOffUserBroad(mTopSid, admin.getId(), member, 0)
                }
                override fun onMemberMuted(chatRoom: ChatRoom, operator: ChatRoomMember, members: MutableSet<ChatRoomMember>, reason: String?) {
                    // Mute and unmute go to the same receiver method and differ only in the
                    // boolean flag.
                    messageBroadReceiver?.onReceiveDisableUserTextBroad(mTopSid, operator.getId(), true, members)
                }
                override fun onMemberUnmuted(chatRoom: ChatRoom, operator: ChatRoomMember, members: MutableSet<ChatRoomMember>, reason: String?) {
                    messageBroadReceiver?.onReceiveDisableUserTextBroad(mTopSid, operator.getId(), false, members)
                }
            }
        }
        HMR.getService(ChatRoomService::class.java)?.addMemberListener(mMemberListener!!)
    }

    /**
     * 注册默认消息监听
     */
    fun registerMessageListener() {
        // Created once, like the member listener, and reused across joins.
        if (null == messageListener) {
            messageListener = object : ChatService.MessageListener {
                override fun afterSendingMessage(message: Message) {

                }

                override fun beforeReceivingMessage(message: Message) {
                    // Messages not sent to a chat room are dropped before their content is looked
                    // at.
                    if (!(message.getReceiver() is ChatRoom)) {
                        LogFacade.errorMessage(TAG, "this message receiver is not ChatRoom")
                        return
                    }
                    if (message.getContent() != null && message.getContent() is Text) {
                        LogFacade.info(TAG, "beforeReceivingMessage message.uuid = " + message.getUuid() + " - local.uuid = " + mMessageUuid)
                        // A text from the current user whose uuid equals the last stored one is
                        // dropped, because beforeSendingMessage has already passed it on.
                        if (message.getSender().getId() == mUserId && message.getUuid() == mMessageUuid) {
                            LogFacade.info(TAG, "发给自已在Send中接收过滤掉 senderId = " + message.getSender().getId() + ",mUserId = " + mUserId)
                            return
                        }
                        // Text for a room other than mTopSid is dropped, so only the joined room
                        // reaches the receiver.
                        if (mTopSid != message.getReceiver().getId()) {
                            LogFacade.info(TAG, "not send to Current topSid = " + mTopSid + ", recieverId = " + message.getReceiver().getId())
                            return
                        }
                        LogFacade.info(TAG, "receive mTopSid = " + mTopSid + " ,reciever uid = " + message.getReceiver().getId() + ",send uid = " + message.getSender().getId())
                        messageBroadReceiver?.onReceiveChatMessage(message.getTimestamp(), message.getSender().getId(), mTopSid, message.getUuid(),
                                (message.getContent() as Text).getText(), message.getAppExtra())
                    } else {
                        LogFacade.info(TAG, "the message is Not Text")
                    }
                }

                override fun afterReceivingMessage(message: Message) {

                }

                // Outgoing text is passed to the receiver here, before the SDK sends it and
                // whether or not the send succeeds, which is why the echo check above exists.
                override fun beforeSendingMessage(message: Message) {
                    LogFacade.info(TAG, "send mTopSid = " + mTopSid)
                    if (message.getContent() != null && message.getContent() is Text) {
                        if (message.getReceiver() !is ChatRoom) {
                            LogFacade.errorMessage(TAG, "this receiver receiver is not ChatRoom")
                            return
                        }
                        messageBroadReceiver?.onReceiveChatMessage(message.getTimestamp(), message.getSender().getId(), mTopSid, message.getUuid(),
                                (message.getContent() as Text).getText(), message.getAppExtra())
                    } else {
                        LogFacade.info(TAG, "the message is Not Text")
                    }
                }

                override fun onDeleteMessage(message: Message) {

                }

                override fun onMessageModified(message: Message) {

                }

                override fun onReceiptMessageReceived(message: Message) {

                }

                override fun onRevokeMessage(message: Message) {

                }
            }
        }
        // The same listener instance is added on every join.
        HMR.getService(ChatService::class.java)?.addMessageListener(null, messageListener!!)
    }

    /**
     * 注册消息监听广播
     */
    fun registerMessageBroadReceiver(receiver: IMessageBroadReceiver) {
        // Only one receiver is held; a new registration replaces the previous one.
        messageBroadReceiver = receiver
    }

    fun setLeaveListener(leaveListener: HMR.Completion?) {
        mleaveListener = leaveListener
    }

    /**
     * 加入频道
     */
    fun toJoinChatRoom(uid: Long, topSid: Long, callback: ChatRoomCallback?) {
        LogFacade.info(TAG, "current uid =" + uid + ",state = " + HMR.getState() + " ")
        // Saved before any branch, including the early returns, because the message listener's
        // echo check reads it.
        mUserId = uid
        // When the host app manages HMR itself, the join goes ahead without checking the uid or
        // HMR's state.
        if (!needInitHMR) {
            LogFacade.info(TAG, "join room direct")
            joinChatRoom(ChatRoom(topSid), callback)
            return
        }
        LogFacade.info(TAG, "uid:" + uid + ",region:" + ChannelSDKManager.mRegion + ",state:" + HMR.getState())
        // A zero uid ends the call here, and the callback is never invoked.
        if (uid == 0L) {
            LogFacade.info(TAG, "[login] uid invalid")
            return
        }
        if (HMR.getState() == HMR.State.Opened) {
            LogFacade.info(TAG, "[login] onlogin state opened")
            joinChatRoom(ChatRoom(topSid), callback)
        } else if (HMR.getState() == HMR.State.Opening) {
            LogFacade.info(TAG, "[login] onlogin state opening")
            // Only an update to Opened acts. It then goes through tryOpen and passes this listener
            // to HMR.removeStateListener.
            HMR.addStateListener(object : HMR.StateListener {
                override fun onUpdateHummerState(oldValue: HMR.State?, newValue: HMR.State?) {
                    if (newValue == HMR.State.Opened) {
                        tryOpen(uid, topSid, callback)
                        HMR.removeStateListener(this)
                    }
                }
            })
        } else {
            // In any other state HMR is opened, and the join follows inside open's success
            // handler.
            open(uid, topSid, callback)
        }
    }

    fun unRegisterMessageBroadReciever() {
        // Once cleared, room events and messages are still received by the listeners but go
        // nowhere.
        messageBroadReceiver = null
    }

    fun unRegisterMessageLisener() {
        // The listener object is kept, so a later registerMessageListener adds the same instance
        // again.
        messageListener?.let {
            HMR.getService(ChatService::class.java)?.removeMessageListener(null, it)
        }
    }

    fun unRegisterMemberLisener() {
        // Likewise, the member listener object is kept for the next joinChatRoom to add back.
        mMemberListener?.let {
            HMR.getService(ChatRoomService::class.java)?.removeMemberListener(it)
        }
    }



}
