package currencyproto

import com.lorranex.turnover.proto.nano.TurnoverProto

// The currency (wallet and charge) messages of the turnover service under the names the pay code uses.
typealias UserAccount = TurnoverProto.GetUserAccountResponse
typealias UserAccountRequest = TurnoverProto.GetUserAccountRequest
typealias ProductListRequest = TurnoverProto.GetChargeCurrencyConfigRequest
typealias ProductListResponse = TurnoverProto.GetChargeCurrencyConfigResponse
typealias ProductConfig = TurnoverProto.ProductConfig
typealias ChargeCurrencyRequest = TurnoverProto.ChargeCurrencyRequest
typealias ChargeCurrencyResponse = TurnoverProto.ChargeCurrencyResponse
