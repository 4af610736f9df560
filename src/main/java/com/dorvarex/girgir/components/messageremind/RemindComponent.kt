/*
 * Shows a hint bar with a message and a button in a room screen. It registers under the
 * IRemindComponent key when created and removes that entry when destroyed, and its view starts
 * hidden. Callers pass a RemindConfig through setConfig and then call showParentView. That makes
 * the view visible and copies the config's texts, colors, background and click handler into the
 * message and button views. hideParentView only hides it.
 */
package com.dorvarex.girgir.components.messageremind

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.dorvarex.girgir.components.AbsRoomComponent
import com.dorvarex.girgir.components.contracts.IRoomContextProxy
import com.dorvarex.girgir.framework.util.dp2px
import com.dorvarex.girgir.framework.widget.bindClick
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentHelper
import com.dorvarex.girgir.lifecyclecomponent.contracts.IComponentManager
import com.jxinsurance.tcqianshou.R

/**
 * 功能描述 (需要显示一些提示信息时使用)
 */
class RemindComponent(
    helper: IComponentHelper<IRoomContextProxy>,
    priority: Int = 0,
    isInitOnRegistry: Boolean = true,
    containerId: Int
) : AbsRoomComponent(helper, priority, isInitOnRegistry, containerId), IRemindComponent {

    /**
     * Read only behind the isInitialized check, so showing before setConfig leaves the layout's
     * own texts in place.
     */
    private lateinit var config: RemindConfig

    override fun attachToManager(manager: IComponentManager?) {
        manager?.addLoadedComponent(IRemindComponent::class.java, this)
    }

    override fun detachFromManager(manager: IComponentManager?) {
        manager?.removeUnloadedComponent(IRemindComponent::class.java)
    }

    override fun clearLifecycleRef(): String {
        return "RemindComponent"
    }

    override fun onContentReady() {
    }

    override fun onInitView() {
        // Styles the content group, which is the wrapper itself, and keeps it hidden until
        // showParentView.
        getContentViewGroup()?.setBackgroundResource(R.drawable.bg_component_button)
        getContentViewGroup()?.setPadding(0, 0, 5.dp2px(), 0)
        getContentViewGroup()?.visibility = View.GONE
        initView()
    }

    override fun release(): Int {
        return R.layout.component_remind
    }

    override fun setConfig(config: RemindConfig) {
        this.config = config
    }

    override fun showParentView() {
        getContentViewGroup()?.visibility = View.VISIBLE
        // Applying the config again here lets a config set after creation take effect; each call
        // also binds a fresh click handler.
        initView()
    }

    private fun initView() {
        if (this::config.isInitialized) {
            config.apply {
                getContentViewGroup()?.findViewById<TextView>(R.id.tv_message)?.text = text
                getContentViewGroup()?.findViewById<TextView>(R.id.tv_message)?.setTextColor(textColor)
                // setTextSize with a float uses sp, so 12f means 12 sp.
                getContentViewGroup()?.findViewById<TextView>(R.id.tv_message)?.setTextSize(textSize)

                getContentViewGroup()?.findViewById<TextView>(R.id.tv_button)?.text = buttonText
                getContentViewGroup()?.findViewById<TextView>(R.id.tv_button)?.setTextColor(buttonTextColor)
                getContentViewGroup()?.findViewById<TextView>(R.id.tv_button)?.setBackgroundResource(buttonBackground)
                getContentViewGroup()?.findViewById<TextView>(R.id.tv_button)?.bindClick { onClick?.invoke() }
            }
        }
    }

    override fun hideParentView() {
        getContentViewGroup()?.visibility = View.GONE
    }

    /**
     * Only textColor and textSize are read-only and keep the values shown; callers can set the
     * other fields before passing the config in.
     */
    class RemindConfig {
        var text: String = ""
        val textColor: Int = Color.parseColor("#ffffff")
        val textSize: Float = 12f

        var buttonText: String = ""
        var buttonTextColor: Int = Color.parseColor("#ffffff")
        var buttonBackground =R.drawable.rectangle_button

        var onClick: (() -> Unit)? = null
    }
}
