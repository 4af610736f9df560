/*
 * Persists SDK configuration as a process-wide singleton, through CoroutineLauncher's typed put
 * and get methods under the store name "quick_login_sdk". Most string setters write both a public
 * field and storage. The matching getters prefer the stored value and fall back to the field only
 * when storage returns empty. ConfigParser.applyRemoteConfig fills it, and needUpdate combines the
 * last update time, the expiry in minutes and a force flag to decide when the config is stale. A
 * launch counter is kept both in memory and in storage.
 */
package auth.config;

import android.content.Context;
import android.text.TextUtils;

import cc.quicklogin.common.util.CoroutineLauncher;

import java.util.concurrent.TimeUnit;

public class ConfigStore extends CoroutineLauncher {

    /**
     * Set by getInstance. The Context passed on the first call is the one kept.
     */
    public static ConfigStore instance;

    /**
     * In-memory copy of the stored init_count. 0 means it has not been loaded or has already been
     * taken.
     */
    public int initCount = 0;

    /**
     * Null until updateLastUpdateTime runs in this process. Until then getLastUpdateTime reads
     * storage.
     */
    public Long lastUpdateTime; // 配置更新时间

    public String operator;
    public String cm;
    public String cu;
    public String ct;
    public String cm1;
    public String cm2;
    public String ct1;
    public String ct2;
    public String ct3;
    public String sconfig;
    public String sw;
    public String uaidSwitch;

    /**
     * Boxed so that null can mean not set in this process, in which case isForceUpdate reads
     * storage.
     */
    public Boolean forceUpdate; // 强制更新配置

    public ConfigStore(Context app) {
        super(app, "quick_login_sdk");
    }

    /**
     * Double-checked creation. Only the first caller's Context is used, and arguments on later
     * calls are ignored.
     */
    public static ConfigStore getInstance(Context gg) {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore(gg);
                }
            }
        }
        return instance;
    }

    public int getConfigVersion() {
        return getInt("config_version", 2);
    }

    public void setConfigVersion(int version) {
        putInt("config_version", version);
    }

    public boolean isConfigInit() {
        return getBoolean("config_info_init", false);
    }

    public void setConfigInit(boolean init) {
        putBoolean("config_info_init", init);
    }

    public int getConfigExp() {
        return getInt("config_info_exp", 10);
    }

    public void setConfigExp(int exp) {
        putInt("config_info_exp", exp);
    }

    /**
     * Returns the pending count and resets it to 0 in memory and, when non-zero, in storage.
     * Example: two incrementInitCount calls from a stored 0 leave 2. takeInitCount then returns 2
     * and stores 0, and a second call returns 0 and skips the write.
     */
    public int takeInitCount() {
        int count;
        if (this.initCount > 0) {
            count = this.initCount;
        } else {
            count = getInt("init_count", 0);
        }
        this.initCount = 0;
        if (count != 0) {
            putInt("init_count", 0);
        }
        return count;
    }

    public void incrementInitCount() {
        // Loads the stored count only when memory holds 0, so counts carry across restarts. Each
        // call also persists the new total.
        if (initCount == 0) {
            initCount = getInt("init_count", 0);
        }
        initCount++;
        putInt("init_count", initCount);
    }

    public String getOperatorInfo() {
        // Storage wins. The field is used only when the stored string is empty, and it is null if
        // no setter ran in this process.
        String cahce = getString("operator_info");
        return TextUtils.isEmpty(cahce) ? operator : cahce;
    }

    public void setOperatorInfo(String operator) {
        this.operator = operator;
        putString("operator_info", operator);
    }

    public void setCmInfo(String cm) {
        this.cm = cm;
        putString("cm_info", cm);
    }

    public String getCmInfo() {
        String cahce = getString("cm_info");
        return TextUtils.isEmpty(cahce) ? cm : cahce;
    }

    public void setCuInfo(String cu) {
        this.cu = cu;
        putString("cu_info", cu);
    }

    public String getCuInfo() {
        String cahce = getString("cu_info");
        return TextUtils.isEmpty(cahce) ? cu : cahce;
    }

    public void setCtInfo(String ct) {
        this.ct = ct;
        putString("ct_info", ct);
    }

    public String getCtInfo() {
        String cahce = getString("ct_info");
        return TextUtils.isEmpty(cahce) ? ct : cahce;
    }

    public void setCm1Info(String cm1) {
        this.cm1 = cm1;
        putString("cm1_info", cm1);
    }

    public String getCm1Info() {
        String cahce = getString("cm1_info");
        return TextUtils.isEmpty(cahce) ? cm1 : cahce;
    }

    public void setCm2Info(String cm2) {
        this.cm2 = cm2;
        putString("cm2_info", cm2);
    }

    public String getCm2Info() {
        String cahce = getString("cm2_info");
        return TextUtils.isEmpty(cahce) ? cm2 : cahce;
    }

    public void setCt1Info(String ct1) {
        this.ct1 = ct1;
        putString("ct1_info", ct1);
    }

    public String getCt1Info() {
        String cahce = getString("ct1_info");
        return TextUtils.isEmpty(cahce) ? ct1 : cahce;
    }

    public void setCt2Info(String ct2) {
        this.ct2 = ct2;
        putString("ct2_info", ct2);
    }

    public String getCt2Info() {
        String cahce = getString("ct2_info");
        return TextUtils.isEmpty(cahce) ? ct2 : cahce;
    }

    public void setCt3Info(String ct3) {
        this.ct3 = ct3;
        putString("ct3_info", ct3);
    }

    public String getCt3Info() {
        String cahce = getString("ct3_info");
        return TextUtils.isEmpty(cahce) ? ct3 : cahce;
    }

    public void setSconfigInfo(String sconfig) {
        this.sconfig = sconfig;
        // The key is spelled "sconfig_Info" with a capital I, and getSconfigInfo reads that exact
        // spelling.
        putString("sconfig_Info", sconfig);
    }

    public String getSconfigInfo() {
        String cahce = getString("sconfig_Info");
        return TextUtils.isEmpty(cahce) ? sconfig : cahce;
    }

    public void setSwInfo(String sw) {
        this.sw = sw;
        putString("sw_Info", sw);
    }

    public String getSwInfo() {
        String cahce = getString("sw_Info");
        return TextUtils.isEmpty(cahce) ? sw : cahce;
    }

    public void setCmPhoneId(String id) {
        putString("cm_phone_id", id);
    }

    public String getCmPhoneId() {
        return getString("cm_phone_id");
    }

    public long getLastUpdateTime() {
        // Once set, the in-memory time shadows storage for the rest of the process.
        if (lastUpdateTime != null) {
            return lastUpdateTime;
        }
        return getLong("config_info_last_update_time");
    }

    public void updateLastUpdateTime() {
        lastUpdateTime = System.currentTimeMillis();
        putLong("config_info_last_update_time", lastUpdateTime);
    }

    public void setUaidSwitch(String uaid) {
        this.uaidSwitch = uaid;
        putString("uaid_switch", uaid);
    }

    public String getUaidSwitch() {
        String cahce = getString("uaid_switch");
        return TextUtils.isEmpty(cahce) ? uaidSwitch : cahce;
    }

    public void setOnType(String onType) {
        // on_type has no in-memory field. getOnType returns "2" when nothing is stored.
        putString("on_type", onType);
    }

    public String getOnType() {
        return getString("on_type", "2");
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        putBoolean("force_update_config_info", forceUpdate);
    }

    public boolean isForceUpdate() {
        // An explicit setForceUpdate in this process overrides the stored flag.
        return forceUpdate != null ? forceUpdate : getBoolean("force_update_config_info", false);
    }

    public void setClientValid(String valid) {
        putString("client_valid", valid);
    }

    public String getClientValid() {
        return getString("client_valid");
    }

    public boolean isConfigExpired() {
        long lastRequestTime = getLastUpdateTime();
        // The expiry is stored in minutes. Example: a last update at 1,000,000 ms with the default
        // 10 minutes (600,000 ms) counts as expired once the clock passes 1,600,000 ms.
        long exp = TimeUnit.MINUTES.toMillis(getConfigExp());
        return System.currentTimeMillis() > (lastRequestTime + exp);
    }

    public boolean needUpdate() {
        // Stale when expired or when a forced update was flagged. The force flag is not cleared
        // here.
        return isConfigExpired() || isForceUpdate();
    }

}
