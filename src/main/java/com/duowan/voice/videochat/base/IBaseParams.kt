package com.duowan.voice.videochat.base

import com.duowan.voice.videochat.api.ChatParams

/**
 * A data source that takes the call's params when DataSourceManager registers it.
 */
interface IBaseParams {
    fun setParams(chatParams: ChatParams)
}
