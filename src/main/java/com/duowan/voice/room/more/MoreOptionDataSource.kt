/*
 * Backs a room's "more options" panel by sending title, notice, lock and unlock requests for the
 * current session id and turning each callback into a toast or a notice dialog. Notice reads and
 * successful notice changes are written into the shared room publish data so its observers
 * refresh. A rejected title or notice edit shows the header's message in a dialog over the top
 * activity when one is given, and otherwise toasts the header's desc. A shared flow carries "show
 * the more dialog" signals to whoever collects it, while a separate flag records whether that
 * dialog is showing.
 */
package com.duowan.voice.room.more

import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.axis.AxisServices
import app.log.LogFacade
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.duowan.voice.zeus.repo.ZeusRepo
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.login.IBizSwitchService
import com.dorvarex.girgir.orderreview.IOrderPunish
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

class MoreOptionDataSource: ViewModel() {

    companion object {
        private const val TAG = "MoreOptionDataSource"
    }

    /**
     * Only setMoreDialogShowing writes this, and emitting on the flow never changes it, so callers
     * must keep it in step with the dialog.
     */
    private var moreDialogShowing = false

    /** True while the room's music stream is turned (almost) all the way down on this device. */
    var hasMuteRoomVolumeData = false

    /**
     * With no replay and no buffer, a signal emitted while nothing collects is dropped, and with
     * collectors present the emit suspends until each receives it.
     */
    private val showMoreDialogFlow by lazy { MutableSharedFlow<Boolean>() }


    /**
     * An unchanged title returns at once, and an empty new title only shows a toast without
     * sending anything; cover is not read here.
     */
    fun setTitle(newTitle: String, oldTitle: String, cover: String) {
        LogFacade.info(TAG, "setTitle newTitle: $newTitle oldTitle: $oldTitle")
        if (newTitle == oldTitle) {
            LogFacade.info(TAG, "title not changed return")
            return
        }
        if (newTitle.isEmpty()) {
            ToastUtil.showToastRes(R.string.room_setting_empty_tips)
        } else if (newTitle != oldTitle) {
            val bizSwitchService = AxisServices.getService(IBizSwitchService::class.java)
            // 100 is the business id checked before editing the title
            if (bizSwitchService?.isBizAvailable(100) == false) {
                bizSwitchService?.toastBizUnavailable()
                LogFacade.info(TAG, "toastBizUnavailable")
                return
            }
            // A reply with header code 0 gets no feedback in this callback.
            ZeusRepo.editTitle(ZeusSession.sid, newTitle, object : ILiveCallback<Lpfm2ClientLivepublish.EditTitleResp> {
                override fun onDataNotAvailable(statusCode: Int, desc: String) {
                    LogFacade.info(TAG, "edit title onDataNotAvailable $statusCode $desc")
                    ToastUtil.showShortToast(desc)
                }

                override fun onDataLoaded(result: Lpfm2ClientLivepublish.EditTitleResp) {
                    LogFacade.info(TAG, "edit title onDataLoaded $result")
                    // For example, a non-zero code with message "x" opens a dialog with an empty
                    // title and body "x", while an empty message toasts desc instead; with no
                    // undestroyed top activity nothing is shown.
                    if (result.header.code != 0) {
                        val message = result.header.message ?: ""
                        when {
                            TextUtils.isEmpty(message) -> {
                                ToastUtil.showShortToast(result.header.desc)
                            }
                            else -> {
                                AppManager.getNotDestroyedTopActivity()?.let {
                                    AxisServices.getService(IOrderPunish::class.java)?.showNoticeDialog("", message, it)
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    fun setNotice(newNotice: String) {
        // Missing publish data counts as an empty notice, so clearing the notice when no data
        // exists sends no request.
        val oldNotice = ZeusRoom.publishLiveData.value?.notice ?: ""
        LogFacade.info(TAG, "setNotice newNotice: $newNotice oldNotice: $oldNotice")
        if (newNotice != oldNotice) {
            LiveSdk.livePublishApi().setNotice(ZeusSession.sid, newNotice, object : ILiveCallback<Lpfm2ClientLivepublish.SetNoticeResp> {
                override fun onDataNotAvailable(statusCode: Int, desc: String) {
                    LogFacade.info(TAG, "setRoomNotice onDataNotAvailable $statusCode $desc")
                    ToastUtil.showShortToast(desc)
                }

                override fun onDataLoaded(result: Lpfm2ClientLivepublish.SetNoticeResp) {
                    LogFacade.info(TAG, "setRoomNotice onDataLoaded $result")
                    when (result.header.code) {
                        0 -> {
                            ToastUtil.showToastRes(R.string.room_notice_commit_review)

                            // The field is changed in place and the same object is assigned back,
                            // because assigning the value is what notifies LiveData observers.
                            ZeusRoom.publishLiveData.value?.notice = newNotice
                            ZeusRoom.publishLiveData.value = ZeusRoom.publishLiveData.value
                        }
                        else -> {
                            val message = result.header.message ?: ""
                            when {
                                TextUtils.isEmpty(message) -> {
                                    ToastUtil.showShortToast(result.header.desc)
                                }
                                else -> {
                                    AppManager.getNotDestroyedTopActivity()?.let {
                                        AxisServices.getService(IOrderPunish::class.java)?.showNoticeDialog("", message, it)
                                    }
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * No callback is passed, so success or failure is not reported from here.
     */
    fun setLocked(isLocked: Boolean) {
        ZeusRepo.setLocked(isLocked, ZeusSession.sid)
    }

    fun unlockRoom() {
        // Both a non-zero header code and a failed request end in the same failure toast.
        ZeusRepo.unlock(ZeusSession.sid, "", object : ILiveCallback<Lpfm2ClientChannel.UnlockRoomResp> {
            override fun onDataLoaded(result: Lpfm2ClientChannel.UnlockRoomResp) {
                if (result.header.code == 0) {
                    ToastUtil.showToastRes(R.string.unlock_room_succeed)
                } else {
                    ToastUtil.showToastRes(R.string.unlock_room_failed)
                }
            }

            override fun onDataNotAvailable(statusCode: Int, desc: String) {
                ToastUtil.showToastRes(R.string.unlock_room_failed)
            }
        })
    }

    /**
     * Suspends until the callback fires: true after the fetched status is posted into the publish
     * data, false on failure. If neither callback runs, the caller stays suspended.
     */
    suspend fun getNotice(): Boolean = suspendCoroutine {
        LogFacade.info(TAG, "getNotice")
        LiveSdk.livePublishApi().getNotice(ZeusSession.sid, object : ILiveCallback<Lpfm2ClientLivepublish.LivePublishStatus> {
            override fun onDataNotAvailable(statusCode: Int, desc: String) {
                LogFacade.info(TAG, "getNotice onDataNotAvailable $statusCode $desc")
                it.resume(false)
            }

            override fun onDataLoaded(result: Lpfm2ClientLivepublish.LivePublishStatus) {
                LogFacade.info(TAG, "getNotice onDataLoaded $result")
                // postValue lets this run off the main thread, so observers see the new status
                // later, possibly after the caller has resumed.
                ZeusRoom.publishLiveData.postValue(result)
                it.resume(true)
            }
        })
    }

    fun showMoreDialog() {
        // Launching in viewModelScope keeps the suspending emit off the caller and cancels it when
        // the ViewModel is cleared.
        viewModelScope.launch {
            showMoreDialogFlow.emit(true)
        }
    }

    /**
     * Exposed as a read-only SharedFlow so collectors cannot emit.
     */
    private val moreDialogFlow: SharedFlow<Boolean> = showMoreDialogFlow


    fun getMoreDialogFlow(): SharedFlow<Boolean> {
        return moreDialogFlow
    }

    fun getMoreDialogShowing(): Boolean {
        return moreDialogShowing
    }

    fun setMoreDialogShowing(boolean: Boolean) {
        moreDialogShowing = boolean
    }


}
