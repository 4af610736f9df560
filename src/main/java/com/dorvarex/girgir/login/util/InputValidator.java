/*
 * Checks login input: SMS code length against app config, phone number digit count, and password
 * length.
 */
package com.dorvarex.girgir.login.util;

import android.text.TextUtils;

import com.dorvarex.girgir.framework.appconfig.AppConfigKey;
import com.dorvarex.girgir.framework.appconfig.AppConfigV2;

public class InputValidator {
    /**
     * 判断是否验证码的长度
     */
    public static boolean isSmsCodeLength(String smsCode) {
        // The expected length is read from app config on every call. A digits-only code of any
        // other length fails.
        int smsCodeLength = AppConfigV2.INSTANCE.getInt(AppConfigKey.LOGIN_SMS_CODE_LENGTH);
        return isDigits(smsCode)
                && smsCode.length() == smsCodeLength;
    }
    /**
     * 是否手机号
     */
    public static boolean isPhoneNumber(String number) {
        if (number == null) {
            return false;
        }
        // Only 11 or 12 ASCII-range digits pass; a plus sign, spaces or dashes fail.
        return isDigits(number) && number.length() >= 11
                && number.length() <= 12;
    }

    public static boolean isDigits(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        // 匹配数字
        return number.matches("\\d+");
    }

    /**
     * Counts UTF-16 chars, 8 to 20 inclusive. The input must be non-null.
     */
    public static boolean isPasswordLength(String userInputPassword) {
        return userInputPassword.length()>= 8 && userInputPassword.length() <= 20;
    }
}
