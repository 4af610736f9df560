/*
 * Reads the operator type and network type from the JSON returned by
 * GenAuthnHelper.getNetworkType, turning the operator code into an OperatorType.
 */
package auth.config;

import android.content.Context;

import cc.quicklogin.sdk.open.OperatorType;

import com.cmic.geo.sdk.auth.GenAuthnHelper;

import org.json.JSONObject;

/**
 * 运营商与网络类型查询工具类
 */
public class NetworkUtils2 {

    /**
     * 获取运营商类型
     */
    public static OperatorType getOperatorType(Context context) {
        GenAuthnHelper authnHelper = GenAuthnHelper.getInstance(context);
        JSONObject jsonObject = authnHelper.getNetworkType(context);
        // A missing key becomes "0". A non-numeric value makes parseInt throw, and any exception
        // during the lookup yields UNKNOWN.
        String operatortype = jsonObject.optString("operatortype", String.valueOf(0));
        
        try {
            return OperatorType.get(Integer.parseInt(operatortype));
        } catch (Exception exception) {
            return OperatorType.UNKNOWN;
        }
    }

    /**
     * 获取网络类型
     */
    public static String getNetworkType2(Context context) {
        GenAuthnHelper authnHelper = GenAuthnHelper.getInstance(context);
        JSONObject jsonObject = authnHelper.getNetworkType(context);
        // Returned as the raw string, or "0" when the key is missing.
        return jsonObject.optString("networktype", "0");
    }
}
