package currency

/** The CurrencyCharge unicast (TurnoverPbUnicast) that confirms a charge. */
typealias CurrencyChargeNotify = com.lorranex.turnover.proto.nano.TurnoverProto.CurrencyChargeNotify
