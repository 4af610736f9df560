package giftresult

import com.lorranex.turnover.proto.nano.TurnoverProto

// The turnover answers of a gift send under the names the gift API uses.
typealias GiftSendResult = TurnoverProto.GiftSendResult
typealias ConsumeAndUseMultipleResponse = TurnoverProto.ConsumeAndUseMultipleResponse
