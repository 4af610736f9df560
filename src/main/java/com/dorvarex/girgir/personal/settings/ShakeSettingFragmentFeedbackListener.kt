/*
 * Listens for feedback uploads. Any failure shows one error toast, progress is only logged, and
 * completion both logs and shows the submit tip toast.
 */
package com.dorvarex.girgir.personal.settings

import log.LogUtil
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.personal.R
import tv.athena.feedback.api.FeedbackData

/**
 * 提交反馈
 */
class ShakeSettingFragmentFeedbackListener : FeedbackData.FeedbackStatusListener {
    /**
     * failReason is ignored, so every kind of failure produces the same message.
     */
    override fun onFailure(failReason: FeedbackData.FeedbackStatusListener.FailReason) {
        ToastUtils.showToastRes(R.string.im_feedback_error)
    }

    override fun onProgressChange(progress: Int) {
        LogUtil.info(ShakeSettingFragment.TAG, "upload log progress: $progress")
    }

    override fun onComplete() {
        LogUtil.info(ShakeSettingFragment.TAG, "upload log success")
        ToastUtils.showToastRes(R.string.feedback_submit_tip)
    }
}
