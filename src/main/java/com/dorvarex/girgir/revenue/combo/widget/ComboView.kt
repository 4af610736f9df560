/*
 * Runs a five-second count on a single CountDownTimer field, and each start replaces the timer
 * that ran before. A tap first calls the listener and then restarts the count, so a send and a
 * fresh count come as a pair. When the count runs out, only onCountDownFinished is called.
 * Detaching the view cancels the timer, so no callback fires after the view has left the window.
 */
package com.dorvarex.girgir.revenue.combo.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * The combo button: a round button that counts down [COUNT_DOWN_MILLIS]; each tap sends the gift
 * again and starts the count anew; when the count runs out the listener hears it.
 */
class ComboView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    interface OnclickListener {
        fun onClick()
        fun onCountDownFinished()
    }

    private var listener: OnclickListener? = null
    private var timer: CountDownTimer? = null

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor("#FF6959"))
        }
        // The listener hears the tap before the count restarts, and the count restarts even when
        // no listener is set.
        setOnClickListener {
            listener?.onClick()
            startCount()
        }
    }

    fun setListener(listener: OnclickListener?) {
        this.listener = listener
    }

    fun startCount() {
        // The old timer is cancelled first, so its onFinish cannot end a count that a tap has just
        // restarted.
        timer?.cancel()
        timer = object : CountDownTimer(COUNT_DOWN_MILLIS, 100L) {
            override fun onTick(millisUntilFinished: Long) {
                // Seconds round up. For example, 4,050 ms left gives (4050+999)/1000 = 5, and
                // 4,000 ms left gives 4.
                text = "Combo\n${(millisUntilFinished + 999) / 1000}"
            }

            override fun onFinish() {
                listener?.onCountDownFinished()
            }
        }.start()
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val COUNT_DOWN_MILLIS = 5000L
    }
}
