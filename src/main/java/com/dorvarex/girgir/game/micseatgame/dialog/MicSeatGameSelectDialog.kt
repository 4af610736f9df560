/*
 * Lets the user pick one of two seat games, the hat game or the boom game, shows each game's rules
 * as it is picked and passes the choice to an OperateListener. On creation it reads the game
 * config, fills one list item per configured game and clicks the boom item so that it starts
 * selected. Item clicks update selectedType and the tips text. Confirm passes the type to the
 * listener and cancel closes the dialog; both report the action and the type as a statistics
 * event. The listener is dropped when the view is destroyed, so it has to be set again for a new
 * view.
 */
package com.dorvarex.girgir.game.micseatgame.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.game.beans.MicSeatGameConfig
import com.dorvarex.girgir.hiido.api.IHiido
import com.jxinsurance.tcqianshou.R
import com.yy.hiidostatis.defs.obj.Property
import app.axis.AxisCenter

class MicSeatGameSelectDialog : BaseDialog(), View.OnClickListener {

    companion object {
        /**
         * Receives the chosen type: 0 for hat, 1 for boom.
         */
        interface OperateListener {
            fun onStartGame(gameType: Int)
        }
    }

    override fun getTagName() = "HatGameIntroDialog"
    private var rootView: View? = null
    private var selectedView: View? = null
    private var operateListener: OperateListener? = null
    private var config: MicSeatGameConfig? = null
    private var cache: HashMap<Any, Any>? = null

    private var selectedType: Int? = null //0-帽子；1-炸弹

    /**
     * Moves the selected state from the old view to the new one. Clicking the item that is already
     * selected keeps it selected instead of toggling it off.
     */
    private fun selectItem(curView: View?) {
        if (curView != selectedView) {
            selectedView?.setSelected(false)
            curView?.setSelected(true)
        }
        selectedView = curView
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.hat_game_item -> {
                selectItem(v!!)
                selectedType = 0
                showGameTips(config?.hatGame)
            }
            R.id.boom_game_item -> {
                selectItem(v!!)
                selectedType = 1
                showGameTips(config?.boomGame)
            }
            R.id.mic_seat_game_list_cancel_btn -> {
                dismiss()
                reportSelection(2)
            }
            R.id.mic_seat_game_list_ensure_btn -> {
                // With no item selected, the hat type 0 is sent. Unlike cancel, this branch does
                // not dismiss the dialog.
                operateListener?.onStartGame(selectedType ?: 0)
                reportSelection(1)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 2131755749)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(2131427972, container, false)
        initViews()
        return rootView
    }

    private fun initViews() {
        config = AppConfigV2.getConfig<MicSeatGameConfig>(AppConfigKey.MIC_SEAT_GAME_CONFIG, MicSeatGameConfig::class.java)
        rootView?.run {
            findViewById<TextView>(R.id.mic_seat_game_list_cancel_btn)?.setOnClickListener(this@MicSeatGameSelectDialog)
            findViewById<TextView>(R.id.mic_seat_game_list_ensure_btn)?.setOnClickListener(this@MicSeatGameSelectDialog)
        }
        bindGameItems(config)
    }

    private fun bindGameItems(config: MicSeatGameConfig?) {
        // Only games present in the config get an icon, a name and a click listener. The item of
        // an absent game keeps its layout defaults and ignores taps.
        config?.boomGame?.let {
            rootView?.findViewById<View>(R.id.boom_game_item)?.findViewById<ImageView>(R.id.mic_seat_game_icon)?.setImageResource(2131165696)
            rootView?.findViewById<View>(R.id.boom_game_item)?.findViewById<TextView>(R.id.mic_seat_game_name)?.setText(it.name)
            rootView?.findViewById<View>(R.id.boom_game_item)?.setOnClickListener(this)
        }
        config?.hatGame?.let {
            rootView?.findViewById<View>(R.id.hat_game_item)?.findViewById<ImageView>(R.id.mic_seat_game_icon)?.setImageResource(2131165770)
            rootView?.findViewById<View>(R.id.hat_game_item)?.findViewById<TextView>(R.id.mic_seat_game_name)?.setText(it.name)
            rootView?.findViewById<View>(R.id.hat_game_item)?.setOnClickListener(this)
        }
        // Selects the boom game by default through onClick. If boomGame is missing, the item has
        // no listener, so selectedType stays null and confirm then starts type 0.
        rootView?.findViewById<View>(R.id.boom_game_item)?.performClick()
    }

    /**
     * A null item leaves the previous tips in place.
     */
    private fun showGameTips(item: MicSeatGameConfig.GameItem?) {
        item?.let {
            rootView?.findViewById<TextView>(R.id.mic_seat_game_list_tips_content)?.setText(it.introduction)
            rootView?.findViewById<TextView>(R.id.mic_seat_game_list_tips_title)?.setText(getString(2131691300, it.name))
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(DensityUtil.dp2px(300), ViewGroup.LayoutParams.WRAP_CONTENT) //dialog宽度
        }
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the listener with the view, so confirm does nothing until setOperateListener is
        // called again.
        operateListener = null
        clearCache()
    }

    fun setOperateListener(operateListener: OperateListener) {
        this.operateListener = operateListener
    }

    fun clearCache() {
        cache?.clear()
    }

    /**
     * Sends the same event ids as the intro dialog's confirm mode, but as a property set: key1
     * holds the operation and key2 the game, which is 1 for boom and 2 otherwise. For example,
     * confirming the hat game sends key1 "1" and key2 "2".
     */
    private fun reportSelection(operate: Int) {
        val content = Property()
        // The type comes from selectedType. No selection reports "2".
        val isBoom = selectedType == 1
        content.putString("key1", operate.toString()) // 1-确定，2-取消
        content.putString("key2", if (isBoom) "1" else "2")
        AxisCenter.getService(IHiido::class.java)?.sendEvent("20705", "0002", content)

    }
}
