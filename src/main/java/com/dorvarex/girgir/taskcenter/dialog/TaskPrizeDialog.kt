/*
 * Shows a full-screen floating prize dialog filled from a Builder holding the description, icon,
 * count, button text and jump link. Builder.build() goes through the companion's private
 * buildDialog, which stores the Builder in prizeInfo; onViewCreated then binds those values into
 * the inflated layout. Binding ends by starting a Timer that dismisses the dialog after duration
 * milliseconds, taken from the task config, and onDestroy cancels that Timer. Tapping the root
 * area or the jump button also dismisses it.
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
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.schemalaunch.IUriService
import com.jxinsurance.tcqianshou.R
import org.json.JSONObject
import tv.athena.core.axis.Axis
import java.util.Timer
import java.util.TimerTask

/**
 * 领取奖品弹窗
 */
class TaskPrizeDialog : BaseDialog() {

    /**
     * Set only by buildDialog. It stays null for an instance not made through Builder.build(), and
     * then bindPrize skips all content binding and sets up only the root click and the auto-close.
     */
    private var prizeInfo: Builder? = null
    /**
     * Auto-close delay in milliseconds; it is replaced by the config value when a config is
     * present.
     */
    private var duration: Long = 5000
    private var timer: Timer? = null
    private var closeTask: TimerTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Dialog_Fullscreen_Floating)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_task_prize, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindPrize()
    }

    private fun bindPrize() {
        requireView().findViewById<ConstraintLayout>(R.id.root_task_prize).setOnClickListener {
            dismissAllowingStateLoss()
        }
        prizeInfo?.let { info ->
            requireView().findViewById<TextView>(R.id.tv_task_des).text = info.getDes()
            GlideUtils.loadImage(requireView().findViewById<ImageView>(R.id.iv_prize_icon), info.getPrizeIcon())
            // The count is shown with an x prefix, so number 3 gives "x3".
            requireView().findViewById<TextView>(R.id.tv_prize_number).text = "x${info.getNumber()}"
            val buttonToast = info.getButtonToast()
            // With an empty buttonToast, tv_jump is left as the layout defines it and gets no
            // click listener. Otherwise a tap opens jumpUrl through IUriService, sends a Hiido
            // event and closes the dialog.
            if (buttonToast.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_jump).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_jump).text = info.getButtonToast()
                requireView().findViewById<TextView>(R.id.tv_jump).setOnClickListener {
                    Axis.getService(IUriService::class.java)?.handlerUri(info.getJumpUrl())
                    Axis.getService(IHiido::class.java)?.sendEvent("20205", "0003", "2")
                    dismissAllowingStateLoss()
                }
            }
        }

        // Runs after content binding, so every path through bindPrize, including a null prizeInfo,
        // starts the auto-close timer.
        scheduleAutoClose()
    }

    private fun scheduleAutoClose() {
        CrashGuard.safeRun({
            val config = AppConfigV2.getConfig(AppConfigKey.TASK_CONFIG)
            // With an empty config, duration keeps its current value. With a config the key
            // decides: {"taskDialogDuration":3000} gives 3000 ms, and a config without the key
            // gives 5000 ms. Malformed JSON makes JSONObject throw before the Timer is created.
            if (config.isNotEmpty()) {
                duration = JSONObject(config).optLong("taskDialogDuration", 5000)
            }

            timer = Timer()
            closeTask = object : TimerTask() {
                override fun run() {
                    dismissAllowingStateLoss()
                }
            }
            timer?.schedule(closeTask, duration)
        }) {
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the Timer discards its pending close task and ends the Timer's thread.
        timer?.cancel()
        closeTask?.cancel()
    }

    override fun getTagName(): String {
        return "TaskPrizeDialog"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // ------------------------ Factory class. ------------------------
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    companion object Factory {
        private fun buildDialog(builder: Builder): TaskPrizeDialog {
            return TaskPrizeDialog().apply {
                prizeInfo = builder
            }
        }
    }

    /**
     * Mutable holder of the prize fields; each setter returns the same Builder for chaining. Unset
     * fields stay 0 or empty, and an empty buttonToast means the jump button gets no wiring.
     */
    class Builder {
        private var number: Int = 0
        private var des: String = ""
        private var prizeIcon: String = ""
        private var buttonToast: String = ""
        private var jumpUrl: String = ""

        fun getDes(): String {
            return des
        }

        fun getNumber(): Int {
            return number
        }

        fun getPrizeIcon(): String {
            return prizeIcon
        }

        fun getButtonToast(): String {
            return buttonToast
        }

        fun getJumpUrl(): String {
            return jumpUrl
        }

        fun setDes(des: String): Builder {
            this.des = des
            return this
        }

        fun setNumber(number: Int): Builder {
            this.number = number
            return this
        }

        fun setPrizeIcon(prizeIcon: String): Builder {
            this.prizeIcon = prizeIcon
            return this
        }

        fun setButtonToast(buttonToast: String): Builder {
            this.buttonToast = buttonToast
            return this
        }

        fun setJumpUrl(jumpUrl: String): Builder {
            this.jumpUrl = jumpUrl
            return this
        }

        fun build(): TaskPrizeDialog {
            return buildDialog(this)
        }
    }
}
