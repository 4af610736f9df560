/*
 * Holds the publish screen's loading flag, runs the server permission check for posting, and turns
 * picked media into a publish request. verifyPermission raises loadingState and asks
 * DynamicRepository, then posts the reply to the activity's decor view, so the flag is cleared and
 * any toast or dialog appears on the main thread. Only a granted reply runs the caller's block;
 * denials are routed by resCode to a toast, a failure dialog or the VIP center. publishDynamic
 * sorts the items into an image list or a video list by the type code and passes the request to
 * DynamicPublishService.
 */
package com.dorvarex.girgir.dynamic.publish

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import com.dorvarex.girgir.dynamic.R
import com.dorvarex.girgir.dynamic.bean.PostDynamicFailedData
import com.dorvarex.girgir.dynamic.repository.DynamicRepository
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.yy.imagepicker.image.bean.ImageItem
import app.log.LogFacade
import statics.DynamicStatics
import tv.athena.util.FP

class DynamicPublishViewModel : ViewModel() {
    companion object

    val loadingState = SafeLiveData<Boolean>()

    fun verifyPermission(context: FragmentActivity, block: () -> Unit) {
        loadingState.value = true
        DynamicRepository.checkDynamicPostPermission {
            // If the window or decor view is null, nothing is posted, so loadingState stays true
            // and the block never runs.
            context.window?.decorView?.post {
                loadingState.value = false
                // A null reply shows the generic publish-failed toast.
                if (it == null) {
                    LogFacade.info("DynamicPublishViewModel", "postDynamic() failed")
                    ToastUtils.showToastRes(R.string.dynamic_publish_failed)
                } else if (it.hasPermission) {
                    block()
                } else {
                    when (it.resCode) {
                        4 -> {
                            ToastUtils.showToastRes(R.string.dynamic_post_contains_sensitive_words)
                        }
                        // 被拉黑，禁止发帖
                        11 -> ToastUtils.showToastRes(R.string.dynamic_blacklist_toast)
                        // 弹会员中心
                        14 -> DynamicStatics.openVipCenter(context, true)
                        17 -> {
                            // For code 17 the message is shown as plain text, and the generic
                            // failure string replaces it when empty.
                            val string = if (TextUtils.isEmpty(it.message)) {
                                AppContextHolder.getString(R.string.dynamic_publish_failed)
                            } else {
                                it.message
                            }
                            DynamicStatics.showPostFailedDialog(context, string, 7)
                        }
                        // Codes 1001, 1002 and any unlisted code treat the message as JSON and
                        // show its parsed content.
                        1001 -> DynamicStatics.showPostFailedDialog(context, extractFailureMessage(it.message), 7)
                        1002 -> ToastUtils.showShortToast(extractFailureMessage(it.message))
                        else -> ToastUtils.showShortToast(extractFailureMessage(it.message))
                    }
                }
            }
        }
    }

    /**
     * Parses the message as PostDynamicFailedData and returns its content; a parse exception, a
     * null result or an empty content each fall back to the generic publish-failed string, so a
     * message that is not JSON yields that string.
     */
    private fun extractFailureMessage(message: String): String {
        var failureData: PostDynamicFailedData? = null
        try {
            failureData = JsonUtils.fromJson(message, PostDynamicFailedData::class.java)
        } catch (e: Exception) {
            failureData = PostDynamicFailedData(AppContextHolder.getString(R.string.dynamic_publish_failed), "")
        }
        if (failureData == null) {
            failureData = PostDynamicFailedData(AppContextHolder.getString(R.string.dynamic_publish_failed), "")
        }
        if (FP.isEmpty(failureData.content)) {
            return AppContextHolder.getString(R.string.dynamic_publish_failed)
        }
        return failureData.content
    }

    fun publishDynamic(type: Int, content: String, data: ArrayList<ImageItem>) {
        // Type 2 puts every item in the video list with its duration and leaves the image list
        // empty; any other type puts them in the image list as type 1 without a duration. For
        // example, one video item gives PublishRequest(content, [], [item of type 2]).
        val postDynamicRequest = if (type == 2) {
            val imageItems = mutableListOf<DynamicPublishService.Item>()
            val viedoItems = data.map {
                DynamicPublishService.Item().apply {
                    this.type = 2
                    path = it.path
                    width = it.width
                    height = it.height
                    duration = it.duration
                }
            }
            DynamicPublishService.PublishRequest(content, imageItems, viedoItems)
        } else {
            val imageItems = data.map {
                DynamicPublishService.Item().apply {
                    this.type = 1
                    path = it.path
                    width = it.width
                    height = it.height
                }
            }
            val videoItems = mutableListOf<DynamicPublishService.Item>()
            DynamicPublishService.PublishRequest(content, imageItems, videoItems)
        }
        DynamicPublishService.publish(postDynamicRequest)
    }
}
