/*
 * This download callback shows a success toast only for a non-empty result. A null or empty result
 * stays silent.
 */
package com.dorvarex.girgir.personal.settings

import com.dorvarex.girgir.framework.util.ToastUtils

internal object ShakeSettingFragmentOnDownloaded : (String?) -> Unit {
    override operator fun invoke(result: String?) {

        if (result?.isNotEmpty() == true) {
            ToastUtils.showShortToast("下载成功")
        }
    }
}
