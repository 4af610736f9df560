/*
 * Builds and shows the room's bottom "more" sheet. The caller first sets the main view, the bottom
 * panel component and the seat position, and show() then picks the items from them.
 */
package com.dorvarex.girgir.video.living.dialog

import android.app.Activity
import android.content.Context
import com.dorvarex.girgir.blinddate.music.api.IMusicApi
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.components.roombottompanel.IRoomBottomPanelComponent
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.video.living.contracts.ILivingRoomMainView
import com.jxinsurance.tcqianshou.R
import tv.athena.core.axis.Axis

/**
 * The bottom bar's "more" menu: the room's managers lock the room with a PIN or take it off; they and
 * the users on a seat open the room's music.
 */
class MoreSettingDialog {
    /**
     * When null, isAdministor is never asked and the user counts as no manager.
     */
    private var livingMainView: ILivingRoomMainView? = null
    private var component: IRoomBottomPanelComponent? = null
    /**
     * Stays 0 until setSeatPos is called, and 0 does not count as a seat.
     */
    private var seatPos = 0

    fun setLivingMainView(livingMainView: ILivingRoomMainView?) {
        this.livingMainView = livingMainView
    }

    fun setComponent(component: IRoomBottomPanelComponent?) {
        this.component = component
    }

    fun setSeatPos(seatPos: Int) {
        this.seatPos = seatPos
    }

    fun show(context: Context?) {
        // A null context shows nothing.
        val builder = CommonBottomDialog.Builder(context ?: return)
        val manager = livingMainView?.isAdministor() == true
        if (manager) {
            // The lock items call the component, so they do nothing if it was never set.
            builder.addItem(ResourceUtil.getString(R.string.room_lock_titile)) { component?.showSetupRoomPwdDialog() }
            builder.addItem(ResourceUtil.getString(R.string.room_unlock)) { component?.showUnlockRoomDialog() }
        }
        // A seat position of 1 or above, such as 3, gets the music item; 0 or a negative position
        // gets it only for a manager.
        if (manager || seatPos > 0) {
            // Opens music only when the context is an Activity and IMusicApi is found.
            builder.addItem(ResourceUtil.getString(R.string.more_setting_music)) {
                (context as? Activity)?.let { Axis.getService(IMusicApi::class.java)?.toMusic(it) }
            }
        }
        builder.build().show()
    }
}
