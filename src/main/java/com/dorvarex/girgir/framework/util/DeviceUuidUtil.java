/*
 * Derives a per-device identifier by hashing the Android ID, device ID and SIM serial into a UUID
 * and returning the MD5 of that UUID's text as lowercase hex. The two telephony getters turn a
 * missing service, a SecurityException or a null result into an empty string, so getUuid always
 * has three non-null strings to hash.
 */
package com.dorvarex.girgir.framework.util;

import android.content.ContentResolver;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.lorranex.meta.privacy.fix.FieldFix;
import com.lorranex.meta.privacy.fix.SecureSettingsFix;
import com.lorranex.meta.privacy.fix.TelephonyFix;

import java.security.MessageDigest;
import java.util.UUID;

import tv.athena.util.AppContextHolder;

/**
 * DeviceId + SimSerialNumber + AndroidId 三个组合生成一个id
 * 1、DeviceId 来自TelephonyManager.getDeviceId()
 * 2、SimSerialNumber是sim手机卡标识，来自TelephonyManager.getSimSerialNumber()
 * 3、AndroidId 来自Secure.getString(contentResolver, Secure.ANDROID_ID)
 */

public class DeviceUuidUtil {
    public static String TAG = "UUidUtil";

    public static boolean cached;

    public static String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) AppContextHolder.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String mDeviceId = null;
        if (tm != null) {
            try {
                mDeviceId = TelephonyFix.getDeviceId(tm);
            } catch (SecurityException e) {
                LogUtil.Logger.error(TAG, "getDeviceId error : " + e.getMessage());
                mDeviceId = "";
            }
        }
        LogUtil.Logger.info(TAG, "getDeviceId=" + mDeviceId);
        return mDeviceId != null ? mDeviceId : "";
    }
    public static String getSimSerialNumber() {
        TelephonyManager tm = (TelephonyManager) AppContextHolder.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String simSerialNumber = null;
        if (tm != null) {
            try {
                simSerialNumber = TelephonyFix.getSimSerialNumber(tm);
            } catch (SecurityException e) {
                LogUtil.Logger.error(TAG, "getSimSerialNumber=" + e.getMessage());
                simSerialNumber = "";
            }
        }
        LogUtil.Logger.info(TAG, "simSerialNumber=" + simSerialNumber);
        return simSerialNumber != null ? simSerialNumber : "";
    }

    public static String getUuid() {
        String mDeviceId = "" + getDeviceId();
        String mSimSerialNumber = "" + getSimSerialNumber();
        ContentResolver cr = AppContextHolder.appContext.getContentResolver();
        // Prefixing with "" guarantees a string, so a null from the Android ID lookup becomes the
        // text "null" instead of failing on hashCode.
        String mAndroidId = "" + SecureSettingsFix.getString(cr, "android_id");
        // The Android ID hash, sign-extended, fills the high 64 bits; the low 64 bits take the
        // device ID hash shifted into the upper half, ORed with the SIM serial hash.
        UUID deviceUuid = new UUID(mAndroidId.hashCode(), ((long) mDeviceId.hashCode() << 32) | (mSimSerialNumber.hashCode()));
        String uuid = deviceUuid.toString();
        // Hashing the 36-character UUID text gives a fixed 32-character hex id.
        uuid = md5(uuid);
        LogUtil.Logger.info(TAG, "uuid=" + uuid);
        return uuid;
    }

    public static String md5(String st) {
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9','a', 'b', 'c', 'd', 'e', 'f' };
        try {
            byte[] btInput = st.getBytes("UTF-8");
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            int j = md.length;
            char[] str = new char[2 * j];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int before shifting, so the mask is needed: 0xAB
                // becomes 0xFFFFFFAB, >>> 4 gives 0x0FFFFFFA, masked to 0xA and written as 'a',
                // then 'b' comes from the low nibble.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch(Exception e){
            e.printStackTrace();
            return null;
        }

    }


}
