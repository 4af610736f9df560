/*
 * Shows a centered, lightly dimmed loading dialog whose image spins without end, and either the
 * close icon or the cancel text dismisses it. The companion opens it through the library's
 * standard helpers under the tag "MusicScanDialog", and dismiss finds it again by that same tag,
 * so these strings must stay equal. The spin starts from onViewCreated, because it looks up its
 * view through requireView and needs the inflated layout.
 */
package com.dorvarex.girgir.music.dialog

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.framework.util.dimenToPx
import com.jxinsurance.tcqianshou.R
import net.rentalor.basedialogfragment.BaseDialogFragment
import net.rentalor.basedialogfragment.DialogParam
import net.rentalor.basedialogfragment.showStandardDialog
import net.rentalor.basedialogfragment.showStandardSimpleDialog

class MusicScanDialog : BaseDialogFragment<DialogParam>() {

    override fun getGravity(): Int = Gravity.CENTER

    override fun getLayoutRes(): Int {
        return R.layout.music_scan_loading
    }

    /**
     * Dim amount runs from 0 (no dimming) to 1 (fully opaque), so 0.3 darkens the screen behind
     * only slightly.
     */
    override fun getDimAmount(): Float {
        return 0.3f
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.scan_close)
            .setOnClickListener { dismissDialog() }

        requireView().findViewById<TextView>(R.id.music_scan_cancel)
            .setOnClickListener { dismissDialog() }

        startRotateAnimation()
    }

    /**
     * Fixed width comes from a dimension resource converted to pixels, while the height wraps the
     * content.
     */
    override fun getWidth(): Int {
        return dimenToPx(R.dimen.px312dp)
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    companion object {
        fun show(activity: FragmentActivity) {
            showStandardDialog(
                activity,
                activity.supportFragmentManager,
                MusicScanDialog::class.java,
                "MusicScanDialog",
                null
            )
        }

        /** Closes the dialog that show opened, if it is showing. */
        fun dismiss(activity: FragmentActivity) {
            (activity.supportFragmentManager.findFragmentByTag("MusicScanDialog") as? MusicScanDialog)?.dismissAllowingStateLoss()
        }

        fun showSimple(activity: FragmentActivity) {
            showStandardSimpleDialog(
                activity.supportFragmentManager,
                "MusicScanDialog"
            )
        }
    }

    private fun startRotateAnimation() {
        val imageView = requireView().findViewById<ImageView>(R.id.scan_animation)
        // Sweeping rotation from 0 to 360 over 3000 ms gives one full turn every three seconds, or
        // 120 degrees per second; RESTART jumps back to 0, which looks the same as 360, so the
        // loop shows no jump.
        val animation = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360f)
        animation.duration = 3000L
        animation.repeatMode = ValueAnimator.RESTART
        animation.repeatCount = ValueAnimator.INFINITE
        animation.start()
    }
}
