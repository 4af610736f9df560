/*
 * Turns a marital status picker choice into a save through ProfileEditViewModel.setMaritalStatus,
 * then sends an IHiido event with the codes "20203", "0005" and "5".
 */
package com.dorvarex.girgir.profile.edit

import android.view.View
import com.dorvarex.girgir.hiido.api.IHiido
import com.yy.simpleui.timepicker.OptionsPickerView
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

internal class MaritalOptionsListener(private val model: ProfileEditViewModel, private val hiidoKey3: String) : OptionsPickerView.OnOptionsSelectListener{
    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, clickedView: View?) {
        Logger.i("ProfileEditViewModel", "showMaritalDialog() $options1, $options2, $options3, $clickedView")
        // Picker index 0 saves status 2, index 1 saves 1 and index 2 saves 3; any other index
        // saves nothing, but the event below is still sent.
        when (options1) {
            0 -> model.setMaritalStatus(2, hiidoKey3)
            1 -> model.setMaritalStatus(1, hiidoKey3)
            2 -> model.setMaritalStatus(3, hiidoKey3)
        }
        val ihiido = Axis.getService(IHiido::class.java)

        ihiido?.sendEvent(
                "20203",
                "0005",
                "5")
    }
}
