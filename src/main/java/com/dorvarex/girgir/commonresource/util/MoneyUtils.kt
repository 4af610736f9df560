package com.dorvarex.girgir.commonresource.util

import java.math.BigDecimal

/** Amounts as the app shows them: whole numbers plainly, fractions with at most two places. */
object MoneyUtils {

    @JvmStatic
    fun format(value: Number?): String {
        if (value == null) return "0"
        return when (value) {
            is Float, is Double -> BigDecimal(value.toString()).setScale(2, BigDecimal.ROUND_DOWN)
                .stripTrailingZeros().toPlainString()
            else -> value.toLong().toString()
        }
    }

    @JvmStatic
    fun formatMoney(value: Number?): String = format(value)

    @JvmStatic
    fun formatCoin(value: Number?): String = format(value)

    @JvmStatic
    fun formatIncome(value: Number?): String = format(value)

    @JvmStatic
    fun formatSeconds(value: Number?): String = format(value)

    @JvmStatic
    fun isExceeded(value: Long, threshold: Long): Boolean = value > threshold

    @JvmStatic
    fun isBelowThreshold(value: Long, threshold: Long): Boolean = value < threshold
}

/** Intimacy values as the chat shows them. */
object IntimacyFormatter {
    @JvmStatic
    fun format(value: Number?): String = MoneyUtils.format(value)
}

/** Large counts in short form: 12345 shows as 1.2w. */
object NumberFormatUtil {
    @JvmStatic
    fun formatNumber(value: Long): String {
        if (value < 10000) return value.toString()
        return BigDecimal.valueOf(value, 4).setScale(1, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString() + "w"
    }
}
