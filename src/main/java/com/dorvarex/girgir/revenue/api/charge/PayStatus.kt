package com.dorvarex.girgir.revenue.api.charge

import com.lorranex.turnover.pay.base.IPayMethod

/** What a failed charge's code means; fromCode gives UNKNOWN for a code it doesn't know. */
enum class PayStatus(val code: Int) {
    UNKNOWN(0),
    PAY_FAIL(IPayMethod.Status.PAY_FAIL.code),
    USER_CANCELED(IPayMethod.Status.PAY_CANCEL.code),
    SERVICE_UNAVAILABLE(2),
    NOT_SUPPORT(3),
    SEVER_ERROR(6),
    WRONG_ARGS(5),
    ITEM_ALREADY_OWNED(7),
    RECHARGING(9),
    PAY_BANNED(10),
    CAN_NOT_USE(11),
    SERVICE_DISCONNECTED(12);

    companion object {
        @JvmStatic
        fun fromCode(code: Int): PayStatus = values().firstOrNull { it.code == code } ?: UNKNOWN
    }
}
