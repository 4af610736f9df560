package com.lorranex.turnover.pay.base.bean

/** A purchase a pay channel confirmed: its data and signature. */
data class PurchaseInfo(var data: String? = null, var signature: String? = null)
