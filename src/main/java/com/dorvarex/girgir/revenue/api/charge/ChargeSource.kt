package com.dorvarex.girgir.revenue.api.charge

/** Where a charge order comes from (room, wallet, other). */
enum class ChargeSource(val value: Int) {
    ROOM_CHARGE(1),
    WALLET_CHARGE(2),
    OTHER_CHARGE(3)
}
