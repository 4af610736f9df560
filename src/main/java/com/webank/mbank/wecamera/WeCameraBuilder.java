/*
 * Collects camera settings in public fields that start with defaults, then build() feeds the
 * selectors, config operates, orientation operator and zoom into a CameraOptionsBuilder and
 * creates a CameraSession from it and the remaining fields. Most setters ignore null, keep the
 * current value and return this for chaining. setErrorCallback and setLogger store nothing on the
 * builder; they install their argument at once through static calls on CameraErrors and
 * WeCameraLogger. The other fields are read only when build() runs, so they can be set in any
 * order before it.
 */
package com.webank.mbank.wecamera;

import android.content.Context;

import com.webank.mbank.wecamera.config.ConfigOperate;
import com.webank.mbank.wecamera.config.DisplayOrientationOperator;
import com.webank.mbank.wecamera.config.FeatureSelector;
import com.webank.mbank.wecamera.config.feature.CameraFacing;
import com.webank.mbank.wecamera.config.feature.ScaleType;
import com.webank.mbank.wecamera.error.CameraErrorCallback;
import com.webank.mbank.wecamera.error.CameraErrors;
import com.webank.mbank.wecamera.hardware.CameraProvider;
import com.webank.mbank.wecamera.log.WeCameraLogger;
import com.webank.mbank.wecamera.preview.WePreviewCallback;
import com.webank.mbank.wecamera.view.CameraView;
import com.webank.mbank.wecamera.Providers.DefaultProvider;
import com.webank.mbank.wecamera.CameraSetup.CameraOptionsBuilder;
import com.webank.mbank.wecamera.FeatureTypes.SizeFeature;
import com.webank.mbank.wecamera.FeatureTypes.SizeListFeature;
import com.webank.mbank.wecamera.Selectors.DefaultFeatures;
import com.webank.mbank.wecamera.Selectors.FlashModes;
import com.webank.mbank.wecamera.Selectors.FocusModes;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder to help to build a webank camera.
 */
public class WeCameraBuilder{

    public Context context;
    public CameraProvider cameraProvider = DefaultProvider.create();
    /**
     * No default: stays null unless setSizeSelector is called, and build() passes it on as it is.
     */
    public FeatureSelector<SizeFeature> sizeSelector;
    public FeatureSelector<SizeListFeature> fpsSelector = DefaultFeatures.defaultSelector();
    /**
     * No setter here; build() passes false unless the field is assigned directly.
     */
    public boolean autoFocus = false;
    public ScaleType scaleType = ScaleType.CROP_CENTER;
    public CameraFacing facing = CameraFacing.BACK;
    /**
     * No setter here; left unassigned, null goes to the CameraSession constructor.
     */
    public CameraListener cameraListener;
    /**
     * No setter here; left unassigned, build() hands null to displayOrientationOperator.
     */
    public DisplayOrientationOperator orientationOperator;
    public CameraView cameraView;
    public WePreviewCallback previewCallback = null;
    /**
     * Combines the four focus-mode choices, first to last, into one selector.
     */
    public FeatureSelector<String> focusModeSelector
        = FocusModes.firstAvailable(FocusModes.firstChoice(), FocusModes.secondChoice(),
        FocusModes.thirdChoice(),FocusModes.lastChoice());

    public FeatureSelector<SizeListFeature> previewSizeSelector = DefaultFeatures.defaultSelector();
    public FeatureSelector<SizeListFeature> pictureSizeSelector = DefaultFeatures.defaultSelector();
    /**
     * Built with FocusModes.firstAvailable over the three FlashModes choices, the same combinator
     * the focus selector uses.
     */
    public FeatureSelector<String> flashModeSelector = FocusModes.firstAvailable(FlashModes.firstChoice(),
        FlashModes.secondChoice(), FlashModes.lastChoice());
    /**
     * -1 lies outside [0, 1], so by default build() sets no zoom; there is no setter, only direct
     * assignment.
     */
    public float zoom = -1f;
    public List<ConfigOperate> configOperates = new ArrayList<>();

    public WeCameraBuilder(Context context) {
        this.context = context;
    }

    public WeCameraBuilder addConfigOperate(ConfigOperate configOperate) {
        // Skips null and entries already in the list (by equals), keeping insertion order.
        if (configOperate != null && !configOperates.contains(configOperate)) {
            configOperates.add(configOperate);
        }
        return this;
    }

    public CameraSession build() {


        // Logged under the WeCamera tag on every call to build().
        WeCameraLogger.log("WeCamera", "wecamera version:v1.0.43");

        //build configs to camera
        CameraOptionsBuilder configsBuilder = new CameraOptionsBuilder()
                .previewSizeSelector(previewSizeSelector)
                .pictureSizeSelector(pictureSizeSelector)
                .fpsSelector(fpsSelector)
                .focusModeSelector(focusModeSelector)
                .flashModeSelector(flashModeSelector)
                .sizeSelector(sizeSelector)
                .configOperates(configOperates)
                .displayOrientationOperator(orientationOperator);

        // zoom is only applied when set within [0, 1]
        if (zoom>=0 && zoom<=1) {
            configsBuilder.zoom(zoom);
        }

        // Each call creates a new CameraSession; facing, scale type, listener, preview callback
        // and autoFocus go straight to its constructor, the rest through the options builder.
        return new CameraSession(context, cameraProvider, cameraView, facing,
            configsBuilder, scaleType, cameraListener,previewCallback, autoFocus);
    }

    public WeCameraBuilder setFacing(CameraFacing facing) {
        // Null selects FRONT, not the field's BACK default and not the previous value.
        this.facing = facing == null ? CameraFacing.FRONT :  facing;
        return this;
    }

    public WeCameraBuilder setPreviewSizeSelector(FeatureSelector<SizeListFeature> previewSizeSelector) {
        if (previewSizeSelector != null) {
            this.previewSizeSelector = previewSizeSelector;
        }

        return this;
    }

    public WeCameraBuilder setScaleType(ScaleType scaleType) {
        if (scaleType != null) {
            this.scaleType = scaleType;
        }

        return this;
    }

    public WeCameraBuilder setFlashModeSelector(FeatureSelector<String> flashModeSelector) {
        if (flashModeSelector != null) {
            this.flashModeSelector = flashModeSelector;
        }
        return this;
    }
    /**
     * Unlike most setters, null is stored here, which clears a callback set earlier.
     */
    public WeCameraBuilder setPreviewCallback(WePreviewCallback previewCallback) {

        this.previewCallback = previewCallback;
        return this;
    }

    public WeCameraBuilder setErrorCallback(CameraErrorCallback cameraErrorCallback) {

        if (cameraErrorCallback != null) {
            // Installed right away through a static call, not kept on this builder or applied at
            // build().
            CameraErrors.setCallback(cameraErrorCallback);
        }

        return this;
    }


    public WeCameraBuilder setCameraView(CameraView cameraView) {
        if (cameraView != null) {
            this.cameraView = cameraView;
        }

        return this;
    }

    public WeCameraBuilder setSizeSelector(FeatureSelector<SizeFeature> sizeSelector) {

        if (sizeSelector != null) {
            this.sizeSelector = sizeSelector;
        }

        return this;

    }

    public WeCameraBuilder setCameraProvider(CameraProvider cameraProvider) {

        if (cameraProvider != null) {
            this.cameraProvider = cameraProvider;
        }

        return this;
    }




    public WeCameraBuilder setLogger(WeCameraLogger.LoggerProxy loggerProxy) {

        if (loggerProxy != null) {
            // Installed right away through a static call, like the error callback.
            WeCameraLogger.setLogger(loggerProxy);
        }

        return this;
    }

}
