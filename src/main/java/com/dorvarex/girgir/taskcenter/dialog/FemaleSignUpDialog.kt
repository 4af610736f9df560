/*
 * Shows the gift for the female sign-up task, reading the gift count, icon and on/off switch from
 * the task config after the view is created. If the config is missing, the switch is off, or the
 * count or icon is empty, the dialog dismisses itself at once; otherwise it fills in the count
 * text and loads the icon. Views are looked up through a per-instance cache that is cleared in
 * onDestroyView.
 */
package com.dorvarex.girgir.taskcenter.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.crash.CrashGuard
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.RtlUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.taskcenter.api.bean.TaskRoot
import com.jxinsurance.tcqianshou.R
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

/**
 * 描述:女用户签到支持界面
 */
class FemaleSignUpDialog : BaseDialog() {
    private var viewCache: HashMap<Int, View>? = null
    /**
     * These defaults mean the dialog dismisses itself unless the config supplies a non-zero count,
     * a non-empty icon and a true switch.
     */
    private var taskSwitch = false
    private var goldNumber = 0
    private var goldIcon = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // dialog theme style resource
        setStyle(STYLE_NORMAL, 2131755751)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pc_no_prize_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // The event is sent before the config check, so it also fires when the dialog then
        // dismisses itself.
        Axis.getService(IHiido::class.java)?.sendEvent("21501", "0001")
        (findViewCached(R.id.tv_getmore) as TextView).setOnClickListener {
            dismissAllowingStateLoss()
        }
        (findViewCached(R.id.root_female_sign_up_prize) as ConstraintLayout).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Errors while reading the config are printed and leave the defaults in place, which then
        // trigger the dismissal below.
        CrashGuard.safeRun({
            val root = AppConfigV2.getConfig(AppConfigKey.TASK_CONFIG, TaskRoot::class.java)
            if (root != null) {
                goldNumber = root.femaleSignUpTask.femaleSignUpGiftNumber
                goldIcon = root.femaleSignUpTask.femaleSignUpGift
                taskSwitch = root.femaleSignUpTask.femaleSignUpTaskSwitch
            }
        }, { it.printStackTrace() })
        if (goldNumber == 0 || goldIcon.isEmpty() || !taskSwitch) {
            Logger.log("FemaleSignUpDialog", "goldNumber == 0|| goldIcon.isEmpty()|| !switch")
            this@FemaleSignUpDialog.dismissAllowingStateLoss()
            return
        }
        (findViewCached(R.id.tv_gold_number) as TextView).text = if (RtlUtils.isRtl()) "${goldNumber}x" else "x$goldNumber"
        GlideUtils.loadImage(findViewCached(R.id.iv_female_sign_up_prize) as ImageView, goldIcon)
    }

    override fun getTagName(): String {
        return TAG
    }

    companion object {
        private const val TAG = "FemaleSignUpDialog"
        fun newInstance(): FemaleSignUpDialog {
            return FemaleSignUpDialog()
        }
    }


    /**
     * Returns the cached view for id. On a miss it looks the view up in the current view and
     * caches it only if found. It returns null when the fragment has no view or the id is absent,
     * so callers casting the result directly need the view to exist.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        return viewCache!![id] ?: view?.findViewById<View?>(id).also { if (it != null) viewCache!![id] = it }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Clearing the cache here keeps a recreated view from being served views from the destroyed
     * one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
