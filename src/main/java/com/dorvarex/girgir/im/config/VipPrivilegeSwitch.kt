package com.dorvarex.girgir.im.config

/** Which VIP privileges are switched on (config VIP_PRIVILEGE_SWITCH). */
class VipPrivilegeSwitch(
    var msgWithdrawSwitch: Boolean = false,
    var msgTopSwitch: Boolean = false,
    var invisibleSwitch: Boolean = false
)
