/*
 * Maps a religion picker choice to a fixed key string, saves it through
 * ProfileEditViewModel.setReligion, then sends an IHiido event with the codes "20203", "0005" and
 * "7".
 */
package com.dorvarex.girgir.profile.edit

import android.view.View
import com.dorvarex.girgir.hiido.api.IHiido
import com.yy.simpleui.timepicker.OptionsPickerView
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

internal class ReligionOptionsListener(private val model: ProfileEditViewModel,private val hiidoKey3:String) : OptionsPickerView.OnOptionsSelectListener {
    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, clickedView: View?) {
        Logger.i("ProfileEditViewModel", "showMaritalDialog() $options1, $options2, $options3, $clickedView")
        // Indices 0 to 7 each map to one profile_religion_ string, which is stored as it stands;
        // any other index saves nothing, yet the event below is still sent.
        when (options1) {
            0 -> model.setReligion("profile_religion_hinduism", hiidoKey3)
            1 -> model.setReligion("profile_religion_islam", hiidoKey3)
            2 -> model.setReligion("profile_religion_christian", hiidoKey3)
            3 -> model.setReligion("profile_religion_buddhism", hiidoKey3)
            4 -> model.setReligion("profile_religion_sikhism", hiidoKey3)
            5 -> model.setReligion("profile_religion_jain", hiidoKey3)
            6 -> model.setReligion("profile_religion_others", hiidoKey3)
            7 -> model.setReligion("profile_religion_irreligious", hiidoKey3)
        }
        val ihiido = Axis.getService(IHiido::class.java)

        ihiido?.sendEvent(
                "20203",
                "0005",
                "7")
    }
}
