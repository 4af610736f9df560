package com.dorvarex.girgir.im.config

/** The IM topic config (AppConfigKey.IM_TOPIC_LIMIT_CONFIG): whether the strike-up topic entry shows. */
class IMTopicLimitConfig {
    var showStrikeUpTopic: Boolean = false
}
