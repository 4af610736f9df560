package giftproto

import com.lorranex.turnover.proto.nano.TurnoverProto

// The turnover gift send messages under the names the send-by-id and multi-user callbacks use.
typealias GiftSendResult = TurnoverProto.GiftSendResult
typealias ConsumeAndUseMultipleRequest = TurnoverProto.ConsumeAndUseMultipleRequest
typealias ConsumeAndUseMultipleResponse = TurnoverProto.ConsumeAndUseMultipleResponse
typealias GiftReceiverItem = TurnoverProto.GiftReceiverItem
typealias Consume6Request = TurnoverProto.ConsumeRequest
