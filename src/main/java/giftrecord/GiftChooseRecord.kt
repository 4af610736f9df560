/*
 * Keeps the gift bar's last tab, gift id and count in one lazily made instance, mirrored in the
 * private preferences file gift_choose_record. The fields stay -1 until load copies the stored
 * values in or saveResult sets new ones.
 */
package giftrecord

import android.content.Context
import com.lorranex.turnover.gift.bean.GiftInfo
import tv.athena.util.AppContextHolder

/** The gift bar's last choice (page, gift, count), kept on the device so the next bar starts there. */
class GiftChooseRecord private constructor() {
    var lastTab: Int = -1
        private set
    var lastGiftId: Int = -1
        private set
    var lastCount: Int = -1
        private set

    private val prefs
        get() = AppContextHolder.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun load() {
        lastTab = prefs.getInt(KEY_TAB, -1)
        lastGiftId = prefs.getInt(KEY_GIFT, -1)
        lastCount = prefs.getInt(KEY_COUNT, -1)
    }

    fun saveResult(tab: Int, gift: GiftInfo?, count: Int) {
        lastTab = tab
        // A null gift is stored as -1, the same value load reads back when nothing was ever saved,
        // so the two cases cannot be told apart.
        lastGiftId = gift?.propsId ?: -1
        lastCount = count
        prefs.edit().putInt(KEY_TAB, tab).putInt(KEY_GIFT, lastGiftId).putInt(KEY_COUNT, count).apply()
    }

    companion object {
        private const val PREFS = "gift_choose_record"
        private const val KEY_TAB = "tab"
        private const val KEY_GIFT = "gift"
        private const val KEY_COUNT = "count"
        private val record by lazy { GiftChooseRecord() }

        @JvmStatic
        fun getInstance(): GiftChooseRecord = record
    }
}
