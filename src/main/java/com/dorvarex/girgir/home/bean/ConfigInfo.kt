package com.dorvarex.girgir.home.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

/**
 * The home config from girgirLivePlay getConfigInfos: the room tabs shown, the room types offered
 * and the entrance icon (null when the server gives none).
 */
@DontProguardClass
data class ConfigInfo(
    val roomTabs: List<Int>,
    val roomTypes: List<Int>,
    val entranceInfo: EntranceInfo?
)
