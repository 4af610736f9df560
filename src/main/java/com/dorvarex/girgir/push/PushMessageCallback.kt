/*
 * Turns push-service callbacks into system notifications and lets all notifications from the same
 * chat or from visitors be cancelled together. When a message arrives while the app is in the
 * background, the payload JSON is parsed into a NotifyInfo, with MiddleStyleNotifyInfo fields
 * filled in when the skip link is empty. The avatar is then loaded as a bitmap, and from the load
 * callback a notification is built whose tap opens PushReceiverActivity with the skip link. Each
 * posted id is stored in the shared companion map under a chat uid or the visitor host, and
 * clearIdenticalPush later cancels every id under that key.
 */
package com.dorvarex.girgir.push

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import axis.ServiceHub
import log.LogUtil
import com.dorvarex.girgir.commonresource.bean.IMFloatWindowParam
import com.dorvarex.girgir.commonresource.util.FloatWindowParamManager
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.msg.api.IMsgService
import com.dorvarex.girgir.push.api.IPushService
import com.dorvarex.girgir.push.api.bean.MiddleStyleNotifyInfo
import com.dorvarex.girgir.push.api.bean.NotifyInfo
import com.dorvarex.girgir.schemalaunch.IUriService
import com.yy.pushsvc.bridge.IPushCallback
import notification.NotificationChannelManager
import org.json.JSONArray
import tv.athena.util.AppContextHolder

class PushMessageCallback(smallIconRes: Int) :
    IPushCallback {

    companion object {
        /**
         * Shared by every instance because it lives in the companion. For chat links the key is
         * the chat uid (an empty string when the link has no uid), and for visitor links it is the
         * visitor host. The value lists notification ids in the order they were recorded, and the
         * same id may appear more than once.
         */
        private var pushRecordMap = mutableMapOf<String, MutableList<Int>>()
        /**
         * Returns the map itself, not a copy, so a caller's changes affect what
         * recordIdenticalPush and clearIdenticalPush see.
         */
        fun getPushRecordMap(): MutableMap<String, MutableList<Int>> {
            return pushRecordMap
        }

        /**
         * Works out the same key that recordIdenticalPush used for this link, cancels each id
         * stored under it, and then drops the key. A link whose host is neither the chat host nor
         * the visitor host leaves the map and all notifications untouched.
         */
        internal fun clearIdenticalPush(skipLink: String) {
            LogUtil.info("PushMsgCallbackImpl", "clearIdenticalPush skipLink $skipLink mPushRecordMap $pushRecordMap")

            val uri = Uri.parse(skipLink)
            when (uri?.host) {
                // 聊天
                ServiceHub.AxisServices.getService(IUriService::class.java)?.imChatHost -> {
                    // Falling back to the empty string matches the key recordIdenticalPush stores
                    // for a chat link that has no uid, so such notifications can still be cleared.
                    val uid = uri.getQueryParameter("uid") ?: ""
                    val notificationIds = pushRecordMap[uid]
                    notificationIds?.let {
                        for (id in it) {
                            NotificationManagerCompat.from(AppManager.getAppContext()).cancel(id)
                        }
                    }
                    // The key is removed after cancelling, so a later click on the same
                    // conversation finds nothing left to cancel.
                    pushRecordMap.remove(uid)
                }
                // 访客
                ServiceHub.AxisServices.getService(IUriService::class.java)?.vistorHost -> {
                    // All visitor notifications share one key, the host itself, so opening any
                    // visitor link clears every recorded visitor notification.
                    val notificationIds = pushRecordMap[uri.host]
                    notificationIds?.let {
                        for (id in it) {
                            NotificationManagerCompat.from(AppManager.getAppContext()).cancel(id)
                        }
                    }
                    pushRecordMap.remove(uri.host)
                }

            }
        }
    }

    /**
     * Used as the small icon by both notification builders. Because it is a var, a new value
     * applies to notifications built after the change.
     */
    var smallIconRes = smallIconRes

    override fun onPushMessageReceived(
        msgId: Long,
        payload: ByteArray?,
        channelType: String?,
        context: Context?,
        ipMap: MutableMap<String, String>?
    ) {
        // The payload is force-unwrapped here, so this callback expects a non-null payload before
        // any handling starts.
        LogUtil.info(
            "PushMsgCallbackImpl",
            "onPushMessageReceived msgId = $msgId ,channelType = $channelType,${String(payload!!)} "
        )
        handleNotificationArrived(msgId, payload, channelType, context)
    }

    private fun handleNotificationArrived(msgId: Long, payload: ByteArray, channelType: String?, context: Context?) {
        // Messages that arrive while the app is in the foreground are dropped here, with no
        // notification and no record.
        if (!AppManager.isBackground()) {
            LogUtil.errorMessage("PushMsgCallbackImpl", "application is Frontground,push don't show")
            return
        }

        // A payload that does not parse as a NotifyInfo ends handling silently.
        val info = JsonUtils.fromJson(payload.toString(Charsets.UTF_8), NotifyInfo::class.java) ?: return
        // When skiplink is missing, the same payload is read again in the middle-style shape. Its
        // link, title and desc replace the NotifyInfo values, even if they are null. If that link
        // is also empty, a fixed placeholder link is used, so skiplink is never empty after this
        // block.
        if (info.skiplink.isNullOrEmpty()) {
            var notifyInfo =
                JsonUtils.fromJson(payload.toString(Charsets.UTF_8), MiddleStyleNotifyInfo::class.java) ?: MiddleStyleNotifyInfo()
            if (notifyInfo.yypushskiplink.isNullOrEmpty()) {
                info.skiplink = "default link"
            } else {
                info.skiplink = notifyInfo.yypushskiplink
            }
            info.pushTitle = notifyInfo.title
            info.pushtext = notifyInfo.desc
        }
        LogUtil.info("PushMsgCallbackImpl", "handleNotificationArrivedMsg info;$info")
        // Adds a resize query asking the image server for a 100x100 version, which matches the
        // size requested in the load call below.
        info.pushAvatarUrl = info.pushAvatarUrl + "?x-oss-process=image/resize,w_100,h_100"
        // The notification is posted only from inside this callback. On success it gets the bitmap
        // as its large icon, on failure it gets no large icon, and onLoadCleared posts nothing.
        GlideUtilsKt.loadBitmap(context,info.pushAvatarUrl, BooleanUtils.toPx(100), BooleanUtils.toPx(100), object : GlideUtilsKt.IImageCallBack<Bitmap?> {
            override fun onLoadFailed() {
                LogUtil.info("PushMsgCallbackImpl", "handleNotificationArrivedMsg onLoadFailed")
                showNotification(context, info, msgId, null)
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                LogUtil.info(
                    "PushMsgCallbackImpl",
                    "handleNotificationArrivedMsg onLoadCleared"
                )
            }

            override fun onLoadSucceeded(resource: Bitmap?) {
                showNotification(context, info, msgId, resource)
            }
        })
    }

    private fun showNotification(context: Context?, info: NotifyInfo, msgId: Long, bitmap: Bitmap?) {
        if (context == null) {
            return
        }
        // msgId.toInt() keeps only the low 32 bits and is used as the request code. With
        // FLAG_UPDATE_CURRENT, two messages with the same request code share one PendingIntent,
        // and the newer skip link replaces the older one.
        val inner = Intent(context, PushReceiverActivity::class.java)
        inner.putExtra(PushReceiverActivity.EXTRA_URI, info.skiplink)
        val pendingIntent = PendingIntent.getActivity(
            context,
            msgId.toInt(),
            inner,
            PendingIntent.FLAG_UPDATE_CURRENT)

        // Uses pushTitle when it is non-empty, otherwise title, and a fixed fallback string when
        // title is null. The content text below is chosen the same way from pushtext and desc.
        val title: String? =  if (!TextUtils.isEmpty(info.pushTitle)) {
            info.pushTitle
        } else {
            info.title ?: "心动牵手"
        }
        val content: String? = if (!TextUtils.isEmpty(info.pushtext)) {
            info.pushtext
        } else {
            info.desc ?: "心动牵手"
        }
        // Has three cases. With overlay permission and showPushSuspension set, a floating window
        // is shown and a normal notification is also posted. With isSuspensionNotification set but
        // no overlay permission, the message service is told and a high-priority notification is
        // posted. Every other case posts a normal notification.
        val notification: Notification = if (FloatWindowParamManager.hasOverlayPermission(context) && info.showPushSuspension) {
            LogUtil.info(
                "PushMsgCallbackImpl",
                "handleNotificationArrivedMsg getNormalPriorityNotification"
            )

            // The floating window receives the raw pushTitle and pushtext, not the fallback title
            // and content chosen above.
            FloatWindowParamManager.disposeIMMessage(
                IMFloatWindowParam(
                    info.pushAvatarUrl,
                    info.pushTitle,
                    info.pushtext,
                    info.skiplink
                )
            )
            createNormalNotification(context, title, content, pendingIntent, bitmap)
        } else if (info.isSuspensionNotification && !FloatWindowParamManager.hasOverlayPermission(context)) {
            LogUtil.info(
                "PushMsgCallbackImpl",
                "handleNotificationArrivedMsg getHighPriorityNotification"
            )
            ServiceHub.AxisServices.getService(IMsgService::class.java)?.notifyUser()
            // 高优先级通知
            createHighPriorityNotification(context, title, content, pendingIntent, bitmap)
        } else {
            LogUtil.info(
                "PushMsgCallbackImpl",
                "handleNotificationArrivedMsg getNormalPriorityNotification else"
            )
            createNormalNotification(context, title, content, pendingIntent, bitmap)
        }

        // The id is recorded before notify, so clearIdenticalPush can cancel it. Posting with an
        // id that is already showing replaces that notification.
        val mNotificationId:Int = toNotificationId(msgId)
        recordIdenticalPush(info.skiplink, mNotificationId)
        LogUtil.info("PushMsgCallbackImpl", "contenxt $context ${context is Activity}")
        NotificationManagerCompat.from(context).notify(mNotificationId, notification)


    }

    private fun recordIdenticalPush(skipLink: String?, mNotificationId: Int) {

        // Recording happens only while the OPEN_PUSH_RECORD config flag is on. While it is off,
        // clearIdenticalPush finds nothing to cancel for new pushes.
        val bOpenPushRecord: Boolean = AppConfigV2.getBoolean(AppConfigKey.OPEN_PUSH_RECORD)
        LogUtil.info("PushMsgCallbackImpl", "recordIdenticalPush openPushRecord $bOpenPushRecord skipLink $skipLink")
        if (bOpenPushRecord) {
            // skipLink非空时才记录
            skipLink?.let {
                val uri = Uri.parse(skipLink)
                when (uri?.host) {
                    //聊天
                    ServiceHub.AxisServices.getService(IUriService::class.java)?.imChatHost -> {
                        val uid = uri.getQueryParameter("uid") ?: ""
                        var pushRecordList: MutableList<Int>? = pushRecordMap[uid]
                        pushRecordList = pushRecordList ?: mutableListOf()
                        pushRecordList.add(mNotificationId)
                        pushRecordMap[uid] = pushRecordList
                    }
                    // 访客
                    ServiceHub.AxisServices.getService(IUriService::class.java)?.vistorHost -> {
                        // The list is created on first use and then stored under the host, the
                        // same key that clearIdenticalPush looks up.
                        var pushRecordList: MutableList<Int>? = pushRecordMap[uri.host]
                        pushRecordList = pushRecordList ?: mutableListOf()
                        pushRecordList.add(mNotificationId)
                        pushRecordMap[uri.host!!] = pushRecordList
                    }

                }
            }
        }
    }

    /**
     * 普通推送
     */
    private fun createNormalNotification(
        ctx: Context,
        contentTitle: String?,
        contentText: String?,
        pendingIntent: PendingIntent,
        bitmap: Bitmap?
    ): Notification {
        // Creates the normal channel only on API 26 and later, since earlier versions have no
        // channels. The builder below passes the same string as its channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            val name = "普通消息"
            val description = "普通消息"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            NotificationChannelManager.createChannel(
                name,
                description,
                importance
            )
        }

        val mBuilder = NotificationCompat.Builder(ctx, "普通消息")
        mBuilder.setSmallIcon(smallIconRes)
        mBuilder.setContentTitle(contentTitle)
        mBuilder.setContentText(contentText)
        mBuilder.setWhen(System.currentTimeMillis())
        mBuilder.setDefaults(Notification.DEFAULT_ALL)
        mBuilder.setContentIntent(pendingIntent)
        mBuilder.setAutoCancel(true)
        mBuilder.setLargeIcon(bitmap)
        return mBuilder.build()
    }

    /**
     *重要推送
     */
    private fun createHighPriorityNotification(
        ctx: Context,
        contentTitle: String?,
        contentText: String?,
        pendingIntent: PendingIntent,
        bitmap: Bitmap?
    ): Notification {
        // Sound is turned off both on this channel and on the builder, so the high-priority
        // notification does not play a sound on any API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            val name = "重要消息1"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel =
                NotificationChannel("重要消息1", name, importance)
            mChannel.setSound(null, null)
            val mNotificationManager =
                AppContextHolder.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.createNotificationChannel(mChannel)

        }

        // The channel id must be the same string as the one given to NotificationChannel above, or
        // the notification is not linked to the silent channel.
        val mBuilder = NotificationCompat.Builder(ctx, "重要消息1")
        mBuilder.setSmallIcon(smallIconRes)
        mBuilder.setContentTitle(contentTitle)
        mBuilder.setContentText(contentText)
        mBuilder.setWhen(System.currentTimeMillis())
        mBuilder.setSound(null)
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
        mBuilder.setFullScreenIntent(null, true)
        mBuilder.setContentIntent(pendingIntent)
        mBuilder.setAutoCancel(true)
        mBuilder.setLargeIcon(bitmap)
        return mBuilder.build()
    }

    /**
     * 将msgId转换成int类型的notificationId
     */
    private fun toNotificationId(msgId: Long): Int {
        // Folds a Long msgId into an Int id. Values at or above Int.MAX_VALUE are reduced modulo
        // Int.MAX_VALUE, so 2147483650 becomes 3 and 2147483647 becomes 0. Smaller values are
        // converted directly.
        var res: Int
        try {
            if (msgId >= Int.MAX_VALUE) {
                res = (msgId % Int.MAX_VALUE).toInt()
            } else {
                res = msgId.toInt()
            }
        } catch (e: Exception) {
            res = msgId.toInt()
        }
        return res
    }

    override fun onAppBindRes(code: Int, account: String?, ctx: Context?) {
        LogUtil.info("PushMsgCallbackImpl", "onAppBindRes()" + code + " account " + account)
    }

    override fun onAppUnbindRes(code: Int, account: String?, ctx: Context?) {
        LogUtil.info("PushMsgCallbackImpl", "onAppUnbindRes()" + code + " account " + account)
    }

    /**
     * The token is only logged. The payload is expected to be non-null.
     */
    override fun onTokenReceived(token: String?, payload: ByteArray?, bSuc: Boolean, ctx: Context?) {
        LogUtil.info("PushMsgCallbackImpl", "onTokenReceived()" + token + " " + String(payload!!))
    }

    override fun onNotificationClicked(
        msgId: Long,
        payload: ByteArray?,
        channelType: String?,
        ctx: Context?,
        version: Int
    ) {
        LogUtil.info(
            "PushMsgCallbackImpl",
            "onNotificationClicked msgID " + msgId + " ," + String(payload!!)
        )
        // Passes the raw payload text to the push service. If that service is not registered,
        // nothing happens.
        val service: IPushService? =  ServiceHub.AxisServices.getService(IPushService::class.java)
        service?.handlePushMessage(String(payload))
    }

    override fun onNotificationCancel(
        msgId: Long,
        payload: ByteArray?,
        channelType: String?,
        ctx: Context?
    ) {
        LogUtil.info(
            "PushMsgCallbackImpl",
            "onNotificationCancel " + "msgID:" + msgId + ",payload:" + payload + ",channelType:" + channelType + ",ctx:" + ctx
        )
    }

    override fun onNotificationArrived(
        msgId: Long,
        payload: ByteArray?,
        channelType: String?,
        ctx: Context?,
        version: Int
    ) {
        LogUtil.info(
            "PushMsgCallbackImpl",
            "onNotificationArrived msgID = " + msgId + " " + String(payload!!)
        )
        // Uses the same skip-link fallback as handleNotificationArrived, but adds no placeholder
        // and does no background check. If neither shape gives a link, recordIdenticalPush skips
        // recording.
        val info = JsonUtils.fromJson(payload.toString(Charsets.UTF_8), NotifyInfo::class.java)
        var skiplink = info?.skiplink
        if (TextUtils.isEmpty(skiplink)) {
            var notifyInfo =
                JsonUtils.fromJson(payload.toString(Charsets.UTF_8), MiddleStyleNotifyInfo::class.java)
            skiplink = notifyInfo?.yypushskiplink
        }

        // Uses toNotificationId so the key and id match what showNotification records, which lets
        // clearIdenticalPush cancel these notifications as well.
        recordIdenticalPush(skiplink, toNotificationId(msgId))

    }

    /**
     * Unread-message batches are only logged, not shown.
     */
    override fun onPushUnreadMsgReceived(ctx: Context?, channelType: String?, msgJsonArray: JSONArray?) {
        LogUtil.info("PushMsgCallbackImpl","onPushUnreadMsgReceived，channelType = " + channelType + ",msgJsonArray = " + msgJsonArray)
    }

}
