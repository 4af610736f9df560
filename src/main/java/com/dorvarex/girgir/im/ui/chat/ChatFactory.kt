/*
 * Returns a new ChatBusinessViewModel for whichever class is asked for, cast unchecked to that
 * type.
 */
package com.dorvarex.girgir.im.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Makes the chat's view model. */
class ChatFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ChatBusinessViewModel() as T
}
