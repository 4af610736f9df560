package com.dorvarex.girgir.im.config

/** The IM topic config (AppConfigKey.IM_TOPIC_LIMIT_CONFIG): whether the strike-up topic entry shows. */
class IMTopicLimitConfig {
    var showStrikeUpTopic: Boolean = false

    /** Whether sending topics to a user of low intimacy is limited. */
    private var limitEnable: Boolean = false

    /** Up to this intimacy the limit applies. */
    private var intimacyLimit: Long = 0L

    /** How many distinct topics a day such a user may be sent. */
    private var sendLimitCount: Int = 0

    /** Quick replies to one user: at most quickReplayLimitTimes within quickReplayLimitSeconds. */
    private var quickReplayLimitSeconds: Long = 0L
    private var quickReplayLimitTimes: Int = 0

    fun getLimitEnable() = limitEnable
    fun getIntimacyLimit() = intimacyLimit
    fun getSendLimitCount() = sendLimitCount
    fun getQuickReplayLimitSeconds() = quickReplayLimitSeconds
    fun getQuickReplayLimitTimes() = quickReplayLimitTimes
}
