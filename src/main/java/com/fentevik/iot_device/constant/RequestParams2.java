package com.fentevik.iot_device.constant;

/**
 * 请求公共参数名: the names of the parameters every request carries, as the backend reads them.
 */
public class RequestParams2 {

    /** 设备类型 (1 = Android) */
    public static final String deviceKey = "device";

    /** 推送 client id */
    public static final String deviceIdKey = "deviceID";

    /** 版本号 */
    public static final String versionKey = "version";

    public static final String KEY_VERSION_CODE = "versionCode";

    /** 设备唯一标识 */
    public static final String uniqueIdKey = "uniqueID";

    public static final String DEVICE_MODEL = "deviceModel";

    /** app 类型 */
    public static final String appTypeKey = "appType";

    /** 语言 */
    public static final String languageKey = "language";

    public static final String uidKey = "uid";

    public static final String tokenKey = "token";

    /**
     * The user's own position. Not "lat"/"lon": requests that save or search a place send those
     * names for the place's coordinates.
     */
    public static final String latKey = "latitude";
    public static final String lngKey = "longitude";

    /** 国家区号 */
    public static final String phoneCodeKey = "phoneCode";

    /** 签名 */
    public static final String signatureKey = "signature";

    /**
     * 签名盐: appended to the sorted query before md5. Also the default "checkToken" when no
     * company domain is chosen.
     */
    public static final String signingSalt = "fentevik_iot_2019";
}
