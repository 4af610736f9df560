/*
 * Rotates through a list of strings in a ViewSwitcher, showing a new one every three seconds with
 * bottom-enter and top-exit animations. makeView inflates both children. setText fills the hidden
 * child and then swaps it in. Callers add strings with setResources, start the rotation with
 * updateText and end it with stopScroll. The timer thread posts each tick to the view's handler,
 * so the list and index are used on the UI thread.
 */
package com.dorvarex.girgir.commonresource.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.jxinsurance.tcqianshou.R
import tv.athena.klog.api.Logger
import java.util.Timer
import java.util.TimerTask

class TextSwitchView constructor(context: Context?, attrs: AttributeSet?) :
    ViewSwitcher(context, attrs),ViewSwitcher.ViewFactory {

    /**
     * Only ever appended to, so repeated setResources calls add strings rather than replacing
     * them.
     */
    private var resources = mutableListOf<String>()

    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    /**
     * Position of the next string to show; it wraps to 0.
     */
    private var index = 0

    companion object{
        const val TAG = "TextSwitchView"
    }



    init {
        // ViewSwitcher calls makeView twice during setFactory to create its two children.
        setFactory(this)
        setInAnimation(
            AnimationUtils.loadAnimation(
                context,
                R.anim.anim_enter_from_bottom
            )
        )
        setOutAnimation(
            AnimationUtils.loadAnimation(
                context,
                R.anim.anim_exit_to_top
            )
        )

    }

    override fun onAttachedToWindow() {
        Logger.i(TAG,"onAttachedToWindow")
        super.onAttachedToWindow()
    }

    fun setResources(list: List<String>?){
        Logger.i(TAG,"list = $list")
        // Null or empty input is ignored, and the existing strings stay.
        if (list.isNullOrEmpty())
            return
        resources.addAll(list)
    }


    fun updateText(){
        timer = Timer()
        timerTask = object : TimerTask(){
            override fun run() {
                // A detached view has no handler, so that tick is skipped.
                handler?.post {
                    if (resources.isEmpty()){
                        return@post
                    }
                    // With 3 strings the order is 0, 1, 2, then index 3 resets to 0.
                    if (index >= resources.size)
                        index = 0
                    val text = resources[index++]
                    setText(text)
                    Log.d(TAG, "update text : $text")
                }
            }
        }
        // A delay of 0 shows the first string at once, and 1000*3 repeats every 3000 ms.
        timer?.schedule(timerTask,0,1000*3)
    }

    fun stopScroll(){
        Log.d(TAG, "stop text")
        timer?.cancel()
        timerTask?.cancel()
    }

    private fun setText(text: String){
        // nextView is the hidden child, so its text is set before showNext animates it in.
        with(nextView){
            val textView = findViewById<TextView>(R.id.tv_switch_text)
            val iv = findViewById<ImageView>(R.id.iv_switch_icon)
            textView.text = text
            GlideUtils.load(iv, R.drawable.drawable_test_pk_host_name_icon)
            showNext()
        }
    }

    override fun makeView(): View {
       return LayoutInflater.from(context).inflate(R.layout.layout_text_switch_view,null)
    }

    override fun onDetachedFromWindow() {
        Logger.i(TAG,"onDetachedFromWindow")
        super.onDetachedFromWindow()
    }
}
