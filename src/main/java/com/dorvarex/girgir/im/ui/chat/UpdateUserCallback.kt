/*
 * Given a User, it switches to the main thread and publishes the user. For any userType other than
 * 2, it then creates or refreshes the MsgWithUser card entry, and in every case it finally passes
 * the user to the optional callback.
 */
package com.dorvarex.girgir.im.ui.chat

import androidx.lifecycle.viewModelScope

import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.data.entity.User

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.log.LogFacade

internal class UpdateUserCallback(
    private val viewModel: ChatBusinessViewModel,
    private val callback: ((it: User) -> Unit)?
) : (User) -> Unit {

    override fun invoke(user: User) {
        LogFacade.info("ChatBusinessViewModel", "updateUser user${user.uid}")

        // LiveData.value may only be set on the main thread, so the work runs on Dispatchers.Main
        // in viewModelScope.
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            viewModel.userLiveData.value = user

            if (user.userType != 2) {

                if (viewModel.msgWithUserLiveData.value == null) {
                    val msg = Msg(user.uid)
                    msg.msgType = MsgType.USERCARD
                    msg.isSpecialFateSend = viewModel.tipShown || viewModel.shouldSendImMsg
                    viewModel.msgWithUserLiveData.value = MsgWithUser(msg, user)
                } else {
                    viewModel.msgWithUserLiveData.value?.run {
                        this.user = viewModel.userLiveData.value
                        // Assigning the same object again makes observers fire with the new user.
                        viewModel.msgWithUserLiveData.value = this
                    }
                }
            }
            callback?.invoke(user)
        }
    }
}
