/*
 * Holds string keys as static fields, grouped by use: request results, network values, settings
 * toggles, and saved reminder and layout state. None of the fields are final, so any code that can
 * reach the class can change their values at run time.
 */
package Constants;

public class Tags {
    public static String ERROR = "error";
    public static String MyPREFERENCES = "safeuninstaller";
    public static String DATE = "date";
    public static String RESULT = "result";
    public static String MESSAGE = "message";

    public static String URL = "url";
    public static String URL_API = "url_api";
    public static String URL_POST = "url_post";
    public static String URL_RESPONSE = "url_response";
    public static String TEST = "test";
    public static String TRACKER = "tracker";
    public static String FORMATED = "formated";
    public static String SERVICE = "service";
    public static String PREF = "pref";
    public static String GCM = "gcm";
    public static String GPS = "gps";

    public static String NOTIFY_BATTERY_LOW = "notify_battery_low";
    public static String SAVE_APK_BEFORE_UNINSTALL = "save_apk_before_uninstall";
    public static String SHOW_MORE = "show_more";
    public static String NOTIFICATION_STATUS = "notification_status";
    public static String RATE_NOW = "rate_now";
    public static String NIGHT_MODE = "night_mode";
    public static String NIGHT_MODE_AUTO = "night_mode_auto";
    public static String PRIVACY = "privacy";
    public static String TERMS = "terms";
    public static String TUTORIAL_STATUS = "tutorial_status";

    public static String REVIEW_REMINDER_TIME = "review_reminder_time";
    public static String COUNT_OF_RATE_ALERT = "count_of_rate_alert";
    /**
     * Here and on QUICK_APP_SORT_BY, the key text differs from the field name. Code that matches
     * on the value sees installed_time and quick_app_sort_type, so the strings, not the field
     * names, must stay in step with anything already keyed by them.
     */
    public static String INSTALLED_DATE = "installed_time";
    /**
     * LANGUAGE and COUNTRY hold the same text as the same-named fields in Constant, so either
     * class's field yields an equal key.
     */
    public static String LANGUAGE = "language";
    public static String ANDROID_6_ALERT = "android_6_alert";
    public static String PREMIUM_IMAGE = "premium_image";
    public static String APP_POSITION = "app_position";
    public static String QUICK_APP_STATUS = "quick_app_status";
    public static String QUICK_APP_SORT_BY = "quick_app_sort_type";
    public static String ANIMATE_MANAGE_ICON = "animate_manage_icon";

    public static String COUNTRY = "country";

}
