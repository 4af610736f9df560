package com.dorvarex.girgir.im.ui.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import axis.ServiceHub
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.ChatFrom

/**
 * 私聊页：承载 ChatFragment。对方 uid、入口等由 Intent 传入，ChatFragment 从 activity 的 intent 读取。
 */
class ChatActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ServiceHub.getService(IIMChatService::class.java)?.currentChatUid = intent.getLongExtra(EXTRA_UID, 0L)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    android.R.id.content,
                    supportFragmentManager.fragmentFactory.instantiate(classLoader, CHAT_FRAGMENT)
                )
                .commit()
        }
    }

    /** Opens the next session with unread messages in place of this one. */
    fun jumpToNextMsg() {
        val viewModel = ViewModelProvider(this).get(ChatBusinessViewModel::class.java)
        val next = viewModel.uidListLiveData.value?.firstOrNull()?.toLongOrNull() ?: return
        navigate(this, next, ChatFrom.SESSION)
        finish()
    }

    /** Opens the chat with uid, who sent the gift not yet received, in place of this one. */
    fun jumpToGiftMsg(uid: Long) {
        navigate(this, uid, ChatFrom.SESSION)
        finish()
    }

    companion object {
        /** The chat page, named so that this host builds while ChatFragment is on the exclusion list. */
        private const val CHAT_FRAGMENT = "com.dorvarex.girgir.im.ui.chat.ChatFragment"
        private const val EXTRA_UID = "chat_uid"
        private const val EXTRA_CHAT_FROM = "chat_from"
        private const val EXTRA_CALLBACK = "chat_callback"
        private const val EXTRA_SPECIAL_FATE = "chat_special_fate"
        private const val EXTRA_ORDER_BY_INTIMATE = "chat_order_by_intimate"

        @JvmStatic
        fun uidExtraKey() = EXTRA_UID

        @JvmStatic
        fun chatFromExtraKey() = EXTRA_CHAT_FROM

        @JvmStatic
        fun callbackExtraKey() = EXTRA_CALLBACK

        @JvmStatic
        fun specialFateExtraKey() = EXTRA_SPECIAL_FATE

        @JvmStatic
        fun buildIntent(context: Context, uid: Long, chatFrom: ChatFrom): Intent =
            Intent(context, ChatActivity::class.java)
                .putExtra(EXTRA_UID, uid)
                .putExtra(EXTRA_CHAT_FROM, chatFrom.value)
                .putExtra(EXTRA_SPECIAL_FATE, chatFrom == ChatFrom.SPECIAL_FATE)

        @JvmStatic
        fun navigate(context: Context, uid: Long, chatFrom: ChatFrom) {
            val intent = buildIntent(context, uid, chatFrom)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, uid: Long?, chatFrom: ChatFrom) {
            navigate(context, uid ?: 0L, chatFrom)
        }

        /**
         * Opens the chat from a session list; callback asks the chat to report back when closed,
         * orderByIntimate tells which order "next unread" follows.
         */
        @JvmStatic
        fun open(activity: Activity?, uid: Long, chatFrom: ChatFrom, callback: Boolean, orderByIntimate: Boolean?) {
            activity ?: return
            activity.startActivity(
                buildIntent(activity, uid, chatFrom)
                    .putExtra(EXTRA_CALLBACK, callback)
                    .putExtra(EXTRA_ORDER_BY_INTIMATE, orderByIntimate ?: false)
            )
        }
    }
}
