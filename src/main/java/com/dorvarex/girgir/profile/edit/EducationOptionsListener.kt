/*
 * Stores the education label chosen in a single-column picker by passing list[options1] to
 * ProfileEditViewModel.setEducation, so list must be the same list that the picker shows.
 */
package com.dorvarex.girgir.profile.edit

import android.view.View
import com.yy.simpleui.timepicker.OptionsPickerView
import tv.athena.klog.api.Logger

internal class EducationOptionsListener(private val model: ProfileEditViewModel,private val list: ArrayList<String>) : OptionsPickerView.OnOptionsSelectListener {
    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, clickedView: View?) {
        Logger.i("ProfileEditViewModel", "showEducation() $options1, $options2, $options3, $clickedView")
        model.setEducation(list[options1])
    }
}
