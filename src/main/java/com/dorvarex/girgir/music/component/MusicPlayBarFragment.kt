/*
 * Shows a music play bar with the current song's name, play and pause, play mode, next track, a
 * volume slider and a read-only progress bar with a thumb image. onViewCreated gets the view model
 * first, then wires each control; the setup methods reach widgets through `view`, so they only
 * work once the layout exists. LiveData from the view model drives updateSong, which switches
 * between a dimmed, touch-blocking empty state and the song's name, play-state icon and album
 * rotation. The current play mode and play state live as view tags on their buttons, and click
 * handlers read those tags to decide what to do next.
 */
package com.dorvarex.girgir.music.component

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.FloatRange
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.duowan.makefriends.music.data.MusicPlayMod
import com.duowan.makefriends.music.viewmodel.MusicPlayBarViewModel
import com.dorvarex.girgir.blinddate.music.data.MusicPlayState
import com.dorvarex.girgir.blinddate.music.data.MusicSong
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.viewmodel.ViewModelHelper
import com.dorvarex.girgir.music.api.IMusicPlayApi
import com.dorvarex.girgir.music.util.MusicUtil
import com.jxinsurance.tcqianshou.R
import net.slog.SLogger
import net.slog.SLoggerFactory
import tv.athena.core.axis.Axis
import tv.athena.util.Preferences

class MusicPlayBarFragment : Fragment() {

    /**
     * Nullable because it is set only in onViewCreated; every use goes through a safe call, so
     * calls made before that do nothing.
     */
    private var viewModel: MusicPlayBarViewModel? = null
    private val logger: SLogger = SLoggerFactory.getLogger("MusicPlayBarFragment")

    /**
     * Loaded on the first PLAYING update and then reused for each later start and cancel.
     */
    private var albumAnimation: Animation? = null

    private val thumbOffset = BooleanUtil.toPixels(R.dimen.px8dp)
    /**
     * Width in pixels that a 0..1 fraction is scaled by to place the progress thumb.
     */
    private val trackWidth = MusicUtil.getTrackWidth()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.musicchat_play_bar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before the setup calls below, which read viewModel; setupVolume reads
        // volumePercent from it at once.
        viewModel = ViewModelHelper.getViewModel(this, MusicPlayBarViewModel::class.java)
        view.findViewById<ImageView>(R.id.iv_music_play_state)?.setOnClickListener { onPlayStateClick(it) }
        setupVolume()
        setupObservers()
        setupPlayModButton()
        view.findViewById<ImageView>(R.id.iv_music_play_next)?.setOnClickListener {
            // Looked up on each click; if no service is found, the click does nothing.
            val playApi = Axis.getService(IMusicPlayApi::class.java)
            playApi?.playNext()
        }
    }

    private fun setupPlayModButton() {
        // Falls back to CIRCLE's value when no mode was saved. updatePlayMod also calls
        // setPlayMode, so the view model gets the stored mode at startup.
        val mod = Preferences.instance.get().getInt("music_play_mod", MusicPlayMod.CIRCLE.value)
        updatePlayMod(MusicPlayMod.fromValue(mod))
        view?.findViewById<ImageView>(R.id.iv_music_play_mod)?.setOnClickListener {
            // The tag written by updatePlayMod is the only record of the shown mode; if viewModel
            // is null the mode drops back to CIRCLE.
            val nowMod = it.getTag(R.id.bar_play_mod) as? MusicPlayMod
            val newMod = viewModel?.nextPlayMode(nowMod) ?: MusicPlayMod.CIRCLE
            updatePlayMod(newMod)
        }
    }

    private fun updatePlayMod(newMod: MusicPlayMod) {
        val res = when (newMod) {
            MusicPlayMod.CIRCLE -> R.drawable.im_music_play_circle_play
            MusicPlayMod.SINGLE -> R.drawable.im_music_play_single_play
            MusicPlayMod.RANDOM -> R.drawable.im_music_play_random_play
        }
        view?.findViewById<ImageView>(R.id.iv_music_play_mod)?.setImageResource(res)
        view?.findViewById<ImageView>(R.id.iv_music_play_mod)?.setTag(R.id.bar_play_mod, newMod)
        viewModel?.setPlayMode(newMod)
    }

    private fun onPlayStateClick(view: View) {
        // The tag is written by updatePlayState; before any song arrives it is absent, so a tap
        // counts as FINISH and calls restartMusic.
        val playState = view.getTag(R.id.bar_play_btn_state) as? MusicPlayState ?: MusicPlayState.FINISH
        when (playState) {
            MusicPlayState.PLAYING -> viewModel?.pause()
            MusicPlayState.PAUSE -> viewModel?.resume()
            MusicPlayState.FINISH -> viewModel?.restartMusic()
            MusicPlayState.DOWNLOADING -> ToastUtil.show(ResourceUtil.getString(R.string.music_downloading))
        }
    }

    private fun setupObservers() {
        // Disabled so the user cannot drag it; its position is set only by updateProgress.
        view?.findViewById<AppCompatSeekBar>(R.id.seek_bar_song_play)?.isEnabled = false
        viewModel?.playingSongLiveData?.observe(this, Observer { updateSong(it) })
        // Null values are skipped, so the bar keeps its last position.
        viewModel?.volumeLiveData?.observe(this, Observer { it?.let { updateProgress(it) }})
    }

    private fun updateProgress(@FloatRange(from = 0.0, to = 1.0) volume: Float) {
        view?.findViewById<AppCompatSeekBar>(R.id.seek_bar_song_play)?.progress = (volume * 100).toInt()
        // With volume 0.5 the progress becomes 50 and the thumb's x becomes trackWidth * 0.5 -
        // thumbOffset.
        view?.findViewById<ImageView>(R.id.iv_song_progress_thumb)?.x = trackWidth.times(volume) - thumbOffset
    }

    private fun setupVolume() {
        val volume = viewModel?.volumePercent ?: 0
        // The listener is attached only after this, so setting the starting value does not write
        // it back to the view model.
        view?.findViewById<AppCompatSeekBar>(R.id.seek_bar_music_volume)?.progress = volume
        view?.findViewById<ImageView>(R.id.iv_music_volume_icon)?.setImageResource(if (volume <= 0) R.drawable.im_music_volume_off else R.drawable.im_music_volume)
        view?.findViewById<AppCompatSeekBar>(R.id.seek_bar_music_volume)?.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // fromUser is not checked, so changes made in code are also written to volumePercent
            // and update the icon.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                viewModel?.volumePercent = progress
                view?.findViewById<ImageView>(R.id.iv_music_volume_icon)?.setImageResource(if (progress <= 0) R.drawable.im_music_volume_off else R.drawable.im_music_volume)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    private fun updateSong(song: MusicSong?) {
        logger.info("[setPlayingSong] song: $song")
        // A null song shows the empty state instead of a name.
        if (song == null) {
            showNoSong()
        } else {
            hideNoSong()
            view?.findViewById<TextView>(R.id.tv_playing_song_name)?.text = song.name
            updatePlayState(song.playState)
            updateAlbumAnimation(song.playState)
        }
    }

    private fun updatePlayState(state: MusicPlayState) {
        // PLAYING shows the stop drawable; every other state shows the play drawable.
        val res = when(state) {
            MusicPlayState.PLAYING -> R.drawable.musicchat_play_state_stop
            else -> R.drawable.musicchat_play_state_play
        }
        view?.findViewById<ImageView>(R.id.iv_music_play_state)?.setImageResource(res)
        view?.findViewById<ImageView>(R.id.iv_music_play_state)?.setTag(R.id.bar_play_btn_state, state)
    }

    private fun updateAlbumAnimation(playState: MusicPlayState) {
        if (playState == MusicPlayState.PLAYING) {
            if (albumAnimation == null) {
                // With no activity attached nothing is loaded, and the load is tried again on the
                // next PLAYING update.
                albumAnimation = activity?.let { AnimationUtils.loadAnimation(it, R.anim.musicchat_play_rotate_anim) }
            }
            albumAnimation?.let {
                // Runs on every PLAYING update, so the rotation restarts each time one arrives.
                view?.findViewById<ImageView>(R.id.iv_music_play_album)?.startAnimation(it)
            }
        } else {
            stopAlbumAnimation()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showNoSong() {
        // Swallow all touches so the bar cannot be used while no song is loaded
        view?.findViewById<View>(R.id.v_touch_intercept)?.setOnTouchListener { _, _ -> true }
        view?.findViewById<View>(R.id.v_touch_intercept)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.tv_playing_song_name)?.text = ResourceUtil.getString(R.string.music_not_playing_song)
        stopAlbumAnimation()
        // Dims the whole bar while no song is loaded; hideNoSong sets it back to 1.
        view?.alpha = 0.2F
    }

    private fun hideNoSong() {
        // The touch listener stays attached, but a GONE view receives no touches, so the controls
        // work again.
        view?.findViewById<View>(R.id.v_touch_intercept)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.tv_playing_song_name)?.text = ""
        view?.alpha = 1F
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the rotation from the album image and cancels the cached animation.
        stopAlbumAnimation()
    }

    private fun stopAlbumAnimation() {
        view?.findViewById<ImageView>(R.id.iv_music_play_album)?.clearAnimation()
        albumAnimation?.cancel()
    }
}
