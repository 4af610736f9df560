package com.dorvarex.girgir.im.data.event

import tv.athena.core.sly.SlyMessage

/** A tap on a video voucher message: exchange the voucher uuid. */
class VoucherExchangeClickEvent(val uuid: String) : SlyMessage
