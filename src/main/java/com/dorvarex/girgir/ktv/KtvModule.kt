package com.dorvarex.girgir.ktv

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelProvider
import channel.ChannelConfig
import channel.ChannelService
import com.dorvarex.girgir.ktv.base.GlobalConfig
import com.dorvarex.girgir.ktv.components.AbsKtvComponent
import com.dorvarex.girgir.ktv.components.IComponentManager
import com.dorvarex.girgir.ktv.components.player.KtvPlayerComponent
import com.dorvarex.girgir.ktv.components.song.ChoseSongRepository
import com.dorvarex.girgir.ktv.components.song.IKtvChoseSongComponent
import com.dorvarex.girgir.ktv.components.song.KtvChoseSongComponent
import com.dorvarex.girgir.ktv.components.song.KtvChoseSongService
import com.dorvarex.girgir.ktv.services.IServiceManager
import com.dorvarex.girgir.ktv.utils.AppContext
import com.tencent.txcopyrightedmedia.TXCopyrightedMedia
import log.LogUtil
import manager.ServiceManager
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ServiceFailResult

object KtvModule : LifecycleOwner, ISubscribeGroupTypeCallback {

    private val TAG = "KtvModule"

    /**
     * Exposed through getLifecycle and changed only by setLifecycleState: RESUMED on room init,
     * DESTROYED on release.
     */
    private var lifecycleRegistry = LifecycleRegistry(this)


    private var globalConfig: KtvUidProvider? = null

    private var roomConfig: KtvRoomData? = null

    /**
     * Holds every channel/group pair added by configServiceChannel until clearConfig; the whole
     * list goes to each subscribe and to unsubscribe.
     */
    private var channelConfigs = arrayListOf<ChannelConfig>()

    /**
     * LazyThreadSafetyMode.NONE does no locking, so first access is expected from one thread; the
     * manager is built on first use and then kept.
     */
    private val mComponentMngr = lazy(LazyThreadSafetyMode.NONE) {
        ComponentManager()
    }

    private val mServiceMngr = lazy(LazyThreadSafetyMode.NONE) {
        ServiceManager()
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry


    /**
     * Set only in the song-fetch callback; while it is false, every onRoomInit fetches again, so a
     * failed fetch is retried on the next room entry.
     */
    private var sdkInitialized : Boolean = false


    fun onRoomInit(globalConfig : KtvUidProvider){
        setGlobalConfig(globalConfig)

        LogUtil.info(TAG , "initKtvService already execute init Sdk $sdkInitialized")
        if(sdkInitialized) {
            TXCopyrightedMedia.instance().init()
            setLifecycleState(Lifecycle.State.RESUMED)
            loadComponents()
        } else {
            setLifecycleState(Lifecycle.State.RESUMED)
            loadComponents()
            ChoseSongRepository.fetchSongs { response ->
                val data = response?.data ?: return@fetchSongs
                if (response.code == 0) {
                    // Inside this branch code is already 0, so the flag equals licenseKey != null;
                    // setLicense and init run either way.
                    setSdkInitialized( response.code == 0 && data.licenseKey != null)
                    TXCopyrightedMedia.instance().setLicense(
                        AppContext.context,
                        data.licenseUrl,
                        data.licenseKey
                    )
                    val t = System.currentTimeMillis()
                    TXCopyrightedMedia.instance().init()
                    LogUtil.info(getTag() , "install spent ${System.currentTimeMillis() - t} ms.")
                }
            }
        }
    }

    fun setGlobalConfig(config: KtvUidProvider) {
        this.globalConfig = config
    }

    fun getGlobalConfig() = globalConfig

    fun getRoomConfig() = roomConfig

    fun setRoomConfig(roomConfig: KtvRoomData) {
        this.roomConfig = roomConfig
    }

    fun getTag() : String {
       return TAG
    }

    fun getComponentManager(): IComponentManager = getComponentMngr()

    private fun getComponentMngr(): IComponentManager = mComponentMngr.value

    fun getChoseSongService() : KtvChoseSongService? {
        return getServiceManager()?.getService(KtvChoseSongService::class.java)
    }

    fun getServiceManagerInstance(): IServiceManager = getServiceManager()
    private fun getServiceManager(): IServiceManager = mServiceMngr.value


    fun setLifecycleState(state: Lifecycle.State){
        lifecycleRegistry.currentState = state
    }

    fun release() {
        // Must run before clearConfig, which empties channelConfigs; in the reverse order
        // unsubscribe would get an empty list.
        unSubscribeChannel()
        clearConfig()
        setLifecycleState(Lifecycle.State.DESTROYED)
        clearGlobalConfig()
    }

    fun setSdkInitialized(initialized: Boolean) {
        this.sdkInitialized = initialized
    }

     fun clearConfig() {
        LogUtil.info(TAG , "clearConfig")
        roomConfig = null
        channelConfigs.clear()
    }

    fun stopPlayer()  {
        // Does nothing when no room config or media player is set.
        roomConfig?.mediaPlayer?.stop()
        LogUtil.info(TAG , "stop player")
    }

    fun cleanComponent() {
        LogUtil.info(TAG , "cleanComponent")
        getComponentManager().clean()
    }

    fun getKtvChoseSongComponent(callback : ((KtvChoseSongComponent) -> Unit)?) {
        // The found component is cast to KtvChoseSongComponent before the callback receives it.
        getComponentMngr()?.findLoadedComponent(IKtvChoseSongComponent::class.java){ component ->
            callback?.invoke(component as KtvChoseSongComponent)
        }
    }

    fun clearGlobalConfig() {
        LogUtil.info(TAG , "clearGlobalConfig")
        this.globalConfig = null
        GlobalConfig.clear()
    }

    fun configServiceChannel(channel: Long, groupId: Long) {
        LogUtil.info(TAG , "configServiceChannel channel = $channel, groupId = $groupId.")
        // Appends rather than replaces, so a second call without clearConfig subscribes the
        // earlier pair again together with the new one.
        channelConfigs.addAll(
            listOf(
                ChannelConfig(
                    channel,
                    groupId
                )
            )
        )
        ChannelService.subscribe(channelConfigs, callback = this)
    }

    fun unSubscribeChannel() {
        LogUtil.info(TAG , "unSubscribeChannel.")
        ChannelService.unsubscribe(channelConfigs, this)
    }

    /**
     * 挂载绑定所有组件
     */
    fun loadComponents() {
        LogUtil.info(TAG , "loadComponents")
       // Channel is the room id and group is the proxy's current sid, or 0 when there is no proxy.
       roomConfig?.let {
            configServiceChannel(it.roomId, it.roomProxy?.curRoomSid() ?: 0L)
        }
        val viewModelProvider = roomConfig?.roomProxy?.attachViewModelProvider()
        val lifecycleOwner = roomConfig?.roomProxy?.attachLifecycleOwner()
        // Without roomConfig and its roomProxy, viewModelProvider is null and !! throws before any
        // component is attached.
        createComponents(viewModelProvider!!).forEach {
            it.attach(lifecycleOwner!!)
        }
    }

    /**
     * 创建所有组件 如 [音频组件：KtvPlayerComponent 播放器 控制组件] [点歌组件：KtvChoseSongComponent 点歌服务] 等
     */
    private fun createComponents(provider: ViewModelProvider): List<AbsKtvComponent<*, *>> {
       return listOf(
            KtvPlayerComponent(provider),
            KtvChoseSongComponent(provider)
        )
    }

    /**
     * Subscription results are only logged; a failure neither retries nor clears channelConfigs.
     */
    override fun onSuccess(context: String, i: Int) {
        LogUtil.info(TAG , "service success,context:$context,resultCode:$i")
    }

    override fun onFail(failResult: ServiceFailResult, e: Exception?) {
        LogUtil.info(TAG , "service fail,resultCode:${failResult.resultCode}")
    }
}
