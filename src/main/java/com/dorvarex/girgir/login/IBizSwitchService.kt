package com.dorvarex.girgir.login

/**
 * Business switches: whether a business may be used now, and which identity steps the user
 * skipped.
 */
interface IBizSwitchService {

    fun isBizAvailable(bizId: Int): Boolean

    fun toastBizUnavailable()

    fun createRealIdentifySwitchVerify(): IRealIdentifySwitchVerify

    fun hasSkipBindPhone(): Boolean

    fun setHasSkipBindPhone(skip: Boolean)

    fun hasSkipRealNameCertify(): Boolean

    fun setHasSkipRealNameCertify(skip: Boolean)

    fun hasSkipFaceCertify(): Boolean

    fun setHasSkipFaceCertify(skip: Boolean)
}
