/*
 * Provides a chat overlay that inflates the chat game layout and holds a game button, a
 * collapsible list of game records and an SVGA animation view. The init block runs initView, which
 * places the button, wires the record title toggle and attaches a fresh GameRecordsAdapter to the
 * RecyclerView. updateData then feeds that adapter and scrolls to the newest record, and
 * updateByLinkStatus shows or hides the button and records as the link changes. playGameSvga plays
 * one game animation at a time, tracked by isGameAnimating, and then shows a result image that
 * hides after two seconds.
 */
package com.duowan.voice.commoncomponent.game.view

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import axis.ServiceHub
import app.log.LogFacade
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.LinkStatus
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.SvgaUtil
import com.dorvarex.girgir.game.GameType
import com.dorvarex.girgir.game.IGameService
import kotlinx.android.synthetic.main.layout_chat_game.view.*
import tv.athena.util.common.SizeUtils

/**
 * isVideo only changes the game button's bottom margin: 110dp in video mode, 164dp otherwise.
 */
class GameView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    private val isVideo: Boolean = false
) : FrameLayout(context, attrs, defStyleAttr) {

    private val TAG = "GameView"
    /**
     * Set when an animation starts and cleared only when the play callback reports result 2, so a
     * new call stops a still-running animation first.
     */
    private var isGameAnimating = false
    private var gameRecordsAdapter: GameRecordsAdapter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_chat_game, this)
        initView()
    }

    fun initView() {
        // The cast assumes iv_game sits in a RelativeLayout; any other parent throws
        // ClassCastException.
        iv_game?.layoutParams.apply {
            (this as RelativeLayout.LayoutParams).bottomMargin = SizeUtils.dp2px(if (isVideo) 110 else 164)
        }

        // toggles the record list and the title text
        tv_game_record_title.setOnClickListener {
            // The list's current visibility decides the new state, and the title text is switched
            // to match it.
            if (rv_game_records?.visibility == View.GONE) {
                rv_game_records?.visibility = View.VISIBLE
                tv_game_record_title?.text = AppContextHolder.getString(R.string.close_record_container)
            } else {
                rv_game_records?.visibility = View.GONE
                tv_game_record_title?.text = AppContextHolder.getString(R.string.open_record_conainer)
            }
        }

        // The adapter is kept in a field so updateData can feed it later.
        gameRecordsAdapter = GameRecordsAdapter()
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rv_game_records?.apply {
            layoutManager = linearLayoutManager
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    itemPosition: Int,
                    parent: RecyclerView
                ) {
                    // Adds 5dp of space below every record item.
                    outRect.bottom = ScreenUtils.dip2px(5)
                }

            })
            adapter = gameRecordsAdapter
        }
    }

    fun updateData(gameRecords: List<GameRecordsAdapter.GameRecord>) {
        gameRecordsAdapter?.setNewData(gameRecords)
        // An empty list hides the whole record block, title included.
        ll_game_record.visibility = if (gameRecords.isEmpty()) View.GONE else View.VISIBLE

        scrollToLatestRecord()
    }

    /**
     * Scrolls in two passes: first with offset 0 so the last item gets laid out, then again after
     * layout with offset equal to list height minus item height, so that item's bottom meets the
     * list's bottom. For example, a 300px list and a 60px item give an offset of 240.
     */
    fun scrollToLatestRecord() {
        val lm = rv_game_records.layoutManager as LinearLayoutManager?
        val position = rv_game_records.adapter!!.itemCount - 1
        lm!!.scrollToPositionWithOffset(position, 0)
        // Posting waits for layout, since findViewByPosition returns null for an item not yet laid
        // out.
        rv_game_records.post {
            val itemView = lm?.findViewByPosition(position)
            if (itemView != null) {
                val offset = rv_game_records.measuredHeight - itemView.measuredHeight // 最后一条显示底部
                lm?.scrollToPositionWithOffset(position, offset)
            }
        }
    }


    fun updateByLinkStatus(linkStatus: LinkStatus) {
        when (linkStatus) {
            LinkStatus.LIVING -> {
                iv_game.visibility = View.VISIBLE
            }
            // END also hides the record block, which LIVING does not re-show; only updateData
            // does.
            LinkStatus.END -> {
                iv_game.visibility = View.GONE
                ll_game_record.visibility = View.GONE
            }
            else -> {}
        }
    }

    fun playGameSvga(gameType: GameType, gameResult: String) {
        if (isGameAnimating) {
            svga_game.stopAnimation(true)
        }
        svga_game.callback = null
        svga_game.visibility = View.VISIBLE
        svga_game.loops = 1

        // Falls back to an empty animation name when the game service is absent.
        val animationSvga = ServiceHub.AxisServices.getService(IGameService::class.java)
            ?.findGameAnimationSvgaName(gameType) ?: ""

        isGameAnimating = true

        SvgaUtil.playSvga(svga_game, animationSvga) { result ->
            LogFacade.info(TAG, "play finished. result = $result, handleGameStart = $isGameAnimating.")
            // The casts assume the context is an Activity; the check keeps the callback from
            // touching views once that Activity is finishing or destroyed.
            if (context != null && !(context as Activity).isFinishing && !(context as Activity).isDestroyed) {
                // Only result 2 swaps in the result image and clears isGameAnimating; any other
                // result leaves the flag set.
                if (result == 2) {
                    svga_game.setImageResource(
                        ServiceHub.AxisServices.getService(IGameService::class.java)
                            ?.resultResource(gameType, gameResult) ?: 0
                    )
                    svga_game.stopAnimation(true)
                    // The result image stays for two seconds before the view is hidden.
                    svga_game.postDelayed({
                        svga_game?.visibility = View.GONE
                    }, 2000)
                    isGameAnimating = false
                }
            } else {
                LogFacade.info(TAG, "handleGameStart playSvga isAdded false")
            }
        }
    }


    fun getGameRecordsAdapter(): GameRecordsAdapter? {
        return gameRecordsAdapter
    }

    fun setGameRecordsAdapter(gameRecordsAdapter: GameRecordsAdapter?) {
        this.gameRecordsAdapter = gameRecordsAdapter
    }

    /**
     * Replaces any earlier click listener on the game button.
     */
    fun setOnGameClick(callback: () -> Unit) {
        iv_game.setOnClickListener {
            callback.invoke()
        }
    }

}
