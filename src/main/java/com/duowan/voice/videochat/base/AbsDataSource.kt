/*
 * Base class for video-chat data sources. On construction it registers itself with Sly, and
 * clearData unregisters it. It owns a lazily built IO coroutine scope and exposes call parameters
 * with fallback defaults. Parameters come from setParams, which DataSourceManager calls at
 * registration, or else from the manager's shared chatParams. Other data sources are looked up
 * through the manager.
 */
package com.duowan.voice.videochat.base

import androidx.annotation.CallSuper
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.ChatParams
import com.duowan.voice.videochat.api.VideoChatFrom
import com.duowan.voice.videochat.link.ILinkDS
import com.duowan.voice.videochat.minimize.IMinimizeDS
import com.duowan.voice.videochat.userinfo.IUserInfoDS
import com.girgir.proto.nano.GirgirUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import tv.athena.core.sly.Sly

abstract class AbsDataSource : IDataSource, IBaseParams {

    /**
     * The scope is built only on first use, so clearData can skip cancelling a scope that was
     * never created; SupervisorJob stops one failed child from cancelling the others.
     */
    private val scopeLazy = lazy { CoroutineScope(Dispatchers.IO + SupervisorJob()) }
    private val scope by scopeLazy
    private var chatParams: ChatParams? = null
    /**
     * This is read once during construction, before setParams can run, so it reflects the
     * manager's chatParams at that moment; paramsFrom reads the current value instead.
     */
    private var from: VideoChatFrom = params?.from ?: VideoChatFrom.INVITE_FROM_IM

    init {
        Sly.register(this)
    }

    override fun loadData() {
    }

    override fun setParams(chatParams: ChatParams) {
        this.chatParams = chatParams
    }

    /**
     * Subclasses must call super so the Sly registration and the scope are released; after this,
     * new coroutines launched in scope2 are cancelled at once.
     */
    @CallSuper
    override fun clearData() {
        Sly.unregister(this)
        if (scopeLazy.isInitialized()) scope.cancel()
    }

    val chatParams2 get() = params
    val autoAccept2 get() = params?.isAutoAccept ?: false
    val playType2 get() = params?.playType ?: 0
    /**
     * Delegates to the registered IUserInfoDS and is null when that source isn't registered or
     * holds no value yet.
     */
    val targetUserInfo2: GirgirUser.UserInfo? get() = DataSourceManager.getDataSource(IUserInfoDS::class.java)?.targetUserInfo?.value
    val isVideo2 get() = businessType.isVideo
    val autoAnswer2 get() = params?.autoAnswer ?: false
    val isCall get() = params?.isCall ?: false

    fun <T: IDataSource> dataSource(dataSourceClass: Class<T>) : T? =
        DataSourceManager.getDataSource(dataSourceClass)

    val minimizeDs: IMinimizeDS? get() = DataSourceManager.getDataSource(IMinimizeDS::class.java)

    val from2 get() = from
    val paramsFrom: VideoChatFrom get() = params?.from ?: VideoChatFrom.INVITE_FROM_IM
    /**
     * Without params these fall back to 0 for ids and AUDIO_1V1 for the business type.
     */
    val targetUid get() = params?.targetUid ?: 0L
    val businessType get() = params?.businessType ?: BusinessType.AUDIO_1V1
    val sid get() = params?.sid ?: 0L
    val linkDS get() = DataSourceManager.getDataSource(ILinkDS::class.java)
    // Own params first, otherwise the ones held by the manager
    val params: ChatParams? get() = this.chatParams ?: DataSourceManager.chatParams
    val scope2: CoroutineScope get() = scope

    val matchId2: Long get() = params?.matchId ?: 0L
}
