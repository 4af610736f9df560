/*
 * Holds the values an update check is built from: the Android Context, app identifiers, source and
 * target version strings, a force-update flag, a default hdid, the notification icon and an
 * IUpdateCallBack. Every field is final and is set once by the constructor. Nothing is checked, so
 * null arguments come back unchanged from the getters.
 */
package com.dorvarex.girgir.update;

import android.content.Context;

import com.dorvarex.girgir.update.api.IUpdateCallBack;

/**
 * What the update check needs from the app: who it is (update app id, name, installed version),
 * where to show its dialogs, and its icon for the download notification.
 */
public final class UpdateConfig {
    private final Context context;
    private final String appId;
    private final String appNameId;
    private final String sourceVersion;
    private final String targetVersion;
    private final boolean forceUpdate;
    private final String defaultHdid;
    /**
     * Boxed, so it may be null; unboxing it into an int would then throw NullPointerException.
     */
    private final Integer appIcon;
    /**
     * The field is named activity, but its type is only IUpdateCallBack, so any implementation can
     * be passed.
     */
    private final IUpdateCallBack activity;

    public UpdateConfig(Context context, String appId, String appNameId, String sourceVersion, String targetVersion,
                        boolean forceUpdate, String defaultHdid, Integer appIcon, IUpdateCallBack activity) {
        this.context = context;
        this.appId = appId;
        this.appNameId = appNameId;
        this.sourceVersion = sourceVersion;
        this.targetVersion = targetVersion;
        this.forceUpdate = forceUpdate;
        this.defaultHdid = defaultHdid;
        this.appIcon = appIcon;
        this.activity = activity;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppNameId() {
        return appNameId;
    }

    public String getSourceVersion() {
        return sourceVersion;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    /**
     * Returns the flag exactly as given; this class sets no rule tying it to the two version
     * strings.
     */
    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getDefaultHdid() {
        return defaultHdid;
    }

    public Integer getAppIcon() {
        return appIcon;
    }

    public IUpdateCallBack getActivity() {
        return activity;
    }
}
