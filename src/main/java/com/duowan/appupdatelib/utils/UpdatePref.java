/*
 * Keeps the pending update's details in a private "UpdatePref" preferences file through one shared
 * instance built from the application context. saveUpdateEntity writes the target version, APK
 * file name, force flag and rule id together. The getters read these back with empty-string, zero,
 * minus-one or false defaults. The cache directory, tag, source version, timestamp and upgrade
 * type are set separately.
 */
package com.duowan.appupdatelib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.appupdatelib.AppContextHolder;
import com.duowan.appupdatelib.bean.UpdateEntity;

public class UpdatePref extends PrefsBase {

    private UpdatePref(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    public enum UpdatePrefSingletonEnum {
        SINGLETON;
        private final UpdatePref instance;

        /**
         * Runs once, on first SINGLETON access, and reads the context from AppContextHolder at
         * that moment.
         */
        UpdatePrefSingletonEnum() {
            SharedPreferences pref = AppContextHolder.INSTANCE.getContext()
                    .getSharedPreferences("UpdatePref", Context.MODE_PRIVATE);
            this.instance = new UpdatePref(pref);
        }

        public UpdatePref getInstance() {
            return instance;
        }
    }

    public static UpdatePref getInstance() {
        return UpdatePrefSingletonEnum.SINGLETON.getInstance();
    }

    /** {@link #getInstance()} under the name the Kotlin callers use. */
    public static UpdatePref instance() {
        return getInstance();
    }

    public void setTag(String tag) {
        setString("n", tag);
    }

    public void setCacheDir(String dir) {
        setString("CACHE_DIR", dir);
    }

    public String getCacheDir() {
        return getStringWithDefault("CACHE_DIR", "");
    }

    public String getTag() {
        return getStringWithDefault("n", "");
    }

    public int getRuleId() {
        return getIntOrMinusOne("RULE_ID");
    }

    public String getTimeStamp() {
        return readString("TIME_STAMP");
    }

    public void setUpgradeType(int type) {
        putInt("UPGRADE_TYPE", type);
    }

    public int getUpgradeType() {
        return getInt("UPGRADE_TYPE", 0);
    }

    public String getSourceVer() {
        return getStringWithDefault("SOURCE_VER", "");
    }

    public String getTargetVer() {
        return getStringWithDefault("TARGET_VER", "");
    }

    public String getTargetApkFileName() {
        return getStringWithDefault("TARGET_APK_FILE_NAME", "");
    }


    /**
     * Reads the UPDATE_TYPE key, which saveUpdateEntity fills with the force flag; it is separate
     * from UPGRADE_TYPE.
     */
    public boolean isForceUpdate() {
        return getBoolean("UPDATE_TYPE", false);
    }

    public int getUpdateTypeCode() {
        // Maps the force flag to 1 when forced and 0 otherwise, including when nothing was ever
        // saved.
        return isForceUpdate() ? 1 : 0;
    }


    public void setSourceVersion(String sourceVer) {
        setString("SOURCE_VER", sourceVer);
    }

    public void setTimeStamp(String timeStamp) {
        setString("TIME_STAMP", timeStamp);
    }

    public void saveUpdateEntity(UpdateEntity updateEntity) {
        // Also stores the rule id under the version string itself, so version "2.1.0" with rule 7
        // writes "7" under "2.1.0" as well as under RULE_ID.
        putInt(updateEntity.getVer(), updateEntity.getRuleId());
        setString("TARGET_VER", updateEntity.getVer());
        setString("TARGET_APK_FILE_NAME", updateEntity.getTargetApkFileName());
        putBoolean("UPDATE_TYPE", updateEntity.getIsForce());
        putInt("RULE_ID", updateEntity.getRuleId());
    }
}
