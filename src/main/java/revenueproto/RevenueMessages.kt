package revenueproto

import com.lorranex.turnover.proto.nano.TurnoverProto

// The user account answer of the turnover service under the names the personal page uses.
typealias GetUserAccountResponse = TurnoverProto.GetUserAccountResponse
typealias UserAccountPeriod = TurnoverProto.UserAccountPeriod
