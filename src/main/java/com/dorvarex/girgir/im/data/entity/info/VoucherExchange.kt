/*
 * Holds the four display fields of a voucher exchange message: content, icon, description and
 * button.
 */
package com.dorvarex.girgir.im.data.entity.info

import java.io.Serializable

data class VoucherExchange(
    var voucherContent: String = "",
    var voucherIcon: String = "",
    var voucherDesc: String = "",
    var voucherBtn: String = ""
) : Serializable
