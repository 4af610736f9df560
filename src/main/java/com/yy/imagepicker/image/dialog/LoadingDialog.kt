/*
 * Shows a small transparent dialog fragment that plays an SVGA animation decoded from an asset
 * file. Once the view is created, decoding starts, and a nested completion callback starts
 * playback on the view only if it is still attached. Destroying the view stops the animation. show
 * removes any fragment already registered under the same tag, then shows this one synchronously.
 */
package com.yy.imagepicker.image.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.yy.imagepciker.image.R
import com.yy.imagepicker.image.util.CommonUtil

import java.lang.ref.WeakReference

class LoadingDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No title bar, plus the transparent fullscreen theme; the window is shrunk to its final
        // size in onResume.
        setStyle(STYLE_NO_TITLE, R.style.image_dialog_fullscreen_transparent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.image_dialog_loading, container, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideSVGA()
    }

    override fun onResume() {
        super.onResume()
        val itemDialog: Dialog? = dialog
        if (itemDialog != null) {
            val window: Window? = itemDialog.window
            // Runs on every resume, fixing the window at 100 dp square, converted to pixels for
            // the device density.
            window?.setLayout(
                CommonUtil.dp2px(requireContext(), 100f),
                CommonUtil.dp2px(requireContext(), 100f)
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showSVGA()
    }

    private fun showSVGA() {
        SVGAParser(requireContext()).let { parser ->
            val progressView: SVGAImageView = requireView().findViewById(R.id.loading_progress)
            // Playback is started later by the SvgaLoadingTask callback, not here.
            parser.decodeFromAssets("dialog_loading.svga", SvgaLoadingTask(progressView))
        }
    }

    private fun hideSVGA() {
        val progressView: SVGAImageView? =
            requireView().findViewById(R.id.loading_progress)
        // Passing true also clears the displayed frame, not just the animation.
        progressView?.stopAnimation(true)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Any exception from the transactions or showNow is swallowed, so show never throws.
        try {
            val ft = manager.beginTransaction()
            val prevFragment = manager.findFragmentByTag(tag)
            if (prevFragment != null) {
                // Committed immediately, so the old fragment is gone before showNow adds this one
                // under the same tag.
                ft.remove(prevFragment).commitNowAllowingStateLoss()
            }
            showNow(manager, tag)
            manager.executePendingTransactions()
        } catch (e: Exception) {

        }
    }


    /**
     * Holds the view weakly, so a pending decode does not keep a destroyed dialog's view alive.
     */
    class SvgaLoadingTask(avatarSvga: SVGAImageView) : SVGAParser.ParseCompletion {
        private var weakAvatarView: WeakReference<SVGAImageView?>? = null

        override fun onComplete(videoItem: SVGAVideoEntity) {
            weakAvatarView?.get()?.run {
                // Skips playback if the view was detached before decoding finished.
                if (!isAttachedToWindow) return
                setVideoItem(videoItem)
                startAnimation()
            }
        }

        /**
         * A failed decode leaves the view empty.
         */
        override fun onError() {
        }

        init {
            weakAvatarView = WeakReference(avatarSvga)
        }
    }
}
