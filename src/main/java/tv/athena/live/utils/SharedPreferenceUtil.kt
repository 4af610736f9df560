/*
 * Reads and writes Boolean, Long and Int values in one private SharedPreferences file named by
 * filename. Every call opens the preferences by name rather than holding a reference, so any
 * Context works. Getters return the given default when the key is absent. Setters write through
 * commit().
 */
package tv.athena.live.utils

import android.content.Context

class SharedPreferenceUtil {

    companion object {
        /**
         * Every getter and setter uses this one file name, so keys share a single namespace across
         * the three value types.
         */
        private var filename = "athlive"

        fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean {
            val share = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
            return share.getBoolean(key, defaultValue)
        }

        fun setBoolean(context: Context, key: String, value: Boolean) {
            val share = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
            val edit = share.edit()
            edit.putBoolean(key, value)
            // commit() writes synchronously on the calling thread. Its Boolean success result is
            // discarded, so a failed write goes unreported.
            edit.commit()
        }

        fun getLong(context: Context, key: String, defaultValue: Long): Long {
            val share = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
            return share.getLong(key, defaultValue)
        }

        fun saveLong(context: Context, key: String, value: Long) {
            val share = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
            val edit = share.edit()
            edit.putLong(key, value)
            edit.commit()
        }

        fun getInt(context: Context, key: String, defaultValue: Int): Int {
            val share = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
            return share.getInt(key, defaultValue)
        }

        fun saveInt(context: Context, key: String, value: Int) {
            val share = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
            val edit = share.edit()
            edit.putInt(key, value)
            edit.commit()
        }
    }
}
