/*
 * Tracks which users the signed-in user has sent a like to today, and enforces a daily cap read
 * from app config. initHeartBeatData loads the saved timestamp and id list for the current uid
 * from SpUtils. sendHeartBeat checks the cap, records the id locally, then calls the remote send
 * and removes the id again if that fails. Every change is written back through upDataIntoSp.
 * Logout or kick-out clears the state and the uid, so the next initHeartBeatData loads again.
 */
package com.dorvarex.girgir.im.util

import androidx.lifecycle.MutableLiveData
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.SpUtils
import com.dorvarex.girgir.framework.util.TimeFormatter
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.im.data.ChatRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthManager
import tv.athena.auth.api.KickOutEvent
import tv.athena.auth.api.LogoutEvent
import tv.athena.core.sly.SlyBus
import tv.athena.klog.api.Logger

object HeartBeatUtil {

    /**
     * Zero means no user is loaded; initHeartBeatData only runs while it is zero.
     */
    var userId = 0L
        private set

    /**
     * Zero after a clear; recording and removal do nothing while it is zero.
     */
    var lastSendTime = 0L

    /**
     * Ids sent to today, in send order; recordHeartBeat changes this list in place and only
     * reassigns it, which notifies observers, when tips is true.
     */
    val alreadyHeartBeatIds = MutableLiveData<ArrayList<Long>>(ArrayList())

    init {
        SlyBus.subscribe(this)
    }

    /** 发送喜欢 */
    fun sendHeartBeat(sendToUid: Long, tips: Boolean): Boolean {

        Logger.info("HeartBeatUtil", "click HeartBeat")

        // 限制发送喜欢次数 (喜欢次数取配置表)
        val isLimit = isLimitReached()
        if (isLimit) {
            ToastUtil2.showToast("每天最多向${AppConfigV2.getNumber(AppConfigKey.FOR_YOU_HEART_BEAT_LIMIT)}个人发送喜欢")
            Logger.info("HeartBeatUtil", "send heart beat limit")
            return false
        }

        // Recorded before the remote call so the id counts toward the cap at once; the callback
        // removes it if the send fails.
        recordHeartBeat(sendToUid, tips)

        ChatRepository.sendHeartBeatRemote(sendToUid) { ok, des, code ->
            if (ok || code == 2066) {
                ChatRepository.sendHeartBeat(sendToUid) {}
                ToastUtil2.showToast(" 你的喜欢已发送给她啦~")
            } else {
                removeHeartBeatId(sendToUid)
                ToastUtil2.showToast(des)
            }
        }

        // True means the request was started, not that it succeeded; the outcome shows only
        // through the toasts and the id list.
        return true

    }

    /** 是否达到发喜欢的次数上线 */
    private fun isLimitReached(): Boolean {

        // A list recorded on an earlier day counts as zero sent.
        if (lastSendTime != 0L && !TimeFormatter.isSameDay(lastSendTime, System.currentTimeMillis())) return false

        // Example: with a configured limit of 10 and 10 ids recorded today, this returns true;
        // when lastSendTime is zero, the size check alone decides.
        return (alreadyHeartBeatIds.value?.size ?: 0) >= AppConfigV2.getNumber(AppConfigKey.FOR_YOU_HEART_BEAT_LIMIT)

    }

    /** 记录喜欢信息 */
    private fun recordHeartBeat(uid: Long, tips: Boolean) {

        if (userId == 0L) return

        // Zero here means loading has not finished or the state was cleared, so nothing is
        // recorded or saved.
        if (lastSendTime == 0L) return

        val lastIds = alreadyHeartBeatIds.value

        if (TimeFormatter.isSameDay(lastSendTime, System.currentTimeMillis())) {
            lastIds?.let {
                // 超过99条时移除最早的一条
                if (it.size >= 99) {
                    // Dropping index 0 removes the oldest id, so a full list of 99 stays at 99
                    // after the add.
                    it.removeAt(0)
                }
                it.add(uid)
                if (tips) {
                    alreadyHeartBeatIds.value = it
                }
            }
        } else {
            // On a new day the previous list is emptied and restarted with just this id.
            lastIds?.let {
                it.clear()
                it.add(uid)
                if (tips) {
                    alreadyHeartBeatIds.value = it
                }
            }
        }

        lastSendTime = System.currentTimeMillis()

        upDataIntoSp()

    }

    /** 移除喜欢的id */
    private fun removeHeartBeatId(sendToUid: Long) {

        if (userId == 0L) return

        if (lastSendTime == 0L) return

        val lastIds = alreadyHeartBeatIds.value

        lastIds?.let {
            it.remove(sendToUid)
            // Reassigned whether or not the id was present, so observers always see the current
            // list.
            alreadyHeartBeatIds.value = it
            upDataIntoSp()
        }

    }

    fun initHeartBeatData() {

        // While a user is loaded this returns early; only clearHeartBeatData resets userId and
        // allows a reload.
        if (userId != 0L) return

        userId = AuthManager.getUid() // 当前用户的id

        Logger.info("HeartBeatUtil", "initHeartBeatData $userId")

        GlobalScope.launch(Dispatchers.IO) {
            try {
                // A missing timestamp defaults to now, so a stored list without one is treated as
                // today's.
                val timeTamp = SpUtils.getInstance().getLong("heart_beat_timestamp_" + userId, System.currentTimeMillis())
                val listS = SpUtils.getInstance().getString("heart_beat_list_" + userId)
                val list = if (listS.isNotEmpty()) {
                    Gson().fromJson<ArrayList<Long>>(listS, object : TypeToken<ArrayList<Long>>() {}.type)
                } else {
                    ArrayList<Long>()
                }

                // State is applied on the main thread, as setting a LiveData value requires.
                withContext(Dispatchers.Main) {
                    if (TimeFormatter.isSameDay(timeTamp, System.currentTimeMillis())) {
                        lastSendTime = timeTamp
                        alreadyHeartBeatIds.value = list
                    } else {
                        // Saved data from another day is discarded, and the day starts over with
                        // an empty list and the current time.
                        lastSendTime = System.currentTimeMillis()
                        alreadyHeartBeatIds.value = ArrayList()
                    }
                    Logger.info("HeartBeatUtil", "initHeartBeatData success:$lastSendTime last data:${alreadyHeartBeatIds.value?.size}")
                }

            } catch (e: Exception) {
                // 读取本地缓存失败时忽略
            }
        }
    }

    private fun upDataIntoSp() {
        // Values are captured on the calling thread and the list is cloned before the IO launch,
        // so later in-place changes do not alter what gets written.
        val finalTimesTamp = lastSendTime
        val finalHeartBeatList = (alreadyHeartBeatIds.value ?: ArrayList()).clone()
        GlobalScope.launch(Dispatchers.IO) {
            SpUtils.getInstance().putLong("heart_beat_timestamp_" + userId, finalTimesTamp)
            SpUtils.getInstance().putString("heart_beat_list_" + userId, Gson().toJson(finalHeartBeatList))
        }
        Logger.info("HeartBeatUtil", "upData HeartBeat Data")
    }

    /**
     * Resetting userId lets the next initHeartBeatData load data for whichever account signs in.
     */
    private fun clearHeartBeatData() {
        lastSendTime = 0L
        alreadyHeartBeatIds.value = ArrayList()
        userId = 0L
        Logger.info("HeartBeatUtil", "clean HeartBeat Data")
    }

    @MessageBinding
    fun onLogoutEvent(event: LogoutEvent) {
        clearHeartBeatData()
    }

    @MessageBinding
    fun onKickOutEvent(event: KickOutEvent) {
        clearHeartBeatData()
    }

}
