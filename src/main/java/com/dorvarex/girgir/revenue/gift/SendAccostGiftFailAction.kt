package com.dorvarex.girgir.revenue.gift

import android.content.Context
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import consume.GiftSendResult
import protocolresult.FailResult

/** A failed accost gift send, handled on the main thread like any other failed send. */
internal class SendAccostGiftFailAction(
        private val failResult: FailResult,
        private val context: Context?,
        private val service: GiftUIService,
        private val callback: IDataCallback<GiftSendResult>?
) : () -> Unit {
    override fun invoke() {
        service.handleSendGiftFailStatic(failResult.code, failResult.failReason, null, null, 2015, callback, null)
    }
}
