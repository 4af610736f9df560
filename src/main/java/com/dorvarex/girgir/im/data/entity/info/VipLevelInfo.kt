/*
 * Holds a user's VIP level as a plain serializable value.
 */
package com.dorvarex.girgir.im.data.entity.info

import java.io.Serializable

data class VipLevelInfo(var vipLevel: Int = 0) : Serializable
