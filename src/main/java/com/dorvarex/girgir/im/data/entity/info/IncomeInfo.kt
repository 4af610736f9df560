/*
 * Holds an income total as a plain serializable value.
 */
package com.dorvarex.girgir.im.data.entity.info

import java.io.Serializable

data class IncomeInfo(var totalValue: Int = 0) : Serializable
