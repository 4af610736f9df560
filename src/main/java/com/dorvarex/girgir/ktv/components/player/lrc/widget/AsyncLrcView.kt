package com.dorvarex.girgir.ktv.components.player.lrc.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.dorvarex.girgir.ktv.components.player.lrc.LyricsReader

/** Shows the lyrics line of the play time it is given. */
class AsyncLrcView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var reader: LyricsReader? = null
    private var status = 0
    private var paused = false
    private var lastTime = 0L

    init {
        gravity = Gravity.CENTER
    }

    fun initLrcData() {
        reader = null
        lastTime = 0L
        text = ""
    }

    /** 1 while loading. */
    fun setLrcStatus(status: Int) {
        this.status = status
    }

    fun setLyricsReader(reader: LyricsReader?) {
        this.reader = reader
        status = 0
        play(lastTime)
    }

    fun getLyricsReader(): LyricsReader? = reader

    fun play(timeMs: Long) {
        lastTime = timeMs
        if (!paused) text = reader?.lineAt(timeMs) ?: ""
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
        play(lastTime)
    }

    fun setFontSize(size: Float) = setTextSize(TypedValue.COMPLEX_UNIT_PX, size)

    fun release() {
        initLrcData()
    }
}
