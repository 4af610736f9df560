/*
 * A listener is registered through IProtocolSender.addMessageListener and gets one call per pushed
 * message. Each of the seven methods is typed to one decoded message, and all seven must be
 * implemented because none has a default.
 */
package com.lorranex.turnover.protocol.service

import PbMessages.ConsumeConfirmNotify
import PbMessages.CurrencyChargeNotify
import PbMessages.CurrencyOrPropsUpdateNotify
import PbMessages.GiftBagAddNotify
import PbMessages.GiftBroadcastEvent
import PbMessages.MultiGiftBroadcastEvent
import PbMessages.PropComboFinishNotify

/** Receives the turnover broadcasts and unicasts the server pushes, decoded. */
interface ProtocolPbListener {
    fun onUsed(event: GiftBroadcastEvent)
    fun onUsedMultiple(event: MultiGiftBroadcastEvent)
    fun onPropComboFinish(event: PropComboFinishNotify)
    fun onConsumeConfirm(event: ConsumeConfirmNotify)
    fun onGiftBagAdd(event: GiftBagAddNotify)
    fun onCurrencyCharge(event: CurrencyChargeNotify)
    fun onCurrencyOrPropsUpdate(event: CurrencyOrPropsUpdateNotify)
}
