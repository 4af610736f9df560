/*
 * Reads and writes Int and Long values in the private SharedPreferences file named "revenue",
 * opening it through the given context on every call, so any context of the app reaches the same
 * store.
 */
package revenue

import android.content.Context

class RevenuePrefs {
    companion object accessor {
        private val prefsName = "revenue"

        fun getInt(context: Context, key: String, def: Int): Int {
            val sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            // Returns def when the key is absent; a value stored under the key with another type
            // throws ClassCastException.
            return sp.getInt(key, def)
        }

        fun putInt(context: Context, key: String, value: Int) {
            val sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            val edit = sp.edit()
            edit.putInt(key, value)
            // commit writes to disk synchronously and blocks the calling thread; its boolean
            // result is discarded.
            edit.commit()
        }

        fun getLong(context: Context, key: String, def: Long): Long {
            val sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            return sp.getLong(key, def)
        }

        fun putLong(context: Context, key: String, value: Long) {
            val sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            val edit = sp.edit()
            edit.putLong(key, value)
            edit.commit()
        }
    }
}
