/*
 * Shows and drives the single guest-seat button of a live room, whose text, visibility and click
 * action follow the link state read from the ILink service. The component registers itself under
 * the IUpDownLinkComponent key. The host hands it the room's main view through setLivingMainView.
 * Callers then invoke updateLinkButtonStatus whenever the linking, applying, role or mic state
 * changes. A click either opens a leave confirmation that ends the link through the main view, or
 * starts going up by applying, opening the apply list or inviting oneself.
 */
package com.dorvarex.girgir.components.updownlink

import android.view.View
import android.widget.TextView
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.components.AbsRoomComponent
import com.dorvarex.girgir.components.contracts.IRoomContextProxy
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentHelper
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentManager
import com.dorvarex.girgir.video.VideoReporter
import com.dorvarex.girgir.video.living.contracts.ILivingRoomMainView
import com.dorvarex.girgir.video.living.link.ILink
import com.dorvarex.girgir.video.living.link.LinkApplyListDialog
import com.jxinsurance.tcqianshou.R
import tv.athena.auth.api.AuthModel
import tv.athena.core.axis.Axis
import tv.athena.util.view.onClick

/**
 * 上下嘉宾区域
 */
class UpDownLinkComponent(
    helper: IComponentHelper<IRoomContextProxy>,
    priority: Int = 0,
    isInitOnRegistry: Boolean = true,
    containerId: Int
) : AbsRoomComponent(helper, priority, isInitOnRegistry, containerId), IUpDownLinkComponent {

    /**
     * Stays null until setLivingMainView runs; while null, the apply dialog, the game check and
     * closeLink are all skipped silently.
     */
    private var livingMainView: ILivingRoomMainView? = null

    /**
     * Content is inflated before the loaded notification, so components reacting to it find the
     * view already in place.
     */
    override fun onInitView() {
        inflateContent()
        notifyComponentLoaded(IUpDownLinkComponent::class.java)
    }

    /**
     * Registration uses the interface class as key, so other components look this one up by
     * IUpDownLinkComponent rather than by this concrete type.
     */
    override fun attachToManager(manager: IComponentManager?) {
        manager?.addLoadedComponent(IUpDownLinkComponent::class.java, this)
    }

    override fun detachFromManager(manager: IComponentManager?) {
        manager?.removeUnloadedComponent(IUpDownLinkComponent::class.java)
    }

    override fun layoutId(): Int {
        return 2131427935
    }

    override fun tagName(): String {
        return "UpDownLinkComponent"
    }

    override fun onContentReady() {

    }

    override fun setLivingMainView(livingMainView: ILivingRoomMainView) {
        this.livingMainView = livingMainView
    }

    /**
     * Nothing here observes the flags, so this must be called again after each change. If no ILink
     * service is available, the button is left as it was. Cases: linking with a special role, or
     * linking while on mic, hides it; linking otherwise shows the leave label; not linking with a
     * special role hides it; not linking otherwise shows the apply or applying label.
     */
    override fun updateLinkButtonStatus() {
        getHelper().apiService(ILink::class.java)?.let { link ->
            if (link.getIsLinkingData()?.value.isTrue()) {
                if (hasSpecialRole()) {
                    wrapperView?.findViewById<TextView>(R.id.tv_up_down_link)?.visibility = View.GONE
                } else {
                    if (isSelfOnMic()) {
                        wrapperView?.findViewById<TextView>(R.id.tv_up_down_link)?.visibility = View.GONE
                    } else {
                        wrapperView?.findViewById<TextView>(R.id.tv_up_down_link)?.text = ResourceUtil.getString(2131689581)
                        wrapperView?.findViewById<TextView>(R.id.tv_up_down_link)?.visibility = View.VISIBLE
                        // Clicking while linked and off mic asks for confirmation before leaving,
                        // and sends a statistics event at the same time.
                        wrapperView?.findViewById<TextView>(R.id.tv_up_down_link)?.onClick {
                            showLeaveConfirmDialog()
                            Axis.getService(IHiido::class.java)?.sendEvent("20701", "0035")
                        }
                    }
                }
            } else {
                if (hasSpecialRole()) {
                    wrapperView?.findViewById<TextView>(R.id.tv_up_down_link)?.visibility = View.GONE
                } else {
                    wrapperView?.findViewById<TextView>(R.id.tv_up_down_link)?.visibility = View.VISIBLE
                    // The label is fixed at refresh time: applying true gives 2131689583,
                    // otherwise 2131689582.
                    wrapperView?.findViewById<TextView>(R.id.tv_up_down_link)?.text =
                        ResourceUtil.getString(if (link.getIsApplyingData()?.value.isTrue()) 2131689583 else 2131689582)
                    wrapperView?.findViewById<TextView>(R.id.tv_up_down_link)?.onClick {
                        // The applying flag and the role are read again at click time, so the
                        // action follows the current state even if the label has not been
                        // refreshed.
                        if (link.getIsApplyingData()?.value.isTrue()) {
                            Axis.getService(IHiido::class.java)?.sendEvent("20701", "0033")
                            LinkApplyListDialog().show(contextProxy.getContext())
                        } else if (hasSpecialRole()) {
                            // Special roles go up directly on seat 0 instead of applying
                            link.inviteToLink(AuthModel.getMyUid(), invitePosition = 0)
                            Axis.getService(IHiido::class.java)?.sendEvent("20701", "0032", "1")
                        } else {
                            // The tap only opens the apply dialog; no link request is sent from
                            // this method.
                            livingMainView?.showApplyDialog("1", null)
                            Axis.getService(IHiido::class.java)?.sendEvent("20701", "0032", "2")
                        }
                    }
                }
            }
        }
    }

    /**
     * Both dialog variants end the link with closeLink(false, false) on confirm and report a
     * cancel with "1". Only the plain variant also reports that the dialog was shown.
     */
    private fun showLeaveConfirmDialog() {
        // The local copy lets the null check smart-cast, which the mutable property alone would
        // not allow.
        val livingMainView = livingMainView
        // A running mic-seat game gets its own warning before leaving the seat
        if (livingMainView != null && livingMainView.getMicSeatGameManager()?.isGamePlaying() == true) {
            CommonDialog.Builder()
                .setContent(ResourceUtil.getString(R.string.gaming_offseat_tips))
                .setConfirmText(ResourceUtil.getString(R.string.room_chat_leave))
                .setCancelText(ResourceUtil.getString(R.string.room_chat_leave_continue))
                .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                        // The confirm handler reads the property, not the local copy, so it uses
                        // the main view that is current when the user confirms.
                        this@UpDownLinkComponent.livingMainView?.closeLink(false, false)
                    }
                })
                .setOnCancelListener(object : CommonDialog.Builder.OnCancelListener {
                    override fun onCancel() {
                        VideoReporter.reportLeaveDialogCancel("1")
                    }
                })
                .build()
                .show(contextProxy.getContext())
        } else {
            // The show event is reported before the dialog is built, even if display later fails.
            VideoReporter.reportLeaveDialogShow()
            CommonDialog.Builder()
                .setContent(ResourceUtil.getString(R.string.room_chat_leave_tips))
                .setConfirmText(ResourceUtil.getString(R.string.room_chat_leave))
                .setCancelText(ResourceUtil.getString(R.string.room_chat_leave_continue))
                .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                        this@UpDownLinkComponent.livingMainView?.closeLink(false, false)
                    }
                })
                .setOnCancelListener(object : CommonDialog.Builder.OnCancelListener {
                    override fun onCancel() {
                        VideoReporter.reportLeaveDialogCancel("1")
                    }
                })
                .build()
                .show(contextProxy.getContext())
        }
    }

    private fun inflateContent() {
    }
}
