/*
 * Tracks which topic templates a user has sent to each chat partner today and decides whether more
 * may be sent. markTemplateIdUsed records each send in two places: an in-memory timestamp map for
 * the short-window quick reply limit, and a per-pair store holding today's template ids, a day
 * stamp and a send-limit flag. isSendLimited, filterTopicList and getUsedTemplateSet read those
 * entries back and disregard them once the stored day is older than today. updateIntimacy clears
 * the flag when intimacy rises above the configured limit. The object also names new topics, keeps
 * a map of topic models and reports events through IHiido.
 */
package com.dorvarex.girgir.im.util

import app.axis.ServiceHub
import app.log.LogUtil
import auth.UserSession
import com.girgir.proto.nano.FindYouYrpcNotice.ImTopicWrapperModel
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.kv.MMKVFetcher
import com.dorvarex.girgir.framework.kv.T
import com.dorvarex.girgir.framework.util.PreferenceHelper
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.config.IMTopicLimitConfig
import com.dorvarex.girgir.im.data.ChatRepository
import java.util.Calendar
import java.util.TreeSet

object TopicUtil {
    private const val TAG = "TopicUtil"

    /**
     * Maps the send time in milliseconds to the target uid. Only markTemplateIdUsed adds entries,
     * and isQuickReplyLimited prunes old ones.
     */
    private var quickReplySendHistory: MutableMap<Long, Long> = mutableMapOf()
    val topicModels = HashMap<Long, ImTopicWrapperModel>()
    private var topicNameIndex = 0

    private val shared = lazy {
        MMKVFetcher.fetch("im_quick_reply_store", 0)
    }

    /**
     * Receives true after each markTemplateIdUsed so observers can re-check the limits.
     */
    private val sendLimitLiveData = SafeLiveData<Boolean>()

    fun getSendLimitLiveData() = sendLimitLiveData

    fun reportUsageEvent() {
        ServiceHub.AxisServices.getService(IHiido::class.java)
            ?.sendEvent(
                "52001",
                "0003",
                "1"
            )
    }

    fun reportSendEvent(
        name: Int,
        success: Int
    ) {
        ServiceHub.AxisServices.getService(IHiido::class.java)
            ?.sendEvent(
                "59005",
                "0002",
                name.toString(),
                success.toString()
            )
    }

    fun incrementTopicNameIndex() {
        // Uses a pre-increment, so the persisted value is the new index.
        PreferenceHelper.getInstance().putInt("topic_name_index", ++topicNameIndex)
    }

    fun setTopicNameIndex(index: Int) {
        topicNameIndex = index
        PreferenceHelper.getInstance().putInt("topic_name_index", index)
    }

    /**
     * Counts sends to targetUid inside the configured time window. For example, with a 60 second
     * window and a limit of 3, after three sends to the same uid within a minute this returns true
     * until the oldest send ages out. Returns false when no config is present.
     */
    fun isQuickReplyLimited(targetUid: Long): Boolean {
        val config = AppConfigV2.getValue(AppConfigKey.IM_TOPIC_LIMIT_CONFIG, IMTopicLimitConfig::class.java) ?: return false
        LogUtil.info(TAG, "quickReplySendHistoryMap ${quickReplySendHistory.size}")
        // Drops entries older than the window from the shared map itself, so the pruning also
        // affects later calls for other targets.
        quickReplySendHistory = quickReplySendHistory.filterKeys {
            (System.currentTimeMillis() - it) / 1000 < config.getQuickReplayLimitSeconds()
        }.toMutableMap()
        LogUtil.info(TAG, "quickReplySendHistoryMap reduce ${quickReplySendHistory.size}")
        val filter = quickReplySendHistory.filterValues {
            it == targetUid
        }
        return filter.size >= config.getQuickReplayLimitTimes()
    }

    /**
     * 直接发送开关，默认开启
     */
    fun isDirectSendEnabled(): Boolean {
        val key = "topic_direct_send_switch_${UserSession.getUid()}"
        return PreferenceHelper.getInstance().getBoolean(key, true)
    }

    fun updateDirectSendSwitch(enabled: Boolean) {
        LogUtil.info(TAG, "updateDirectSendSwitch $enabled")
        val key = "topic_direct_send_switch_${UserSession.getUid()}"
        PreferenceHelper.getInstance().putBoolean(key, enabled)
    }

    // 标记某个话题已发送
    fun markTemplateIdUsed(
        selfUid: Long,
        targetUid: Long,
        templateId: Long,
        intimacy: Long
    ) {
        // A zero uid on either side records nothing.
        if (selfUid == 0L || targetUid == 0L) return
        quickReplySendHistory[System.currentTimeMillis()] = targetUid
        // The day stamp stored below is the start of today in seconds, not the send time.
        // Comparing it with getTodayStartSeconds tells whether the stored data belongs to today.
        val todayStart = getTodayStartSeconds()
        var set = getShared().getStringSet(templateIdsKey(selfUid, targetUid), TreeSet<String>()!!)
        set = set ?: TreeSet()
        // Ids saved on an earlier day are discarded, so the set counts only today's templates.
        if (getShared().getLong(lastTimeKey(selfUid, targetUid), 0) < todayStart) {
            set = TreeSet()
        }
        set.add(templateId.toString())

        val limitConfig = AppConfigV2.getValue(AppConfigKey.IM_TOPIC_LIMIT_CONFIG, IMTopicLimitConfig::class.java)
        if (limitConfig?.getLimitEnable() == true) {
            LogUtil.info(TAG, "markTemplateIdUsed intimacy:$intimacy setSize:${set.size}")
            // An intimacy of -1 never triggers the limit. For example, with an intimacy limit of
            // 100 and a send limit of 3, the third distinct template sent at intimacy 50 sets the
            // flag.
            if (intimacy != -1L && intimacy <= limitConfig.getIntimacyLimit()) {
                if (set.size >= limitConfig.getSendLimitCount()) {
                    LogUtil.info(TAG, "send limit trigger")
                    getShared().putBoolean(sendLimitKey(selfUid, targetUid), true)
                }
            }
        }
        getShared().putStringSet(templateIdsKey(selfUid, targetUid), set)
        getShared().putLong(lastTimeKey(selfUid, targetUid), todayStart)
        // Notifies observers after every recorded send, whether or not the limit was reached.
        sendLimitLiveData.postValue(true)
    }

    // 亲密度超过限制后，取消发送限制
    fun updateIntimacy(
        selfUid: Long,
        targetUid: Long,
        intimacy: Long
    ) {
        if (selfUid == 0L || targetUid == 0L) return
        LogUtil.info(TAG, "updateIntimacy $selfUid $targetUid $intimacy")
        AppConfigV2.getValue(AppConfigKey.IM_TOPIC_LIMIT_CONFIG, IMTopicLimitConfig::class.java)?.let { limitConfig ->
            if (limitConfig.getLimitEnable()) {
                // Only a flag that is currently set is cleared; the day stamp is not checked here.
                if (getShared().getBoolean(sendLimitKey(selfUid, targetUid), false)) {
                    if (intimacy > limitConfig.getIntimacyLimit()) {
                        LogUtil.info(TAG, "updateIntimacy cancel limit")
                        getShared().putBoolean(sendLimitKey(selfUid, targetUid), false)
                    }
                }
            }
        }
    }

    // 是否处于发送过多的限制区间
    fun isSendLimited(
        selfUid: Long,
        targetUid: Long
    ): Boolean {
        if (selfUid == 0L || targetUid == 0L) return false
        AppConfigV2.getValue(AppConfigKey.IM_TOPIC_LIMIT_CONFIG, IMTopicLimitConfig::class.java)?.let { limitConfig ->
            if (limitConfig.getLimitEnable()) {
                // A flag set on an earlier day no longer counts, because the stored day must be
                // today or later.
                if (getShared().getBoolean(sendLimitKey(selfUid, targetUid), false) &&
                    getShared().getLong(lastTimeKey(selfUid, targetUid), 0) >= getTodayStartSeconds()) {
                    return true
                }
                // Even without the daily flag, sends inside the quick reply window can still limit
                // the pair.
                if (isQuickReplyLimited(targetUid)) return true
            }
        }
        return false
    }

    // 获取今日已发送的内容
    fun getUsedTemplateSet(
        selfUid: Long,
        targetUid: Long
    ): Set<String> {
        val todayStart = getTodayStartSeconds()
        val lastTime = getShared().getLong(lastTimeKey(selfUid, targetUid), 0)
        val set = getShared().getStringSet(templateIdsKey(selfUid, targetUid), TreeSet<String>()!!)
            ?: TreeSet()
        LogUtil.info(TAG, "getUsedTemplateSet $lastTime $todayStart")
        // Returns an empty set when the stored data is from before today, without changing the
        // store.
        return if (lastTime < todayStart) TreeSet() else set
    }

    // 拿到今日零点的时间
    private fun getTodayStartSeconds(): Long {
        // Uses the default time zone. The integer division drops the milliseconds that Calendar
        // keeps from the current time.
        return Calendar.getInstance().apply {
            set(
                get(Calendar.YEAR),
                get(Calendar.MONTH),
                get(Calendar.DAY_OF_MONTH),
                0,
                0,
                0
            )
        }.time.time / 1000
    }

    // 过滤出今日可发送的话题
    fun filterTopicList(
        intimacyValue: Long,
        selfUid: Long,
        targetUid: Long,
        data: Array<ImTopicWrapperModel>?
    ): Array<ImTopicWrapperModel>? {
        // Returns null, not an empty array, when either uid is zero.
        if (selfUid == 0L || targetUid == 0L) return null
        val limitConfig = AppConfigV2.getValue(AppConfigKey.IM_TOPIC_LIMIT_CONFIG, IMTopicLimitConfig::class.java)
        // Limited only when the flag was set today, the limit is enabled, and intimacy is still at or
        // below the limit.
        val isSendLimited = getShared().getBoolean(sendLimitKey(selfUid, targetUid), false) &&
            getShared().getLong(lastTimeKey(selfUid, targetUid), 0) >= getTodayStartSeconds() &&
            limitConfig != null && limitConfig.getLimitEnable() && intimacyValue <= limitConfig.getIntimacyLimit()
        if (isSendLimited) {
            LogUtil.info(TAG, "transformList sendLimit")
            return emptyArray()
        } else {
            val todayStart = getTodayStartSeconds()
            val lastTime = getShared().getLong(lastTimeKey(selfUid, targetUid), 0)
            var set = getShared().getStringSet(templateIdsKey(selfUid, targetUid), TreeSet<String>()!!)
            set = set ?: TreeSet()
            // On a new day, the local id set is emptied and the stored flag is cleared, so
            // filtering starts fresh.
            if (lastTime < todayStart) {
                set = TreeSet()
                getShared().putBoolean(sendLimitKey(selfUid, targetUid), false)
            }
            LogUtil.info(TAG, "transformList lastTime:$lastTime todayStart:$todayStart isLimit:$isSendLimited $intimacyValue")
            // Keeps topics with auditType 2 whose id was not sent today. Once the quick reply
            // limit applies, every topic is dropped, and a null data array yields null.
            return data?.filter {
                it.auditType == 2 && !set.contains(it.id.toString()) && !isQuickReplyLimited(targetUid)
            }?.toTypedArray()
        }
    }

    /**
     * The three key builders share the selfUid_targetUid prefix, so each pair of users has its own
     * day stamp, flag and id set.
     */
    private fun lastTimeKey(
        selfUid: Long,
        targetUid: Long
    ) = "${selfUid}_${targetUid}_time"

    private fun sendLimitKey(
        selfUid: Long,
        targetUid: Long
    ) = "${selfUid}_${targetUid}_sendLimit"

    private fun templateIdsKey(
        selfUid: Long,
        targetUid: Long
    ) = "${selfUid}_${targetUid}_template_ids"

    fun reportCountEvent(count: Int) {
        ServiceHub.AxisServices.getService(IHiido::class.java)
            ?.sendEvent(
                "20610",
                "0001",
                count.toString()
            )
    }

    fun generateNextTopicName(): String {
        if (topicNameIndex == 0) {
            topicNameIndex = PreferenceHelper.getInstance().getInt("topic_name_index", 1)
        }
        // The name follows the number of topics in the entry at 2 of the top list data. For
        // example, 3 topics there gives 内容4, and missing data gives 内容1.
        topicNameIndex = ChatRepository.allImTopListData()
            .value?.get(2)?.topics?.size?.plus(1)
            ?: 1
        return "内容$topicNameIndex"
    }

    fun getMyTopicName(): String {
        // Falls back to the stored index, default 1, only while the in-memory index is still 0.
        if (topicNameIndex == 0) {
            topicNameIndex = PreferenceHelper.getInstance().getInt("topic_name_index", 1)
        }
        return "我的内容$topicNameIndex"
    }

    fun removeTopicModel(id: Long): ImTopicWrapperModel? {
        return topicModels.remove(id)
    }

    fun putTopicModel(id: Long, topicModel: ImTopicWrapperModel) {
        topicModels[id] = topicModel
    }

    private fun getShared(): T = shared.value

    fun reportTopicEntryClick() {
        ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("30700", "0007")
    }
}
