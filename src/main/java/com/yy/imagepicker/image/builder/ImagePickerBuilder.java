/*
 * Each build call hands the same PickerParam to a new PickerTransitFragment, added to the
 * activity's fragment manager or to the fragment's child manager, so settings made through
 * getPickerParam must come before build.
 */
package com.yy.imagepicker.image.builder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.yy.imagepicker.image.transit.PickerTransitFragment;

/** Opens the picker with its pickerParam and hands the pick to pickerParam's callback. */
public class ImagePickerBuilder {
    private final PickerParam pickerParam = new PickerParam();

    public PickerParam getPickerParam() {
        return pickerParam;
    }

    public void build(FragmentActivity activity) {
        PickerTransitFragment.pick(activity.getSupportFragmentManager(), pickerParam);
    }

    public void build(Fragment fragment) {
        PickerTransitFragment.pick(fragment.getChildFragmentManager(), pickerParam);
    }
}
