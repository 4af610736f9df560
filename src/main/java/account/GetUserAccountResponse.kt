package account

/** The user account answer of the turnover service (wallet balances). */
typealias GetUserAccountResponse = com.lorranex.turnover.proto.nano.TurnoverProto.GetUserAccountResponse
