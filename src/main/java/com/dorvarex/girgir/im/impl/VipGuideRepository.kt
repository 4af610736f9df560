package com.dorvarex.girgir.im.impl

/**
 * The VIP guides of the session list: the session that the top-session guide offers to pin,
 * shown once until marked.
 */
object VipGuideRepository {

    /** The session the guide offers to pin, and the intimacy with its user. */
    data class VipSessionTopGuideInfo(val targetUid: Long, val intimacyValue: Int)

    @Volatile
    private var sessionTopGuideInfo: VipSessionTopGuideInfo? = null

    fun getSessionTopGuideInfo(): VipSessionTopGuideInfo? = sessionTopGuideInfo

    fun markGuideShown() {
        sessionTopGuideInfo = null
    }
}
