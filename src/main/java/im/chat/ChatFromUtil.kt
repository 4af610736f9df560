/*
 * Maps an integer to the first ChatFrom constant carrying that value, and falls back to PROFILE
 * when none matches.
 */
package im.chat

import com.dorvarex.girgir.im.ChatFrom

object ChatFromUtil {

    fun fromValue(value: Int): ChatFrom {
        ChatFrom.values().forEach {
            if (it.value == value) {
                return it
            }
        }
        return ChatFrom.PROFILE
    }
}
