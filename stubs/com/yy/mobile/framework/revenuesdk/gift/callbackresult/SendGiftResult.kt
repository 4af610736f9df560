// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): the result of a gift send.
package com.yy.mobile.framework.revenuesdk.gift.callbackresult

/**
 * A sent gift as the gift service answers it: the turnover protocol's answer of the send
 * (`GiftSendResult` for one receiver, `ConsumeAndUseMultipleResponse` for several).
 */
typealias SendGiftResult = com.google.protobuf.nano.MessageNano
