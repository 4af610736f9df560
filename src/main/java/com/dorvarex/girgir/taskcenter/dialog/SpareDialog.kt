/*
 * Shows a task prize popup with a description, prize icon, count and an optional jump button, and
 * closes itself after a delay. Builder collects these values, and build passes the builder to the
 * private constructor, whose values onCreate copies into the views. Each onStart schedules a
 * dismissal timer, with its length taken from the task config, and onStop cancels it, so the
 * countdown restarts each time the dialog is shown.
 */
package com.dorvarex.girgir.taskcenter.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.crash.CrashGuard
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.schemalaunch.IUriService
import com.jxinsurance.tcqianshou.R
import kotlinx.android.synthetic.main.dialog_task_pop.*
import org.json.JSONObject
import tv.athena.core.axis.Axis
import java.util.Timer
import java.util.TimerTask

class SpareDialog : Dialog {
    var builder: Builder? = null
    /**
     * Auto-dismiss delay in milliseconds; 5000 unless the task config's taskDialogDuration changes
     * it.
     */
    private var duration = 5000L
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    private constructor(context: Context, themeResId: Int = R.style.TransparentFragmentActivity, builder: Builder) : super(context, themeResId) {
        this.builder = builder
    }

   override fun onCreate( savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_task_pop)
        setupViews()
    }

    override fun onStart() {
        super.onStart()
        startAutoDismiss()
    }

    override fun onStop() {
        super.onStop()
        // Cancelling stops a pending dismissal from firing after the dialog has stopped. The
        // fields are cleared so that the next onStart creates a new Timer, because a cancelled
        // java.util.Timer cannot schedule again.
        timer?.cancel()
        timer = null
        timerTask = null
    }

    private fun setupViews() {
        root_task_prize.setOnClickListener {
            this@SpareDialog.dismiss()
        }
        builder?.let { dialogBuilder ->
            tv_task_des.text = dialogBuilder.des
            GlideUtils.loadImage(iv_prize_icon, dialogBuilder.prizeIcon)
            tv_prize_number.text = "x${dialogBuilder.prizeNumber}"
            // The jump button is only made visible when buttonToast is non-empty. Tapping it opens
            // jumpUrl, sends an event and dismisses the dialog.
            if (dialogBuilder.buttonToast.isNotEmpty() == true) {
                tv_jump.visibility = View.VISIBLE
                tv_jump.text = dialogBuilder.buttonToast
                tv_jump.setOnClickListener {
                    Axis.getService(IUriService::class.java)?.handlerUri(dialogBuilder.jumpUrl)
                    Axis.getService(IHiido::class.java)?.sendEvent("20205", "0003", "2")
                    dismiss()
                }
            }
        }
    }

    private fun startAutoDismiss() {
        CrashGuard.safeRun({
            // An empty config string keeps the current duration, and a config without
            // taskDialogDuration gives 5000. A string that is not valid JSON throws, and the error
            // handler then dismisses the dialog at once.
            val duraString = AppConfigV2.getConfigString(AppConfigKey.TASK_CONFIG)
            if (duraString.isNotEmpty()) {
                duration = JSONObject(duraString).optLong("taskDialogDuration", 5000L)
            }
            timer = Timer()
            timerTask = object : TimerTask() {
                override fun run() {
                    this@SpareDialog.dismiss()
                }
            }
            timer?.schedule(timerTask, duration)
        }, {
            this@SpareDialog.dismiss()
        })
    }

    /**
     * Each method stores one value and returns this for chaining. The values can only be set
     * through these methods, and any value left unset stays empty or zero.
     */
    class Builder(private val context: Context) {
        var prizeIcon = ""
            private set
        var des = ""
            private set
        var prizeNumber = 0
            private set
        var buttonToast = ""
            private set
        var jumpUrl = ""
            private set


        fun des(des: String): Builder {
            this.des = des
            return this
        }

        fun prizeNumber(number: Int): Builder {
            this.prizeNumber = number
            return this
        }

        fun buttonToast(buttonToast: String): Builder {
            this.buttonToast = buttonToast
            return this
        }

        fun jumpUrl(jumpUrl: String): Builder {
            this.jumpUrl = jumpUrl
            return this
        }

        fun prizeIcon(prizeIcon: String): Builder {
            this.prizeIcon = prizeIcon
            return this
        }

        fun build(): SpareDialog {
            return SpareDialog(context, builder = this)
        }
    }
}
