/*
 * Immutable partner settings: an entry flag, an apply URL, per-gender chat flags and a partnerDire
 * string, all required.
 */
package com.dorvarex.girgir.framework.appconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class PartnerConfig(val showEnter: Boolean, val partnerApplyUrl: String, val showChatCharMale: Boolean, val showChatCharFemale: Boolean, val partnerDire: String)
