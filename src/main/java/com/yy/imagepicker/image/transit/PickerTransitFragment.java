/*
 * Bridges a caller's callback to ImageGridActivity through an activity result. pick or takePhoto
 * builds a fragment with its fields set and attach adds it; onCreate then starts the grid, which
 * for a photo opens the camera at once. onActivityResult turns the result into a call on the
 * stored callback and then removes the fragment.
 */
package com.yy.imagepicker.image.transit;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.yy.imagepicker.image.bean.ImageItem;
import com.yy.imagepicker.image.builder.PickerParam;
import com.yy.imagepicker.image.callback.CameraCallback;
import com.yy.imagepicker.image.callback.PickerCallback;
import com.yy.imagepicker.image.custom.ImagePickerUtil;
import com.yy.imagepicker.image.ui.ImageGridActivity;

import java.util.ArrayList;

/**
 * A fragment without a view that starts the picker (or the camera) for a result and hands the
 * result to the builder's callback, then removes itself.
 */
public class PickerTransitFragment extends Fragment {
    private static final String TAG = "PickerTransitFragment";

    private PickerParam pickerParam;
    private PickerCallback pickerCallback;
    private CameraCallback cameraCallback;
    private boolean take;
    private boolean started;

    public static void pick(FragmentManager manager, PickerParam param) {
        PickerTransitFragment fragment = new PickerTransitFragment();
        fragment.pickerParam = param;
        fragment.pickerCallback = param.getCallback();
        attach(manager, fragment);
    }

    public static void takePhoto(FragmentManager manager, CameraCallback callback) {
        PickerTransitFragment fragment = new PickerTransitFragment();
        fragment.take = true;
        fragment.cameraCallback = callback;
        attach(manager, fragment);
    }

    private static void attach(FragmentManager manager, PickerTransitFragment fragment) {
        // Only one such fragment lives under TAG per manager: an earlier one is removed first, and
        // commitNow runs both steps before attach returns.
        Fragment old = manager.findFragmentByTag(TAG);
        if (old != null) {
            manager.beginTransaction().remove(old).commitNowAllowingStateLoss();
        }
        manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the system recreates the fragment its fields are back to defaults, so with no
        // param and no take flag nothing is started again; started guards against a second launch
        // from the same instance.
        if (started || (pickerParam == null && !take)) {
            return;
        }
        started = true;
        Intent intent = new Intent(requireContext(), ImageGridActivity.class);
        if (take) {
            intent.putExtra(ImageGridActivity.EXTRA_TAKE, true);
        } else {
            intent.putExtra(ImageGridActivity.EXTRA_PARAM, pickerParam);
        }
        startActivityForResult(intent, take ? 1001 : ImagePickerUtil.REQUEST_CODE_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<ImageItem> result = ImagePickerUtil.INSTANCE.onActivityResult(requestCode, resultCode, data);
        // A photo reports only the first item's path, and a null or empty list becomes onFail; for
        // a pick, a null list calls nothing.
        if (take && cameraCallback != null) {
            if (result != null && !result.isEmpty()) {
                cameraCallback.onSuccess(result.get(0).path);
            } else {
                cameraCallback.onFail();
            }
        } else if (pickerCallback != null && result != null) {
            pickerCallback.onSuccess(result);
        }
        // Removal is committed asynchronously and allows state loss, so it still goes through when
        // the host has already saved its state.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
