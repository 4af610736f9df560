package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

import ServiceHub.AxisServices
import android.widget.ImageView
import android.widget.LinearLayout
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.profile.api.IUserService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves the topic template authorization through IUserService, then on the main thread
 * re-enables the open-fate row; when saving did not succeed, the open-fate toggle is flipped back.
 */
internal suspend fun saveTopicTemplateAuthorize(fragment: TopicQuickReplyFragment, topicTempAuthorize: Int) {
    val userService = AxisServices.getService(IUserService::class.java)
    val saveResult = userService?.saveTopicTemplateAuthorize(topicTempAuthorize).isTrue()

    // Views are touched only on Main; once the fragment's view is gone, every update here is
    // skipped.
    withContext(Dispatchers.Main) {
        fragment.view?.findViewById<LinearLayout?>(R.id.ll_openFate)?.setEnabled(true)
        // A failed save inverts the icon's current selection.
        if (!saveResult) {
            val openFateIcon = fragment.view?.findViewById<ImageView?>(R.id.iv_openFate)
            openFateIcon?.isSelected = !openFateIcon?.isSelected.isTrue()
        }
    }
}
