package giftevent

import com.lorranex.turnover.proto.nano.TurnoverProto

/** The turnover gift broadcasts (TurnoverPbBroadcast PropUsed / PropUsedMultiple) under the names the combo uses. */
typealias GiftBroadcastEvent = TurnoverProto.GiftBroadcastEvent
typealias MultiGiftBroadcastEvent = TurnoverProto.MultiGiftBroadcastEvent
