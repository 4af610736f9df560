package com.dorvarex.girgir.revenue.api.pay

/** The app config for quick charge: the default charge amount. */
data class RechargeConfig(val defaultChargeAmount1: Int? = null)
