/*
 * Holds a medal's id and icon as a serializable value.
 */
package com.dorvarex.girgir.im.data.entity.info

import java.io.Serializable

data class MedalInfo(var medalId: Long = 0L, var icon: String = "") : Serializable
