/*
 * Turns decrypted JSON text into config model objects, and applies an encrypted remote config
 * payload to persistent storage. The parse methods share one shape: empty input or malformed JSON
 * yields null, and missing keys become empty strings or the stated defaults. applyRemoteConfig
 * decrypts the payload with SecurityUtils.getKey(), refreshes ConfigCache, then writes version,
 * auth, switch and per-operator values into the ConfigStore singleton, whose getters later read
 * them back. The two decrypt helpers pick a built-in string by index and decrypt it with that same
 * key.
 */
package auth.config;

import android.content.Context;
import android.text.TextUtils;

import cc.quicklogin.common.util.CipherUtils;
import cc.quicklogin.common.util.ConfigCache;
import cc.quicklogin.common.util.ResourceHelper;
import cc.quicklogin.common.util.SecurityUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置解析工具类
 * 处理配置数据的解析和转换
 */
public class ConfigParser {

    /**
     * 解析App信息
     */
    public static ConfigModels.AppInfo parseAppInfo(String decryptedInfo) {
        // Null and "" both return null before any JSON parsing is attempted.
        if (TextUtils.isEmpty(decryptedInfo)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(decryptedInfo);
            ConfigModels.AppInfo appInfo = new ConfigModels.AppInfo();
            // optString without a default returns "" for a missing key, so absent fields become
            // empty strings, never null.
            appInfo.setAppId(json.optString("appId"));
            appInfo.setAppKey(json.optString("appKey"));
            appInfo.setPackageName(json.optString("pname"));
            appInfo.setPackageMd5(json.optString("pmd5"));
            appInfo.setAppName(json.optString("aname"));
            appInfo.setAppVersion(json.optString("aversion"));
            return appInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析SDK配置信息
     */
    public static ConfigModels.SdkConfig parseSdkConfig(String decryptedInfo) {
        if (TextUtils.isEmpty(decryptedInfo)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(decryptedInfo);
            ConfigModels.SdkConfig sdkConfig = new ConfigModels.SdkConfig();
            sdkConfig.setAppId(json.optString("appId"));
            sdkConfig.setAppKey(json.optString("appKey"));
            sdkConfig.setBusinessType(json.optString("businessType"));
            sdkConfig.setClientType(json.optString("clientType"));
            sdkConfig.setVersion(json.optString("version"));
            sdkConfig.setFormat(json.optString("format"));
            sdkConfig.setCallback(json.optString("callback"));
            sdkConfig.setPrivateKey(json.optString("privateKey"));
            sdkConfig.setPublicKey(json.optString("publicKey"));
            return sdkConfig;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析鉴权信息
     */
    public static ConfigModels.AuthInfo parseAuthInfo(String decryptedInfo) {
        if (TextUtils.isEmpty(decryptedInfo)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(decryptedInfo);
            ConfigModels.AuthInfo authInfo = new ConfigModels.AuthInfo();
            // Missing flags default to "0" rather than "", unlike the fields of the other parse
            // methods.
            authInfo.setMas(json.optString("mas", "0"));
            authInfo.setMaa(json.optString("maa", "0"));
            return authInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 应用远程配置
     */
    public static void applyRemoteConfig(Context context, String data, ResourceHelper resourceHelper) throws JSONException {
        // 解密数据
        String decrypted = CipherUtils.decrypt(data, SecurityUtils.getKey());

        // The cache is refreshed before parsing, so it receives the decrypted text even if the
        // JSON parse below throws.
        ConfigCache.update(decrypted);

        // Not caught here: plaintext that is not JSON throws JSONException to the caller, and
        // nothing has been written to ConfigStore yet.
        JSONObject jsonObject = new JSONObject(decrypted);
        ConfigStore configStore = ConfigStore.getInstance(context);

        // 设置配置版本
        int configVersion = jsonObject.optInt("configVersion", 2);
        // Defaults to 2 when absent, the same default ConfigStore.getConfigVersion uses when
        // nothing is stored.
        configStore.setConfigVersion(configVersion);

        // 设置 auth
        String authResource = jsonObject.optString("auth", "");
        // auth is handed on even when it is missing and therefore empty.
        resourceHelper.setAuth(authResource);

        // 读取状态
        String status = jsonObject.optString("status", "2");

        // 保存UAS配置
        configStore.setUaidSwitch(jsonObject.optString("uas", "1"));
        // uas and onType are written on every call, whatever the status, with defaults "1" and
        // "2". status defaults to "2", so a payload without a status key still takes the full
        // branch below.
        configStore.setOnType(jsonObject.optString("onType", "2"));

        // 状态为 2 时保存各项配置
        if ("2".equals(status)) {
            // Each operator block is stored only when non-empty, so an omitted or empty key leaves
            // the previously stored value in place. Example: a payload with cm but no cu updates
            // cm_info and keeps the old cu_info.
            String operator = jsonObject.optString("operator", "");
            if (!TextUtils.isEmpty(operator)) {
                configStore.setOperatorInfo(operator);
            }

            String cm = jsonObject.optString("cm", "");
            if (!TextUtils.isEmpty(cm)) {
                configStore.setCmInfo(cm);
            }

            String cu = jsonObject.optString("cu", "");
            if (!TextUtils.isEmpty(cu)) {
                configStore.setCuInfo(cu);
            }

            String ct = jsonObject.optString("ct", "");
            if (!TextUtils.isEmpty(ct)) {
                configStore.setCtInfo(ct);
            }

            String cm1 = jsonObject.optString("cm1", "");
            if (!TextUtils.isEmpty(cm1)) {
                configStore.setCm1Info(cm1);
            }

            String cm2 = jsonObject.optString("cm2", "");
            if (!TextUtils.isEmpty(cm2)) {
                configStore.setCm2Info(cm2);
            }

            String ct1 = jsonObject.optString("ct1", "");
            if (!TextUtils.isEmpty(ct1)) {
                configStore.setCt1Info(ct1);
            }

            String ct2 = jsonObject.optString("ct2", "");
            if (!TextUtils.isEmpty(ct2)) {
                configStore.setCt2Info(ct2);
            }

            String ct3 = jsonObject.optString("ct3", "");
            if (!TextUtils.isEmpty(ct3)) {
                configStore.setCt3Info(ct3);
            }

            String sconfig = jsonObject.optString("sconfig", "");
            if (!TextUtils.isEmpty(sconfig)) {
                configStore.setSconfigInfo(sconfig);
            }

            String sw = jsonObject.optString("sw", "");
            if (!TextUtils.isEmpty(sw)) {
                configStore.setSwInfo(sw);
            }

            // 设置配置过期时间
            int configExp = jsonObject.optInt("exp", 10);
            // exp is in minutes, since ConfigStore.isConfigExpired converts it with
            // TimeUnit.MINUTES. Absent means 10, which is 600,000 ms. The init flag is set after
            // this, so it is only set once every field above has been written.
            configStore.setConfigExp(configExp);

            // 标记配置已初始化
            configStore.setConfigInit(true);
        }
    }

    /**
     * 按索引选取内置字符串并解密
     */
    public static String decryptByKeyIndex(String encryptedData, int keyIndex) {
        // Any index outside 0–3 falls to the default string, and the selected string, not
        // encryptedData, is what gets decrypted.
        String key;
        switch (keyIndex) {
            case 0:
                key = "2818E6AEFA3AE39978A001C35C8A39B1";
                break;
            case 1:
                key = "84A9D35D4DAC18966FB25A69A34A4684";
                break;
            case 2:
                key = "FB4C5CADBCC4EA998EDA53D2111B64BC89039414A00F4D4D0045EBE375267ABA";
                break;
            case 3:
                key = "FB4C5CADBCC4EA998EDA53D2111B64BCF6C466DDE96B20A99FF9E8E85B2C06CD";
                break;
            default:
                key = "DJCDBCC4EA92818E6AEFA3AE39978A001C35C8A39B196B20A99FF9E8E85B2C06CD";
                break;
        }

        // Dereferences encryptedData, so a null argument throws NullPointerException before any
        // decryption.
        encryptedData.length();
        // Uses the same SecurityUtils key as applyRemoteConfig.
        return CipherUtils.decrypt(key, SecurityUtils.getKey());
    }

    /**
     * 解析运营商信息
     */
    public static ConfigModels.OperatorInfo parseOperatorInfo(String decryptedInfo) {
        if (TextUtils.isEmpty(decryptedInfo)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(decryptedInfo);
            ConfigModels.OperatorInfo operatorInfo = new ConfigModels.OperatorInfo();
            // Missing keys fall back to "2" and "3" rather than to empty strings.
            operatorInfo.setCm(json.optString("cm", "2"));
            operatorInfo.setCt(json.optString("ct", "3"));
            return operatorInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按索引选取另一组内置字符串并解密，未知索引时解密传入数据
     */
    public static String decryptWithAltKey(String encryptedData, int keyIndex) {
        // Indices 0, 2 and 3 select the same string. Only an index outside 0–3 decrypts the
        // caller's data. Example: keyIndex 7 returns CipherUtils.decrypt(encryptedData,
        // SecurityUtils.getKey()).
        String key;
        switch (keyIndex) {
            case 0:
                key = "FB4C5CADBCC4EA998EDA53D2111B64BC89039414A00F4D4D0045EBE375267ABA";
                break;
            case 1:
                key = "7AAD2A661664026FC331CD8CC89DDC9DA5078352A862318AD7248D0A1C6371E86C3837E9A2EC8417ABED8C9B5E508CC585ED9E85C5BCA02566BB2125CD5E9B420A48B3D53558FC3CD5B8D5C1AAAD1E26A485A55668AB4FC4962A472C27F1428EC28947385A5FA90A9FA8D3DEE4B18AE0900AFA93B352F94671FF40CED7C1F430BDE59A6F98D97C84A5AE01376C7DCC8C4EB88AFC55BBB5E97208802F26CEA202E34FAD3D3894E09AB0D8FF3DE502938663A4F5EB0F87B60838C5FE42374D19701128346CF9DFDC1122F12DC23927B5A5787BA3F24BC30A2E82DC0BB6E7E420B4";
                break;
            case 2:
            case 3:
                key = "FB4C5CADBCC4EA998EDA53D2111B64BC89039414A00F4D4D0045EBE375267ABA";
                break;
            default:
                key = encryptedData; // 使用传入数据
                break;
        }

        // A null encryptedData throws NullPointerException here, whatever the index.
        encryptedData.length();
        return CipherUtils.decrypt(key, SecurityUtils.getKey());
    }
}
