package com.duowan.voice.videochat.event

/**
 * The extend (JSON) of a paid call's invite: who pays for the call.
 */
data class PayPhoneExtend(val payerUid: Long = 0L)
