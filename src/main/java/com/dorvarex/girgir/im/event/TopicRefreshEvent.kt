package com.dorvarex.girgir.im.event

import tv.athena.core.sly.SlyMessage

/** The user's topics changed (one was added, edited or deleted): topic lists reload. */
class TopicRefreshEvent : SlyMessage
