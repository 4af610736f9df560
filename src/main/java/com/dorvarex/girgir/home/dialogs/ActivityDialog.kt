/*
 * Shows a popup whose content is either a remote SVGA animation or a static picture, chosen by
 * whether the PIC_URL argument contains "svga". initViews runs from onViewCreated: it reads the
 * arguments, records the display through HomeRepository.onActAdShow, sends a tracking event and
 * sets which view is visible. onStart then plays the animation and onStop pauses it, so picUrl is
 * already set when they check it. Clicking the content frame dismisses the popup and hands
 * SKIP_URL to IUriService, while the close icon only dismisses.
 */
package com.dorvarex.girgir.home.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.axis.ServiceHub
import app.log.LogUtil
import com.dorvarex.girgir.framework.glide.imageLoader
import com.dorvarex.girgir.framework.glide.loadImage
import com.dorvarex.girgir.framework.util.SvgaUtil
import com.dorvarex.girgir.framework.util.dp2px
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.R
import com.dorvarex.girgir.home.data.source.HomeRepository
import com.dorvarex.girgir.schemalaunch.IUriService
import com.opensource.svgaplayer.SVGAImageView

/**
 * Popup showing an activity picture or SVGA animation; a click on the content opens its link.
 */
class ActivityDialog : BaseDialog() {

    /**
     * Empty until initViews reads PIC_URL; whether it contains "svga" picks the animation over the
     * static image in initViews, onStart and onStop.
     */
    private var picUrl = ""
    /**
     * Stays nullable and is passed as-is to handlerUriDefaults on a content click, even when the
     * argument was absent.
     */
    private var skipUrl: String? = null

    override fun getTagName(): String = ActivityDialog::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the frameless popup theme is in place before onCreateDialog builds
        // the dialog.
        setStyle(STYLE_NO_FRAME, R.style.theme_popupdialog_style)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Touches outside the window do not close the popup; the close icon and the content click
        // both do.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_activity_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Each onStart replays the remote animation, so it restarts after returning from the
        // background, where onStop paused it.
        if (picUrl.contains("svga")) {
            SvgaUtil.playSvgaFromRemote(requireView().findViewById(R.id.iv_act_svga), picUrl)
        }
    }

    override fun onStop() {
        super.onStop()
        if (picUrl.contains("svga")) {
            // The nullable lookup means a missing SVGA view is skipped here.
            val svgaView: SVGAImageView? = requireView().findViewById(R.id.iv_act_svga)
            svgaView?.pauseAnimation()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        ServiceHub.getService(IHiido::class.java)?.sendEvent("513011", "0001")
        LogUtil.logInfo(getTagName(), "initViews arguments:$arguments")
        arguments?.let {
            // The default keeps picUrl non-null when PIC_URL is missing.
            this.picUrl = it.getString("PIC_URL", "")
            this.skipUrl = it.getString("SKIP_URL")

            // Bundle getters return 0 for absent keys, so missing values reach onActAdShow as
            // zeros.
            HomeRepository.onActAdShow(
                it.getLong("ID"),
                it.getInt("POP_TIME"),
                it.getLong("END_TIME")
            )
        }

        // For example, a URL ending in ".svga" shows the SVGA view and hides the picture; any
        // other URL is loaded into the picture at 300×340 dp converted to pixels.
        if (picUrl.contains("svga")) {
            requireView().findViewById<ImageView>(R.id.iv_act_pic)?.visibility = View.GONE
            requireView().findViewById<SVGAImageView>(R.id.iv_act_svga)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_act_pic)?.visibility = View.VISIBLE
            requireView().findViewById<SVGAImageView>(R.id.iv_act_svga)?.visibility = View.GONE
            imageLoader.loadImage(
                requireView().findViewById(R.id.iv_act_pic),
                picUrl,
                dp2px(300),
                dp2px(340)
            )
        }

        requireView().findViewById<FrameLayout>(R.id.fl_act_content)?.setOnClickListener {
            ServiceHub.getService(IHiido::class.java)?.sendEvent("513011", "0002", "2")
            // Dismisses before routing the link, so the popup is already closing when the target
            // opens.
            dismiss()
            ServiceHub.getService(IUriService::class.java)?.handlerUriDefaults(skipUrl)
        }

        requireView().findViewById<ImageView>(R.id.iv_act_close)?.setOnClickListener {
            // The third argument differs from the content click ("1" here, "2" there), which tells
            // the two exits apart.
            ServiceHub.getService(IHiido::class.java)?.sendEvent("513011", "0002", "1")
            dismiss()
        }
    }

    companion object
}
