/*
 * Moves a running video chat into a floating overlay window and back again. minimize(context)
 * checks overlay permission, finishes the chat activity and builds a MinimizeView on the float
 * window's activity. It then subscribes lifecycle-free observers to link, revenue, camera and
 * face-mask LiveData, which keep the view current. The close button ends or cancels the chat
 * according to link status, while tapping the card drops the observers and reopens
 * VideoChatActivity. When the link reaches END, the observers are removed and
 * showResultDialogAndRelease detaches the window and calls DataSourceManager.destroy().
 */
package com.duowan.voice.videochat.minimize

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import axis.ServiceHub
import log.LogUtil
import com.duowan.voice.room.exitminimize.ExitMinimizeDataSource
import com.duowan.voice.videochat.VideoChatActivity
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.videochat.base.AbsDataSource
import com.duowan.voice.videochat.base.DataSourceManager
import com.duowan.voice.videochat.event.VCCancelInviteEvent
import com.duowan.voice.videochat.facemask.IFaceMaskDS
import com.duowan.voice.videochat.link.ILinkDS
import com.duowan.voice.videochat.minimize.view.MinimizeView
import com.duowan.voice.videochat.revenue.IRevenueDS
import com.dorvarex.girgir.commonresource.R
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.widget.FloatWindowManager
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ResourceHelper
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.widget.RadiusFrameLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.annotation.MessageBinding
import tv.athena.util.AppContextHolder

class MinimizeDataSource : AbsDataSource(),IMinimizeDS {
    private val tag = "MinimizeDataSource"

    /**
     * The no-argument variant does nothing; only minimize(context) builds the floating view.
     */
    override fun minimize() {
    }

    override fun isMinimize(): Boolean {
        // True from the moment minimize(context) assigns a view until resetView clears the field;
        // emptying the view with removeAllViews does not change it.
        return minimizeView != null
    }

    private var minimizeView: MinimizeView? = null

    /**
     * Ends the chat on request from outside the overlay: it stops the chat, detaches the float
     * window and empties the view before DataSourceManager.destroy() runs.
     */
    override fun closeLinkWhenInMinimizeByOuter() {
        LogUtil.logi(tag,"closeLinkWhenInMinimizeByOuter")
        dataSource(ILinkDS::class.java)?.stopChat(false)
        FloatWindowManager.instance.removeView()
        minimizeView?.removeAllViews()
        DataSourceManager.destroy()
    }

    override fun minimize(context: Context) {
        LogUtil.logi(tag,"minimize $context")
        // Drawing overlays needs a runtime grant from API 23 on. Without it, a dialog is shown and
        // the method returns, so nothing is minimized and the calling activity stays open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            LogUtil.logi(tag,"show draw overlay permission dialog")
            CommonDialog.Builder()
                .title("浮窗权限未获取")
                .content("你的手机没有授权心动牵手获得浮窗权限，视频通话最小化不能正常使用")
                .confirmText("去开启")
                .cancel("晚点再说")
                .cancelOnTouchOutside(false)
                .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                        LogUtil.logi(tag, "onConfirm $context")
                        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                        intent.data = Uri.parse("package:" + AppContextHolder.packageName)
                        if (context is FragmentActivity) {
                            // Opens the system overlay settings for this app's package, but only
                            // when the context is a FragmentActivity; any other context gets no
                            // settings page.
                            context.startActivityForResult(intent, 10001)
                        }
                    }
                })
                .build()
                .show(context)
            return
        }
        // From here the calling activity is finished, and the overlay is built on whichever
        // activity FloatWindowManager reports rather than on the passed context.
        DataSourceManager.minimize()
        if (context is FragmentActivity) {
            context.finish()
        }


        // If the float window has no live activity, nothing below runs: no view and no observers,
        // although the calling activity has already been finished.
        getMinimizeActivity()?.let { acticity ->
            LogUtil.logi(tag, "minimize initView $acticity")
            MinimizeView(acticity).apply {
                minimizeView = this
                updateSize(this@MinimizeDataSource.isVideo2.isTrue())
                FloatWindowManager.instance.addView(this)
            }


            dataSource(ILinkDS::class.java)?.apply {
                // observeForever has no lifecycle owner, so each observer added here stays
                // attached until removeObservers runs, either on END or through resetView.
                linkStatusLiveData.observeForever(linkStatusObserver)
                // Pushes the current status once right away, even when it is null, a value that
                // linkStatusObserver itself would ignore.
                minimizeView?.updateByLinkStatus(linkStatusLiveData.value, this@MinimizeDataSource.isVideo2.isTrue(), this@MinimizeDataSource.isCall.isTrue())
                addRemoteVideoStream(minimizeView?.findViewById<RadiusFrameLayout>(com.duowan.voice.videochat.R.id.rfl_video))
            }
            dataSource(IRevenueDS::class.java)?.startLiveTimeData?.observeForever(startLiveTimeObserver)
            dataSource(ILinkDS::class.java)?.targetUserCameraOpenData?.apply {
                observeForever(cameraStatusObserver)
                // Camera state is shown only when isVideo2 is true; a null value counts as camera
                // off.
                if (this@MinimizeDataSource.isVideo2.isTrue()) {
                    minimizeView?.updateCameraStatus(value == true)
                }
            }
            dataSource(IFaceMaskDS::class.java)?.showFaceMaskCoverData?.apply {
                observeForever(faceMaskCoverObserver)
            }
            minimizeView?.apply {
                findViewById<ImageView>(com.duowan.voice.videochat.R.id.iv_close)?.setOnClickListener {
                    LogUtil.logi(this@MinimizeDataSource.tag, "minimizeView?.iv_close click")
                    // The close action depends on status. LIVING asks for confirmation before
                    // stopChat. PRE with isCall set cancels the invite, while PRE otherwise
                    // refuses it. Every non-LIVING status then stops the chat at once.
                    val linkStatus = dataSource(ILinkDS::class.java)?.linkStatusLiveData?.value
                    if (linkStatus == LinkStatus.LIVING) {
                        CommonDialog.Builder()
                            .content(ResourceHelper.getString(R.string.call_quittheroom))
                            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                                override fun onConfirm() {
                                    dataSource(ILinkDS::class.java)?.stopChat(false)
                                }
                            }).build().show(AppManager.getNotDestroyedTopActivity())
                    } else {
                        if (LinkStatus.PRE == dataSource(ILinkDS::class.java)?.linkStatusLiveData?.value) {
                            if (isCall) {
                                // Taken here: the stop below may drop the call's data sources before the worker runs.
                                val link = dataSource(ILinkDS::class.java)
                                // cancelInvite runs on an IO worker, so the stopChat call below
                                // may finish before it does.
                                CoroutineScope(Dispatchers.IO).launch {
                                    link?.cancelInvite(true)
                                }
                            } else {
                                dataSource(ILinkDS::class.java)?.refuseInvite()
                            }
                        }
                        dataSource(ILinkDS::class.java)?.stopChat(false)
                    }


                }
            }

            minimizeView?.apply {
                // Restores full screen. The observers are removed first, so no updates reach the
                // dropped view. The float window is then removed and VideoChatActivity restarts
                // with the saved chat params; with null params the window closes and no activity
                // opens.
                findViewById<CardView>(com.duowan.voice.videochat.R.id.cv_minimize)?.setOnClickListener {
                    resetView()
                    ExitMinimizeDataSource.setMinimized(false)
                    FloatWindowManager.instance.removeView()
                    DataSourceManager.chatParams?.let {
                        VideoChatActivity.start(it, true)
                    }
                }
            }


            LogUtil.logi(tag, "minimize showFloatWindow")
        }
    }

    /**
     * Only END triggers cleanup, but every non-null status, END included, still updates the view
     * afterwards.
     */
    private val linkStatusObserver = Observer<LinkStatus> {
        if (it != null) {
            when (it) {
                LinkStatus.END -> {
                    LogUtil.logi(tag, "linkStatusObserver end isMinimize:${isMinimize()}")
                    // showResultDialogThenRemoveDataAndView
                    if (isMinimize()) {
                        // Skipped after a card tap, because resetView has already nulled
                        // minimizeView and removed this observer.
                        showResultDialogAndRelease()
                    }
                    removeObservers()
                }
                else -> {
                }
            }
            minimizeView?.updateByLinkStatus(it, this@MinimizeDataSource.isVideo2.isTrue(), this@MinimizeDataSource.isCall.isTrue())
        }
    }

    private val startLiveTimeObserver = Observer<Long> {
        if (it != null) {
            minimizeView?.updateStartLiveTime(it, this@MinimizeDataSource.isVideo2.isTrue())
        }
    }
    private val cameraStatusObserver = Observer<Boolean> {
        if (it != null && this@MinimizeDataSource.isVideo2.isTrue()) {
            minimizeView?.updateCameraStatus(it)
        }
    }
    private val faceMaskCoverObserver = Observer<Boolean> {
        // The mask cover state is applied only when targetUserInfo2 has gender 0; any other or
        // missing gender leaves the view unchanged.
        if (it != null && targetUserInfo2?.gender == 0) {
            LogUtil.logd(tag, "showFaceMaskCoverObserver updateMaskCoverStatus $it")
            minimizeView?.updateMaskCoverStatus(it)
        }
    }

    /**
     * Returns the float window's activity while it is neither finishing nor destroyed; otherwise
     * it returns null.
     */
    private fun getMinimizeActivity(): FragmentActivity? {
        LogUtil.logi(tag, "getActivityForMinimize ${FloatWindowManager.instance.getContext()}")
        val context = FloatWindowManager.instance.getContext()
        if (context != null) {
            // A non-null float window context must be a FragmentActivity, or this cast throws
            // ClassCastException.
            context as FragmentActivity
            return if (context.isFinishing || context.isDestroyed) {
                LogUtil.logi(tag, "return null")
                null
            } else {
                LogUtil.logi(tag, "return active activity:$context")
                context
            }
        }
        return null
    }

    /**
     * Detaches all four observers added in minimize(context); any data source or LiveData that
     * resolves to null is skipped.
     */
    private fun removeObservers() {
        LogUtil.logi(tag, "removeObservers $linkStatusObserver")

        dataSource(ILinkDS::class.java)?.linkStatusLiveData?.removeObserver(linkStatusObserver)
        dataSource(IRevenueDS::class.java)?.startLiveTimeData?.removeObserver(startLiveTimeObserver)
        dataSource(ILinkDS::class.java)?.targetUserCameraOpenData?.removeObserver(cameraStatusObserver)
        dataSource(IFaceMaskDS::class.java)?.showFaceMaskCoverData?.removeObserver(faceMaskCoverObserver)
    }

    /**
     * The end dialog appears only when hasConnected() is true, while removing the float window and
     * calling DataSourceManager.destroy() happen in every case.
     */
    private fun showResultDialogAndRelease() {
        LogUtil.logi(tag, "showResultDialogThenRemoveDataAndView hasConnected ${dataSource(ILinkDS::class.java)?.hasConnected()}")

        if (dataSource(ILinkDS::class.java)?.hasConnected().isTrue()) {//本地用户已经连接上，资源没有释放的场景
            // Missing link data falls back to false, false and 0L for the dialog arguments.
            val isIncome = linkDS?.isIncome() ?: false
            val isPayer = linkDS?.isPayer() ?: false
            val linkConnectId = linkDS?.getLinkConnectId() ?: 0L

            ServiceHub.getService(IVideoChatService::class.java)?.showVCEndDialog(
                sid,
                businessType.value,
                targetUid,
                isPayer, isIncome, linkConnectId
            )
        }


        FloatWindowManager.instance.removeView()
        minimizeView?.removeAllViews()
        DataSourceManager.destroy()

    }

    /**
     * Removes the observers, then forgets the view, after which isMinimize() returns false.
     */
    private fun resetView() {
        removeObservers()
        minimizeView = null
    }

    /**
     * Handles a cancel-invite event by replaying the close button's click, so the same
     * status-based stop logic runs; with no view present, nothing happens.
     */
    @MessageBinding
    fun cancel(event: VCCancelInviteEvent) {
        minimizeView?.findViewById<ImageView>(com.duowan.voice.videochat.R.id.iv_close)?.performClick()
    }

    companion object

}
