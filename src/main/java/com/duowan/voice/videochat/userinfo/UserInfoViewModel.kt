/*
 * Wraps the shared UserInfoDataSource for the fragment, forwarding its fields and supplying
 * defaults when it is absent.
 */
package com.duowan.voice.videochat.userinfo

import com.duowan.voice.chat.base.AVChatBaseViewModel
import com.duowan.voice.videochat.api.BusinessType

class UserInfoViewModel: AVChatBaseViewModel() {
    private var dataSource: UserInfoDataSource? = null

    override fun onCleared() {
        super.onCleared()
        dataSource = null
    }

    override fun createDataSource() {
        // The as? cast gives null when the registered IUserInfoDS is another type, and every
        // getter then falls back to its default.
        dataSource = getDataSource(IUserInfoDS::class.java) as? UserInfoDataSource
    }

    fun getBusinessType() = dataSource?.businessType ?: BusinessType.AUDIO_1V1

    fun getUserInfoLiveData() = dataSource?.userInfoLiveData

    /**
     * Falls back to 0 when no data source is set.
     */
    fun getRechargeStatus() = dataSource?.playType2 ?: 0

    /**
     * Reports false when no data source is set.
     */
    val isWaitingForAnswer: Boolean get() = dataSource?.isCall ?: false
}
