/*
 * Shows the rules of one seat game, the hat game or the boom game, in a 300dp-wide dialog that
 * only its own buttons can close. newInstance fixes the button mode and setGameInfo picks the game
 * entry from the app config. onCreateView then builds the view and fills the title and text from
 * that choice, so both calls must come before the view is created. In confirm mode the dialog
 * shows confirm and cancel buttons, reports which one was pressed as a statistics event and tells
 * confirmListener on confirm. Otherwise it has a single close button and reports nothing.
 */
package com.dorvarex.girgir.game.micseatgame.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.girgir.proto.nano.FindYouHatGame
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.game.beans.MicSeatGameConfig
import com.dorvarex.girgir.hiido.api.IHiido
import com.jxinsurance.tcqianshou.R
import app.axis.AxisCenter
import app.log.LogFacade

/**
 * 游戏介绍（帽子、炸弹玩法介绍）
 */
class HatGameIntroDialog : BaseDialog(), View.OnClickListener {

    companion object {
        private const val logTag = "HatGameIntroDialog"
        /**
         * Sets the mode on the new instance before it is shown, because bindViews reads
         * confirmMode only once, when the view is inflated.
         */
        fun newInstance(confirm: Boolean): HatGameIntroDialog = HatGameIntroDialog().apply {
            setConfirmMode(confirm)
        }
    }

    override fun getTagName() = logTag

    /**
     * Stays null until setGameInfo finds a config entry. While it is null, the title and content
     * keep whatever the layout holds.
     */
    private var selectedGame: MicSeatGameConfig.GameItem? = null
    private var rootView: View? = null
    private var confirmMode = false // 是否显示确定/取消按钮
    /** Told when the user confirms the game in confirm mode. */
    var confirmListener: CommonDialog.Builder.OnConfirmListener? = null
    private var cache: HashMap<Any, Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(BaseDialog.STYLE_NO_TITLE, 2131755749)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(2131427423, container, false)
        bindViews(rootView!!)
        return rootView
    }

    private fun setConfirmMode(confirm: Boolean) {
        confirmMode = confirm
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(DensityUtil.dp2px(300), ViewGroup.LayoutParams.WRAP_CONTENT) //dialog宽度
        }
        // Neither the back press nor an outside tap closes the dialog, so it ends only through
        // onClick.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Must be called before the view is created, because bindViews reads selectedGame only at that
     * point. A gameType of 1 picks boomGame and any other value picks hatGame. A null info keeps
     * the earlier choice, and a missing config sets it to null.
     */
    fun setGameInfo(info: FindYouHatGame.HatGameInfo?) {
        if (info == null) {
            LogFacade.info(logTag, "ignore empty hatgame info.")
            return
        }
        val gameConfig = AppConfigV2.getConfig<MicSeatGameConfig>(AppConfigKey.MIC_SEAT_GAME_CONFIG, MicSeatGameConfig::class.java)
        selectedGame = gameConfig?.hatGame
        if (info.gameType == 1) {
            selectedGame = gameConfig?.boomGame
        }
    }

    private fun bindViews(parent: View) {
        // In confirm mode the single close button is hidden and the confirm and cancel pair is
        // shown; otherwise it is the reverse. Only the visible buttons get this dialog as their
        // click listener.
        if (confirmMode) {
            parent.findViewById<TextView>(R.id.room_member_ensure_btn).visibility = View.GONE
            parent.findViewById<TextView>(R.id.hat_game_intro_ensure_btn).visibility = View.VISIBLE
            parent.findViewById<TextView>(R.id.hat_game_intro_cancel_btn).visibility = View.VISIBLE
            parent.findViewById<TextView>(R.id.hat_game_intro_ensure_btn).run {
                setOnClickListener(this@HatGameIntroDialog)
            }
            parent.findViewById<TextView>(R.id.hat_game_intro_cancel_btn).run {
                setOnClickListener(this@HatGameIntroDialog)
            }
        } else {
            parent.findViewById<TextView>(R.id.room_member_ensure_btn).visibility = View.VISIBLE
            parent.findViewById<TextView>(R.id.hat_game_intro_ensure_btn).visibility = View.GONE
            parent.findViewById<TextView>(R.id.hat_game_intro_cancel_btn).visibility = View.GONE
            parent.findViewById<TextView>(R.id.room_member_ensure_btn).setOnClickListener(this)
        }
        selectedGame?.run {
            // The game's name is formatted into a resource string to build the title.
            rootView?.findViewById<TextView>(R.id.hat_game_tips_title)?.text = String.format(ResourceUtil.getString(2131691300), name)
            rootView?.findViewById<TextView>(R.id.hat_game_tips_content)?.text = introduction
        }
        parent.findViewById<TextView>(R.id.hat_game_tips_content).run {
            this.setLinkTextColor(Color.parseColor("#666666"))
            this.movementMethod = ScrollingMovementMethod()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.hat_game_intro_ensure_btn -> {
                // Reports value 1 for confirm, and only in confirm mode.
                if (confirmMode) AxisCenter.getService(IHiido::class.java)?.sendEvent("20705", "0002", "1")
                confirmListener?.onConfirm()
                dismiss()
            }
            // The close button is visible only outside confirm mode, so pressing it never sends
            // the event, while cancel sends value 2.
            R.id.room_member_ensure_btn,
            R.id.hat_game_intro_cancel_btn -> {
                if (confirmMode) AxisCenter.getService(IHiido::class.java)?.sendEvent("20705", "0002", "2")
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    fun clearCache() {
        cache?.clear()
    }
}
