/*
 * Inflates layout_float_permission_tip_bar into itself and wires its two buttons. The open button
 * hands the request to the PermissionRequestProxy given to setPermissionRequestProxy, and the
 * close button hides the bar. Each click, and the bar itself becoming visible, sends Hiido event
 * "20111"/"0002", and these events differ only in their property.
 */
package com.dorvarex.girgir.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import com.dorvarex.girgir.hiido.api.IHiido
import com.jxinsurance.tcqianshou.R
import com.yy.hiidostatis.defs.obj.Property
import tv.athena.core.axis.Axis

class FloatPermissionTipBar@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_float_permission_tip_bar, this)

        // Without a proxy the click does nothing except send the event with key2 = 1.
        findViewById<Button>(R.id.open_permission_bt).setOnClickListener {
            mProxy?.apply {
                request()
            }

            val property = Property()
            property.putString("key2", "1")
            Axis.getService(IHiido::class.java)?.sendEvent("20111", "0002", property)
        }

        findViewById<ImageView>(R.id.close_tip_bt).setOnClickListener {
            // Setting GONE sends no key1 event, because onVisibilityChanged reports only VISIBLE.
            this.visibility = View.GONE

            val property = Property()
            property.putString("key2", "2")
            Axis.getService(IHiido::class.java)?.sendEvent("20111", "0002", property)
        }
    }

    companion object {
        interface PermissionRequestProxy {
            fun request()
        }
    }

    /**
     * Read only when the open button is clicked, so it may be set any time before that.
     */
    private var mProxy: PermissionRequestProxy? = null

    fun setPermissionRequestProxy(proxy: PermissionRequestProxy) {
        mProxy = proxy
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // This callback also fires when an ancestor's visibility changes, so the check limits
        // reporting to this bar itself turning VISIBLE.
        if (changedView == this && visibility == VISIBLE) {
            val property = Property()
            property.putString("key1", "2")
            Axis.getService(IHiido::class.java)?.sendEvent("20111", "0002", property)
        }
    }
}
