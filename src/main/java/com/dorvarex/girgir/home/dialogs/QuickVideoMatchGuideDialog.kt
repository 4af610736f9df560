/*
 * Shows a dialog that names one recommended user and, on confirm, asks the home service to start a
 * video match, then closes. The caller should build it with create() and setUserInfo() before
 * showing it, because onViewCreated reads userInfo once to fill the title. Without user info, the
 * title stays blank. The dialog manager shows it through showByManager and learns it closed
 * through the listener given to setDismissListener.
 */
package com.dorvarex.girgir.home.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import axis.ServiceHub
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.home.api.IHomeService
import com.jxinsurance.tcqianshou.R

/**
 * Guide to quick video match for a male user: shows a recommended user and starts the match.
 * MainActivity queues one per recommended user.
 */
class QuickVideoMatchGuideDialog : BaseDialog(), IDialog {

    companion object {
        fun create() = QuickVideoMatchGuideDialog()
    }

    private var userInfo: GirgirUser.RecommendUserInfo? = null
    private var dismissListener: (() -> Unit)? = null

    fun setUserInfo(info: GirgirUser.RecommendUserInfo): QuickVideoMatchGuideDialog {
        userInfo = info
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_dialog_video_match_guide, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both the recommendation and its inner user may be null, and orEmpty then leaves the
        // title blank instead of showing "null".
        view.findViewById<TextView>(R.id.tv_guide_title).text = userInfo?.userInfo?.nickName.orEmpty()
        view.findViewById<TextView>(R.id.tv_guide_confirm).setOnClickListener {
            // If no home service is registered, the match call is skipped but the dialog still
            // closes on the next line.
            ServiceHub.getService(IHomeService::class.java)?.tryEnterVideoMatchNew(false)
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.iv_guide_close).setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun canReplace() = false

    override fun showByManager(activity: FragmentActivity): Boolean {
        // Returns true whatever show does, so the manager always counts the dialog as shown.
        show(activity)
        return true
    }

    override fun showByManager(fragment: Fragment) {
        show(fragment)
    }

    override fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    /**
     * Both buttons close through this override, so the listener runs on each of their closes,
     * after the dialog is dismissed; dismiss() is not overridden here.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        dismissListener?.invoke()
    }

    override fun getDialogName(): String = "QuickVideoMatchGuideDialog"
}
