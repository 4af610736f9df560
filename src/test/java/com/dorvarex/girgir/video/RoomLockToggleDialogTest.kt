package com.dorvarex.girgir.video

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.commonresource.widget.PinEntryEditText
import com.dorvarex.girgir.video.living.dialog.RoomLockToggleDialog
import com.jxinsurance.tcqianshou.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The room lock's PIN dialog (set mode, as the owner locks the room): a PIN not yet fully entered
 * is refused with a toast and nothing is handed on; the four digits of a full PIN are handed to the
 * caller; cancel hands on an empty PIN (no lock).
 */
@RunWith(RobolectricTestRunner::class)
class RoomLockToggleDialogTest {

    @Test
    fun pinIsHandedOnOnlyWhenComplete() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val given = mutableListOf<String>()
        val dialog = RoomLockToggleDialog().apply {
            setMode(RoomLockToggleDialog.MODE_SET)
            setCallback { given += it }
        }
        dialog.show(activity)
        shadowOf(Looper.getMainLooper()).idle()
        val root = dialog.requireView()
        val pin = root.findViewById<PinEntryEditText>(R.id.room_lock_passworld_widget)
        val confirm = root.findViewById<TextView>(R.id.room_lock_dialog_confirm)

        pin.setText("12")
        confirm.performClick()
        assertEquals(activity.getString(R.string.room_lock_password_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), given)

        pin.setText("1234")
        confirm.performClick()
        assertEquals(listOf("1234"), given)

        root.findViewById<TextView>(R.id.room_lock_dialog_cancel).performClick()
        assertEquals(listOf("1234", ""), given)
    }
}
