/*
 * Holds the Android and iOS URLs, each defaulting to an empty string.
 */
package com.dorvarex.girgir.revenue.gift.beans

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class ReceiveGiftRecordConfig(
    val AndroidUrl: String = "",
    val iOSUrl: String = ""
)
