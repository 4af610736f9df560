/*
 * String key names for filter settings, messages and parameters, each prefixed "key_". The fields
 * are public static and not final, so any code can reassign a name, and every later lookup through
 * that field follows the change. Each value must stay distinct from the others, or two entries
 * would collide under one key.
 */
package com.zalsaza.gpuimagefilter.utils;

public class FilterKeys {
    public static String zOrderName = "key_z_order";
    public static String opTypeName = "key_op_type";
    public static String lastPtsName = "key_last_pts";
    public static String dataDetectionName = "key_datadetection";
    public static String dataDetectionPointInfoName = "key_datadetectionpointinfo";
    public static String filterIdName = "key_filter_id";
    public static String filterTypeName = "key_filter_type";
    public static String filterGroupTypeName = "key_filter_group_type";
    public static String filterCfgName = "key_filter_cfg";
    /**
     * The plain message key and its Len, Key, Value and Ptsms variants share the
     * key_filter_message prefix but are separate names.
     */
    public static String filterMessageName = "key_filter_message";
    public static String filterMessageLenName = "key_filter_message_len";
    public static String filterMessageKeyName = "key_filter_message_key";
    public static String filterMessageValueName = "key_filter_message_value";
    public static String filterMessagePtsmsName = "key_filter_message_ptsms";
    /**
     * Start and end pts names bound a time range, alongside lastPtsName above.
     */
    public static String startPtsName = "key_start_pts";
    public static String endPtsName = "key_end_pts";
    public static String parameterIdName = "key_parameter_id";
    public static String parameterIndexName = "key_parameter_index";
    /**
     * uiconf and privateconf each have a key, value and len name; both len names come after the
     * two key/value pairs.
     */
    public static String uiconfKeyName = "key_uiconf_key";
    public static String uiconfValueName = "key_uiconf_value";
    public static String privateconfKeyName = "key_privateconf_key";
    public static String privateconfValueName = "key_privateconf_value";
    public static String uiconfLenName = "key_uiconf_len";
    public static String privateconfLenName = "key_privateconf_len";
    public static String filterSettingName = "key_filter_setting";
    public static String colorTableParamName = "key_color_table_param";
    public static String mp4NameName = "key_mp4_name";
    public static String beautyFaceParamName = "key_beauty_face_param";
}
