package featureswitch

/** Another name of the VIP level switch (vip.VipLevelSwitch). */
typealias VipSwitch = vip.VipLevelSwitch
