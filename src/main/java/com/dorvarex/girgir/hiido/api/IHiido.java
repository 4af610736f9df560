package com.dorvarex.girgir.hiido.api;

import android.content.Context;

import com.yy.hiidostatis.defs.obj.Property;

/**
 * The app's statistics service (Hiido): event reports and the device ids the stats SDK hands out.
 * Screens look it up through the service locator and skip their reports when it is absent.
 */
public interface IHiido {

    /** Reports event {@code eventId} with {@code label}; {@code properties} are its ordered fields. */
    void sendEvent(String eventId, String label, String... properties);

    /** Reports event {@code eventId} with {@code label} and named properties. */
    void sendEvent(String eventId, String label, Property property);

    void reportLogin();

    void reportDeviceOnly(String act);

    /** The device id of the stats SDK. */
    String getHdid();

    /** Fetches the device id again and then runs {@code onUpdated}. */
    void updateHdid(Context context, Runnable onUpdated);

    String getChannel();

    String getMac();

    String getUid();

    void setUid(String uid);
}
