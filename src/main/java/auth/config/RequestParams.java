/*
 * Builds a token string from a session id and a masked phone number, and appends an encrypted JSON
 * block of device and request fields to a query string. It draws on NumberCodec, SecurityUtils,
 * CipherUtils, ResourceHelper and the device id from ChannelServiceImpl.
 */
package auth.config;

import android.content.Context;
import android.text.TextUtils;

import cc.quicklogin.common.util.CipherUtils;
import cc.quicklogin.common.util.NumberCodec;
import cc.quicklogin.common.util.ResourceHelper;
import cc.quicklogin.common.util.SecurityUtils;

import java.util.UUID;

import org.json.JSONObject;

public class RequestParams {
    public static String buildToken(String ssid, String maskPhoneNumber) {
        String prefix;
        if (TextUtils.isEmpty(maskPhoneNumber)) {
            prefix = "";
        } else {
            // Removes the four-asterisk mask and encodes the remaining digits as one int. Example:
            // "138****1234" gives 1381234 for NumberCodec.encode. A non-digit, or a value past
            // Integer.MAX_VALUE, throws NumberFormatException to the caller.
            String maskPhoneSuffix = maskPhoneNumber.replace("****", "");
            prefix = NumberCodec.encode(Integer.parseInt(maskPhoneSuffix));
            // A 4-character encoding is padded with "F" to 5 characters. Other lengths pass
            // unchanged.
            if (prefix.length() == 4) {
                prefix = prefix + "F";
            }
        }
        if (!TextUtils.isEmpty(ssid)) {
            return prefix + ssid;
        }
        // Without an ssid, it uses an upper-cased digest of a random UUID with a trailing "F", so
        // each call yields a different token.
        return prefix + SecurityUtils.digest(UUID.randomUUID().toString()).toUpperCase() + "F";
    }



    public static String buildEncryptedQuery(Context context, String query, String t, String oid, String uid) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("did", ChannelServiceImpl.getDeviceId(context));
            jsonObject.put("sv", "2.0.1");
            jsonObject.put("oid", oid);
            jsonObject.put("t", t);
            jsonObject.put("p", "1");
            // The a field is left out when uid is null or empty.
            if (!TextUtils.isEmpty(uid)) {
                jsonObject.put("a", uid);
            }
            // The encrypted JSON is appended after "&", using ResourceHelper's encryption key.
            return query + "&" + CipherUtils.encrypt(jsonObject.toString(),
                    ResourceHelper.getInstance(context).getEncryptKey());
        } catch (Exception e) {
            // Any failure, including in encryption, returns the query unchanged, without the
            // appended part.
            return query;
        }
    }
}
