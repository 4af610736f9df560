package com.dorvarex.girgir.revenue.pay.wallet

/** How the charge list lays out its products. */
enum class ChargeListStyle {
    VERTICAL
}
