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

    /** The quick-reply page's text when the user has no template (the page's own text when absent). */
    var emptyTips: String? = null

    /** The rules shown under the quick-reply list in the chat. */
    var templateRuleTips: String? = null

    /** How many characters a text template may hold (25 when absent). */
    var textTemplateLimitLength: Int? = null

    fun getLimitEnable() = limitEnable
    fun getIntimacyLimit() = intimacyLimit
    fun getSendLimitCount() = sendLimitCount
    fun getQuickReplayLimitSeconds() = quickReplayLimitSeconds
    fun getQuickReplayLimitTimes() = quickReplayLimitTimes
}
