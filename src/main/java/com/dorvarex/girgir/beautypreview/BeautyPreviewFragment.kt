/*
 * Full-screen dialog that shows a live camera preview with a sticker picker before the user
 * applies to link or accepts an invite. `setInvite` must be called before showing, because it
 * decides what the confirm button does. `onCreate` subscribes the fragment to SlyBus. `initView`
 * then gets the broadcast and link APIs from the activity's view model, attaches the sticker view
 * and starts the preview. If the camera permission is missing, it dismisses instead. The preview
 * is stopped by the confirm button, the close button, any dismissal and an "acceptInvite"
 * `InviteEvent`. The preview views are removed on dismiss and in `onDestroyView`.
 */
package com.dorvarex.girgir.beautypreview

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.blinddate.InviteEvent
import com.dorvarex.girgir.bottombar.ui.AutoHideStickerTipView
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.crash.CrashGuard
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.RadiusFrameLayout
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.guideview.GuideBuilder
import com.dorvarex.girgir.video.living.link.ILink
import com.dorvarex.girgir.video.preview.PermissionDialog
import com.dorvarex.girgir.video.VideoReporter
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import com.dorvarex.girgir.videobeauty.common.StickerSelectListener
import com.dorvarex.girgir.videobeauty.common.StickerInfo
import com.dorvarex.girgir.videobeauty.report.StickerReport
import com.dorvarex.girgir.widget.guide.ApplyMicComponent
import com.jxinsurance.tcqianshou.R
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthManager
import tv.athena.core.axis.Axis
import tv.athena.core.sly.SlyBus
import tv.athena.klog.api.Logger
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.util.RuntimeInfo
import tv.athena.util.common.SizeUtils
import tv.athena.util.isNetworkAvailable
import tv.athena.util.pref.PreferenceHelper
import tv.athena.util.view.clickWithTrigger

@SuppressLint("ValidFragment")
class BeautyPreviewFragment : BaseDialog() {
    private var viewModel: BlinddateViewModel? = null
    private var link: ILink? = null
    private var commonDialog: CommonDialog? = null
    private var permissionDialog: PermissionDialog? = null
    private var broadcastApi: IBroadcastComponentApi? = null
    /**
     * When this is set, confirm accepts this invite instead of sending a new link application.
     */
    private var inviteUnicast: LpfLiveinterconnect.InviteLiveInterconnectUnicast? = null
    /**
     * Passed to `applyLink` as the source of the application. It stays 0 unless `setInvite`
     * supplies another value.
     */
    private var sourceType: Int? = 0

    /**
     * Returns this fragment so the call can be chained before showing. A null unicast makes
     * confirm apply for a link.
     */
    fun setInvite(
        unicast: LpfLiveinterconnect.InviteLiveInterconnectUnicast?,
        integer: Int? = 0
    ): BeautyPreviewFragment {
        this.inviteUnicast = unicast
        this.sourceType = integer
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.video_fragment_beauty_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    private fun initView(root: View) {
        // The view model is scoped to the activity, so the fragment shares the same
        // `BlinddateViewModel` instance as the activity and its other fragments.
        viewModel = ViewModelProviders.of(requireActivity())[BlinddateViewModel::class.java]
        broadcastApi = viewModel?.getApi<ILiveMidPlatform>(ILiveMidPlatform::class.java)?.broadcastApi
        link = viewModel?.getApi<ILink>(ILink::class.java)
        val videoBeautyService = Axis.getService(IVideoBeautyService::class.java)
        val stickerApi = videoBeautyService?.getStickerApi()
        // The sticker picker is placed into `sticker_container`, with `root_beauty` passed as the
        // second view.
        stickerApi
            ?.showStickerView(
                requireView().findViewById(R.id.sticker_container),
                requireView().findViewById(R.id.root_beauty)
            )

        // A selected sticker's path goes to the beauty service and its id goes to the report. A
        // null model passes a null path and reports an empty id.
        stickerApi?.setStickerSelector(this, object : StickerSelectListener {
            override fun onSelected(model: StickerInfo?) {
                Logger.d(TAG, "iStickerApi.set=$model")
                Axis.getService(IVideoBeautyService::class.java)?.setStickerPath(model?.path)
                StickerReport.reportStickerSelected(model?.getStickerId() ?: "")
            }
        })
        // Runs on every open. It stores the per-user "shown" flag and posts a `StickerTipEvent`.
        markStickerPreviewShown()

        // Without camera permission the dialog closes right away, but the button listeners below
        // are still attached.
        if (hasCameraPermission2()) {
            // Posting with a delay of 0 queues the preview start on the view's message queue
            // instead of running it inside `initView`. The dialog may be gone by then, hence the
            // check below.
            requireView().findViewById<RadiusFrameLayout>(R.id.fl_video).postDelayed(Runnable {
                if (!isAdded || !isShowing) return@Runnable

                broadcastApi?.startPreview(requireView()?.findViewById<RadiusFrameLayout>(R.id.fl_video))//预览
                // Only a single child that is a `SurfaceView` is moved above the window, so the
                // camera surface is not drawn behind the dialog's content.
                if (requireView().findViewById<RadiusFrameLayout>(R.id.fl_video).childCount == 1) {
                    val view = requireView().findViewById<RadiusFrameLayout>(R.id.fl_video).getChildAt(0)

                    if (view != null && view is SurfaceView) {
                        view.setZOrderOnTop(true);
                    }
                }
            }, 0)
        } else {
            //没权限
            dismiss()
        }
        requireView().findViewById<Button>(R.id.confirm_bt).run {
            clickWithTrigger() {
                VideoReporter.reportClick()
                // When offline, a toast is shown and the dialog stays open with the preview still
                // running.
                if (!requireContext().isNetworkAvailable()) {
                    ToastUtil2.show(R.string.no_network)
                    return@clickWithTrigger
                }
                if (inviteUnicast == null) {
                    Logger.d(TAG, "applyLink")
                    VideoReporter.reportApply("6")
                    link?.applyLink(sourceType)
                } else {
                    link?.acceptInvite(activity, inviteUnicast!!, true)
                }
                // The preview is stopped before dismissing, in both the apply branch and the
                // accept branch.
                broadcastApi?.stopPreview()
                dismiss()
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_close).run {
            clickWithTrigger {
                broadcastApi?.stopPreview()
                dismiss()
            }
        }
    }

    /**
     * Performs the same check as the companion's `hasCameraPermission`, but also logs the result.
     * It uses the application context, so it does not depend on the fragment being attached.
     */
    fun hasCameraPermission2(): Boolean {
        return if (ContextCompat.checkSelfPermission(
                RuntimeInfo.getAppContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Logger.d(TAG, "hasCameraPermission()")
            true
        } else {
            Logger.d(TAG, "hasNotCameraPermission")
            false
        }
    }

    /**
     * Reached through the SlyBus binder when an `InviteEvent` is posted. Only the "acceptInvite"
     * action closes the preview, along with the permission and common dialogs if they are set.
     */
    @MessageBinding
    fun onDismissEvent(event: InviteEvent) {
        if ("acceptInvite" == event.action) {
            broadcastApi?.stopPreview()
            permissionDialog?.dismiss()
            commonDialog?.dismiss()
            dismiss()
        }
    }

    /**
     * Clearing `fl_video` after `super.dismiss` drops the preview surface. If the view is already
     * gone, this does nothing.
     */
    override fun dismiss() {
        super.dismiss()
        view?.findViewById<RadiusFrameLayout>(R.id.fl_video)?.removeAllViews()
    }

    /**
     * Also covers closing by back press or an outside touch, which the dialog allows. These paths
     * do not pass through the buttons, so the preview is stopped here too.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        broadcastApi?.stopPreview()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before `super.onCreate`, so it is in place when the dialog is created.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar)
        super.onCreate(savedInstanceState)
        // The subscription lasts from `onCreate` until `onDestroy`, so events can arrive while no
        // view exists.
        SlyBus.subscribe(this)
    }

    /**
     * Empties `fl_video` and detaches it from `root_beauty` before the view hierarchy is
     * destroyed.
     */
    override fun onDestroyView() {
        view?.findViewById<RadiusFrameLayout>(R.id.fl_video)?.removeAllViews()
        view?.findViewById<ConstraintLayout>(R.id.root_beauty)?.removeView(view?.findViewById(R.id.fl_video))
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        SlyBus.unsubscribe(this)
    }

    /**
     * The dialog can be cancelled by touching outside it. It has no title, a black background, no
     * dimming behind it, and uses the `Animation_Right` window animation.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.BLACK))
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.attributes.windowAnimations = R.style.Animation_Right
        }
        // Makes the window fill the screen in both width and height.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

    /**
     * Shows a highlight guide over the confirm button with an `ApplyMicComponent`. It is added
     * inside `root_beauty`, with target padding of 45dp converted to pixels.
     */
    fun showGuideApplyMic() {
        CrashGuard.tryOrNull {
            GuideBuilder()
                .setTargetView(view?.findViewById<Button>(R.id.confirm_bt))
                .setAlpha(178)
                .setHighTargetPadding(SizeUtils.dp2px(45f))
                .setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
                    override fun onShown() {
                        Logger.e(TAG, "onShown")
                    }

                    override fun onDismiss() {
                        Logger.e(TAG, "onDismiss")
                    }
                })
                .addComponent(ApplyMicComponent())
                .createGuide()
                .show(context, view?.findViewById<ConstraintLayout>(R.id.root_beauty))
        }
    }

    override fun getTagName() = TAG

    companion object {
        private const val TAG = "BeautyPreviewFragment"

        /** Whether the app may use the camera. */
        fun hasCameraPermission(): Boolean = ContextCompat.checkSelfPermission(
            RuntimeInfo.getAppContext(), Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED

        /**
         * The key is the user id followed by the suffix. For example, uid 123 gives
         * "123sticker_preview_shown". This keeps the flag per account, and it defaults to false.
         */
        fun isStickerPreviewShown(): Boolean {
            return PreferenceHelper.instance()!!.getBoolean(
                AuthManager.getUid().toString() + "sticker_preview_shown", false
            )
        }

        /**
         * Posts the tip event first, then stores true under the same per-user key that
         * `isStickerPreviewShown` reads.
         */
        fun markStickerPreviewShown() {
            SlyBus.post(AutoHideStickerTipView.StickerTipEvent(true))
            PreferenceHelper.instance()!!.putBoolean(
                AuthManager.getUid().toString() + "sticker_preview_shown", true
            )
        }
    }
}
