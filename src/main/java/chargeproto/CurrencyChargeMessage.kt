package chargeproto

/** The CurrencyCharge unicast (TurnoverPbUnicast) that confirms a charge. */
typealias CurrencyChargeMessage = com.lorranex.turnover.proto.nano.TurnoverProto.CurrencyChargeNotify
