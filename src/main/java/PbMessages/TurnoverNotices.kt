/*
 * Lets code in PbMessages refer to seven turnover protocol notices by short names. Each name is an
 * alias of the nested TurnoverProto class with the same name, so no qualified import is needed.
 */
package PbMessages

import com.lorranex.turnover.proto.nano.TurnoverProto

// The turnover broadcast and unicast notices under the names ProtocolSender imports.
typealias ConsumeConfirmNotify = TurnoverProto.ConsumeConfirmNotify
typealias CurrencyChargeNotify = TurnoverProto.CurrencyChargeNotify
typealias CurrencyOrPropsUpdateNotify = TurnoverProto.CurrencyOrPropsUpdateNotify
typealias GiftBagAddNotify = TurnoverProto.GiftBagAddNotify
typealias GiftBroadcastEvent = TurnoverProto.GiftBroadcastEvent
typealias MultiGiftBroadcastEvent = TurnoverProto.MultiGiftBroadcastEvent
typealias PropComboFinishNotify = TurnoverProto.PropComboFinishNotify
