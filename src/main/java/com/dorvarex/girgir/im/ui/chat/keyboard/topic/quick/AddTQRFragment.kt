/*
 * Sets up the page for adding or editing a template. The template id from the arguments goes onto
 * the view model, and the model that TopicUtil.removeTopicModel returns for that id is copied into
 * the view model's live data. For a text template, a TopicTextFragment is attached and given this
 * same view model. That page reports through stateCallback whether it is filled, which enables or
 * disables the save button. Save chooses edit or add from viewModel.isEditing and finishes the
 * activity when the call returns code 0.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.util.TopicUtil
import kotlinx.coroutines.launch

/**
 * Adds a quick-reply template, or edits the one whose id the "templateId" argument names (its model
 * put aside by TopicUtil.putTopicModel): the name, and for a text template its text
 * (TopicTextFragment). Saving sends addNewImTopicV2 or editImTopicV2 and closes the page on success.
 */
class AddTQRFragment : AbsBaseFragment() {

    /**
     * Built on first use in onViewCreated and scoped to this fragment. The text page receives this
     * instance by plain assignment below, so both pages read and write the same live data.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, TopicQuickReplyViewModelFactory()).get(QuickReplyViewModelV2::class.java)
    }

    override fun getRootViewLayoutResId2(): Int = R.layout.im_fragment_add_quick_reply

    override fun getTags(): String = "AddTQRFragment"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val nameView = view.findViewById<EditText>(R.id.et_topic_name)
        val saveView = view.findViewById<View>(R.id.tv_save)
        // -1 stands for "no template" both when the argument is missing and when there are no
        // arguments at all.
        viewModel.topicId = arguments?.getLong("templateId", -1L) ?: -1L
        val editModel = TopicUtil.removeTopicModel(viewModel.topicId)
        // Without a stored model the type falls back to 1, the text case, which is the only type
        // that gets a content page below.
        val type = editModel?.topicType ?: 1
        if (editModel != null) {
            // A templateName argument, when given, wins over the stored model's name.
            nameView.setText(arguments?.getString("templateName") ?: editModel.topicName)
            editModel.textTopic?.let { viewModel.textTopicData.value = it }
            editModel.audioTopic?.let { viewModel.audioTopicData.value = it }
            editModel.picTopic?.let { viewModel.picTopicData.value = it }
            editModel.videoTopic?.let { viewModel.videoTopicData.value = it }
        } else {
            nameView.setText(TopicUtil.generateNextTopicName())
        }
        if (type == 1) {
            // After recreation the child manager already holds the text page, so it is reused
            // instead of a second one being added. Its viewModel and stateCallback are set again
            // either way.
            val restoredPage = childFragmentManager.findFragmentById(R.id.fl_topic_content) as? TopicTextFragment
            val textPage = (restoredPage ?: TopicTextFragment()).also { it.viewModel = viewModel }
            textPage.stateCallback = { filled, _ -> saveView.isEnabled = filled }
            if (restoredPage == null) {
                // commitNow attaches the page before this method returns. Allowing state loss
                // keeps the commit from throwing if state was already saved.
                childFragmentManager.beginTransaction().add(R.id.fl_topic_content, textPage).commitNowAllowingStateLoss()
            }
        }
        saveView.setOnClickListener {
            // The name is read at click time, before the coroutine starts, so edits made while the
            // request runs do not change what is sent.
            val name = nameView.text.toString()
            lifecycleScope.launch {
                val code = if (viewModel.isEditing) {
                    viewModel.editTopicUnCheck(name, type)
                } else {
                    viewModel.submitQRUnCheck(type, name)
                }
                // Any code other than 0 leaves the page open so the user can retry.
                if (code == 0) activity?.finish()
            }
        }
    }
}
