package giftbroadcast

import com.lorranex.turnover.proto.nano.TurnoverProto

// The turnover gift broadcasts (category TurnoverPbBroadcast) under the names the room imports.
typealias GiftBroadcastEvent = TurnoverProto.GiftBroadcastEvent
typealias MultiGiftBroadcastEvent = TurnoverProto.MultiGiftBroadcastEvent
typealias PropComboFinishNotify = TurnoverProto.PropComboFinishNotify
