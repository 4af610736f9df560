/*
 * Each create call builds a fresh NewInstanceFactory and lets it construct the requested class.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

// Creates view models through ViewModelProvider.NewInstanceFactory.
class TopicQuickReplyViewModelFactory : ViewModelProvider.Factory {
    /**
     * modelClass needs a no-argument constructor.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ViewModelProvider.NewInstanceFactory().create(modelClass)
}
