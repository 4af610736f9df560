package giftresult

import com.lorranex.turnover.proto.nano.TurnoverProto

// The turnover gift answers under the names the gift UI service interface imports.
typealias GiftSendResult = TurnoverProto.GiftSendResult
typealias ConsumeAndUseMultipleResponse = TurnoverProto.ConsumeAndUseMultipleResponse
