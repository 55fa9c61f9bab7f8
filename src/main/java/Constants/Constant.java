/*
 * Gathers app-wide constant values into one class of static fields: package and folder names,
 * storage paths built from the device's external storage root, MIME types, integer codes, delays
 * and string keys. There is no behaviour here, and other code reads the fields statically. The
 * path fields are computed once, when the class is first loaded, so they keep whatever storage
 * root the device reported at that moment.
 */
package Constants;

import android.os.Environment;

public class Constant {

    public static final String PREMIUM_VERSION_PACKAGE_NAME = "uninstall.apps.uninstaller";

    /**
     * These folder names are joined below into full paths. WHATSSTATUS begins with a dot, so on
     * Unix-style file systems that folder is a hidden one.
     */
    public static final String WHATSAPP = "WhatsApp/Media";
    public static final String WHATSAPPIMAGES = "WhatsApp Images";
    public static final String WHATSAPPVIDEOS = "WhatsApp Video";
    public static final String WHATSAPPANIMATEDGIFS = "WhatsApp Animated Gifs";
    public static final String WHATSAPPAUDIO = "WhatsApp Audio";
    public static final String WHATSVOICE = "WhatsApp Voice Notes";
    public static final String WHATSSTATUS = ".Statuses";

    /**
     * Each path is the storage root, then "/" + WHATSAPP + "/" + folder name + "/". The trailing
     * slash lets a file name be appended directly. For example, with a root of
     * /storage/emulated/0, this path is /storage/emulated/0/ followed by the two folder names and
     * a final slash.
     */
    public static final String whatsappimagesfilepath = Environment.getExternalStorageDirectory() + "/" + WHATSAPP + "/" + WHATSAPPIMAGES + "/";
    public static final String whatsappvideofilepath = Environment.getExternalStorageDirectory() + "/" + WHATSAPP + "/" + WHATSAPPVIDEOS + "/";
    public static final String whatsappgifsfilepath = Environment.getExternalStorageDirectory() + "/" + WHATSAPP + "/" + WHATSAPPANIMATEDGIFS + "/";
    public static final String whatsappaudiofilepath = Environment.getExternalStorageDirectory() + "/" + WHATSAPP + "/" + WHATSAPPAUDIO + "/";
    public static final String whatsappvoicefilepath = Environment.getExternalStorageDirectory() + "/" + WHATSAPP + "/" + WHATSVOICE + "/";
    public static final String whatsappstatusfilepath = Environment.getExternalStorageDirectory() + "/" + WHATSAPP + "/" + WHATSSTATUS + "/";

    public static final int MINIMUM_MB = 500000000;
    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    public static final String TEXT_MIME_TYPE = "text/plain";

    /**
     * This group and the next two use codes from 6 to 22. Every value is distinct, and 23 is the
     * next unused number above the range, so any two codes can be told apart when matched against
     * each other.
     */
    public static final Integer UNINSTALL = 6;
    public static final Integer MULTIPLE_UNINSTALL = 7;
    public static final Integer INSTALL = 8;

    public static final Integer READ_PERMISSION = 9;
    public static final Integer WRITE_PERMISSION = 10;
    public static final Integer GET_ACCOUNT_PERMISSION = 15;
    public static final Integer OVERLAY_PERMISSION = 19;


    public static final Integer APK_SEND = 11;
    public static final Integer BLUETOOTH_APK_SEND = 12;
    public static final Integer PACKAGE_USAGE_STATS = 13;
    public static final Integer UPDATE_VERSION = 14;
    public static final Integer DELETE_PACKAGES = 16;
    public static final Integer INSTALL_PACKAGES = 17;
    public static final Integer QUICK_APP_UNINSTALL = 18;
    public static final Integer APP_UNINSTALL_HISTORY = 20;
    public static final Integer DEVICE_DETAILS = 21;
    public static final Integer GET_VERSION = 22;

    public static final String WHATSAPP_PACKAGENAME = "com.whatsapp";
    public static final String GCM_TOKEN = "gcm_token";
    public static final String TERMS_OF_SERVICES = "http://developer.example/tos.html";
    public static final String PRIVACY_POLICY = "http://developer.example/privacy.html";
    public static final String MORE_APPS = "https://play.google.com/store/apps/developer?id=Sample%20Developer&hl=en";
    /**
     * ad_delay is 180000, three times the 60 * 1000 of ad_delay_sixty_seconds. Read as
     * milliseconds, that is three minutes against one.
     */
    public static final int ad_delay = 180000;
    public static final int system_alert_close_delay = 7000;
    public static final int delay = 200;

    /**
     * These three keys are static but not final, unlike REQUEST below, so any code can reassign
     * them at run time.
     */
    public static String FROM = "from";
    public static String TYPE = "type";
    public static String POSITION = "position";
    public static final String REQUEST = "request";
    public static final int progress_delay = 1000;
    public static final String APP_FOLDER_NAME = "SafeUninstaller";
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_NAME = "device_name";
    public static final String OS_VERSION = "os_version";
    public static final String LANGUAGE = "language";
    public static final String GCM_DEVICE_TOKEN = "gcm_device_token";
    public static final String COUNTRY = "country";
    public static final int delay_adaptor = 400;
    public static final int ad_delay_sixty_seconds = 60 * 1000;
    /**
     * Concatenating with "" turns the File from getExternalStoragePublicDirectory into its path
     * string. Unlike the paths above, it gets no trailing slash, so a separator must be added
     * before a file name.
     */
    public static final String internaldownloadfolderpath= "" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

}
