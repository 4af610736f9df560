/*
 * This error callback only logs the throwable's message under the fragment's tag. A null error or
 * null message is logged as the text "null".
 */
package com.dorvarex.girgir.personal.settings

import log.LogUtil

internal object ShakeSettingFragmentFeedBackOnError : (Throwable?) -> Unit {
    override operator fun invoke(error: Throwable?) {
        LogUtil.info(ShakeSettingFragment.TAG, """
                    feedBack onError ${error?.message}
                """.trimIndent())
    }
}
