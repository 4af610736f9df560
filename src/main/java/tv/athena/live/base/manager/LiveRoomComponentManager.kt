/*
 * Manager for one live room: records the business mode, then builds the listed components. The sid
 * string becomes a Long only when it parses, so "123" gives 123 while null or "abc" gives null;
 * the config overload always passes a null sid.
 */
package tv.athena.live.base.manager

import tv.athena.live.base.LiveRoomBzMode

/**
 * The components of one live room, built for its sid.
 */
class LiveRoomComponentManager : ComponentManager() {
    var liveRoomBzMode: LiveRoomBzMode = LiveRoomBzMode.NORMAL
        private set

    fun initComponent(sid: String?, myUid: Long?, componentConfigs: List<String>, liveRoomBzMode: LiveRoomBzMode) {
        this.liveRoomBzMode = liveRoomBzMode
        buildComponents(myUid, sid?.toLongOrNull(), componentConfigs)
    }

    fun initComponent(myUid: Long?, componentConfig: IComponentConfig, liveRoomBzMode: LiveRoomBzMode) {
        initComponent(null, myUid, componentConfig.components, liveRoomBzMode)
    }
}
