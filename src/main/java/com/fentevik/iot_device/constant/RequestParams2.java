package com.fentevik.iot_device.constant;

/**
 * 请求公共参数名: the names of the parameters every request carries, as the backend reads them.
 * Callers name one parameter in several ways; every name of one parameter holds the same value,
 * so the body and the signed text agree whichever name a request was built with.
 */
public class RequestParams2 {

    /** 设备类型 (1 = Android) */
    public static final String deviceKey = "device";
    public static final String device = deviceKey;
    public static final String KEY_PLATFORM = deviceKey;
    public static final String API_VERSION = deviceKey;

    /** 推送 client id */
    public static final String deviceIdKey = "deviceID";
    public static final String KEY_CLIENT_ID = deviceIdKey;
    public static final String CLIENT_ID = deviceIdKey;

    /** 版本号 */
    public static final String versionKey = "version";
    public static final String version = versionKey;
    public static final String VERSION_NAME = versionKey;
    public static final String KEY_VERSION_NAME = versionKey;

    public static final String KEY_VERSION_CODE = "versionCode";

    /** 设备唯一标识 */
    public static final String uniqueIdKey = "uniqueID";
    public static final String unique_id = uniqueIdKey;
    public static final String DEVICE_ID = uniqueIdKey;
    public static final String KEY_DEVICE_ID = uniqueIdKey;

    public static final String DEVICE_MODEL = "deviceModel";

    /** app 类型 */
    public static final String appTypeKey = "appType";
    public static final String app_type = appTypeKey;
    public static final String CLIENT_TYPE = appTypeKey;

    /** 语言 */
    public static final String languageKey = "language";
    public static final String language = languageKey;
    public static final String KEY_LANGUAGE = languageKey;

    public static final String uidKey = "uid";
    public static final String uid = uidKey;
    public static final String UID = uidKey;
    public static final String KEY_UID = uidKey;

    public static final String tokenKey = "token";
    public static final String token = tokenKey;
    public static final String TOKEN = tokenKey;
    public static final String KEY_TOKEN = tokenKey;

    /**
     * The user's own position. Not "lat"/"lon": requests that save or search a place send those
     * names for the place's coordinates.
     */
    public static final String latKey = "latitude";
    public static final String lngKey = "longitude";

    /** 国家区号 */
    public static final String phoneCodeKey = "phoneCode";
    public static final String phone_code = phoneCodeKey;
    public static final String COUNTRY_CODE = phoneCodeKey;
    public static final String KEY_COUNTRY_CODE = phoneCodeKey;

    /** 签名 */
    public static final String signatureKey = "signature";
    public static final String signature = signatureKey;
    public static final String SIGN = signatureKey;
    public static final String KEY_SIGN = signatureKey;

    /**
     * 签名盐: appended to the sorted query before md5. Also the default "checkToken" when no
     * company domain is chosen.
     */
    public static final String signingSalt = "fentevik_iot_2019";
    public static final String SIGNING_SALT = signingSalt;
    public static final String SIGN_SALT = signingSalt;
    public static final String SIGN_KEY = signingSalt;
    public static final String signSecret = signingSalt;
}
