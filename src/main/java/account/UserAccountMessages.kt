package account

import com.lorranex.turnover.proto.nano.TurnoverProto

// The turnover account answer under the name the youai revenue view imports.
typealias GetUserAccountResponse = TurnoverProto.GetUserAccountResponse
