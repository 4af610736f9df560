package consume

import com.lorranex.turnover.proto.nano.TurnoverProto

// The turnover gift send (consume) messages under the names the send callbacks use.
typealias ConsumeRequest = TurnoverProto.ConsumeRequest
typealias GiftSendResult = TurnoverProto.GiftSendResult
typealias ConsumeAndUseMultipleRequest = TurnoverProto.ConsumeAndUseMultipleRequest
typealias ConsumeAndUseMultipleResponse = TurnoverProto.ConsumeAndUseMultipleResponse
typealias GiftReceiverItem = TurnoverProto.GiftReceiverItem
