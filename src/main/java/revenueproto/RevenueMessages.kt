package revenueproto

import com.lorranex.turnover.proto.nano.TurnoverProto

// The turnover account messages under the names the ME tab's revenue view imports.
typealias GetUserAccountResponse = TurnoverProto.GetUserAccountResponse
typealias UserAccountPeriod = TurnoverProto.UserAccountPeriod
