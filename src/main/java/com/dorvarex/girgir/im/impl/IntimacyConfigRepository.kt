package com.dorvarex.girgir.im.impl

/**
 * 亲密会话的亲密度门槛：亲密度达到它的会话进入“亲密”列表
 */
object IntimacyConfigRepository {
    private const val DEFAULT_INTIMACY = 1

    @Volatile
    private var intimacy: Int = DEFAULT_INTIMACY

    fun getIntimacy(): Int = intimacy

    /** The threshold as shown to the user on the empty intimate list. */
    fun getLimit(): Int = intimacy
}
