/*
 * Shows a short toast with the matched user's name, but only when the chat's business type reports
 * isNewVQMVideo. Otherwise it does nothing.
 */
package com.duowan.voice.videochat.link

import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.userinfo.IUserInfoDS
import com.dorvarex.girgir.framework.kt.defaultIfEmpty
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.isTrue

internal class MatchSucTipsTask(
    private val component: LinkComponent
) {
    suspend fun run() {
        val chatType = component.viewModel.linkDataSource?.chatParams?.businessType
        // A null data source, params or business type gives null here, and isTrue counts null as
        // false, so the toast is skipped.
        if (chatType?.isNewVQMVideo().isTrue()) {
            val userInfoDs = component.viewModel
                .getDataSource(IUserInfoDS::class.java)
            // If user info is missing, name falls back to an empty string.
            val name = userInfoDs?.getTargetUserInfo()?.value?.nickName?.defaultIfEmpty("") ?: ""
            // If the component's context is null, the text passed to the toast is null rather than
            // the formatted tip.
            ToastUtils.showShortToast(
                component.context?.getString(R.string.home_video_quick_match_suc_tip, name)
            )
        }
    }
}
