/*
 * Shows the stop icon while PLAYING, a downloading icon while DOWNLOADING and the play icon for
 * every other state, and over the downloading icon draws the progress as an arc. playState changes
 * only through changeState. Progress is kept across state changes but drawn only while
 * DOWNLOADING.
 */
package com.dorvarex.girgir.music.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.dorvarex.girgir.blinddate.music.data.MusicPlayState
import com.jxinsurance.tcqianshou.R

/** A song row's play button: an icon for each play state, and the download progress as an arc. */
class MusicPlayStateButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    var playState: MusicPlayState = MusicPlayState.FINISH
        private set

    private var progress = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.parseColor("#FF4081")
    }

    init {
        changeState(MusicPlayState.FINISH)
    }

    fun changeState(state: MusicPlayState) {
        playState = state
        setImageResource(
            when (state) {
                MusicPlayState.PLAYING -> R.drawable.musicchat_play_state_stop
                MusicPlayState.DOWNLOADING -> R.drawable.music_play_state_downloading
                else -> R.drawable.musicchat_play_state_play
            }
        )
        invalidate()
    }

    /** [progress] from 0 to 1. */
    fun showProgress(progress: Float) {
        this.progress = progress.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (playState == MusicPlayState.DOWNLOADING) {
            // The arc starts at the top (-90 degrees) and sweeps 360 × progress clockwise, so 0.25
            // draws a quarter circle; the 2 px inset is half the 4 px stroke and keeps the stroke
            // inside the view.
            canvas.drawArc(RectF(2f, 2f, width - 2f, height - 2f), -90f, 360f * progress, false, paint)
        }
    }
}
