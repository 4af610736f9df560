/*
 * Mirrors the recorder state on the record_toggle button. RECORDING shows the stop label, RELEASED
 * leaves the label as it is, and every other state restores the record label.
 */
package com.dorvarex.girgir.personal.settings

import android.widget.Button
import com.dorvarex.girgir.mediaservice.api.AudioRecordState
import com.dorvarex.girgir.personal.R

internal class ShakeSettingFragmentRecordStateListener(
    private val fragment: ShakeSettingFragment
) : (AudioRecordState) -> Unit {
    override operator fun invoke(state: AudioRecordState) {
        when(state) {
            AudioRecordState.RECORDING -> {
                // The fragment's view must exist when this runs, or `!!` throws a
                // NullPointerException.
                fragment.view!!.findViewById<Button>(R.id.record_toggle).text = "结束"
            }
            AudioRecordState.RELEASED -> {
                // leave the button label unchanged once the recorder is released
            }
            else -> {
                fragment.view!!.findViewById<Button>(R.id.record_toggle).text = "录音"
            }
        }
    }
}
