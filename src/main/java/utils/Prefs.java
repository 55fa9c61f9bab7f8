/*
 * Keeps the app's settings in one private SharedPreferences file and gives each setting a typed
 * static setter and getter. Every setter and getter reads the static pref field, and only the
 * constructor fills it, so a Prefs must be built with a Context (directly or through getInstance)
 * before any of them runs. Each setter calls editor() to put a fresh editor in the shared static
 * edit field, puts one value and then commits it. Each getter reads its key with a fixed default,
 * logs the key and value through AppDelegate and returns the value. clearUser wipes every key, so
 * later reads fall back to those defaults.
 */
package utils;

import AppDelegate.AppDelegate;
import Constants.Constant;

import static Constants.Tags.*;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {


    /**
     * Holds the most recently constructed instance; the constructor assigns it, so a second
     * construction replaces the earlier one.
     */
    public static Prefs prefs;
    /**
     * Backing store for all the static setters and getters; it stays null until the constructor
     * runs, so any setter or getter called before that throws NullPointerException.
     */
    public static SharedPreferences pref;
    /**
     * Editor shared by all setters: editor() replaces it and commit() writes it, so each setter
     * calls them in that order around its single put.
     */
    public static SharedPreferences.Editor edit;

    /**
     * Registers itself as the shared instance and opens the named preferences file in private
     * mode.
     */
    public Prefs(Context context) {

        prefs = this;
        pref = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns the instance the constructor last stored in prefs, constructing one (which also
     * fills pref) when there is none yet.
     */
    public static synchronized Prefs getInstance(Context cx) {

        // The constructor stores itself in prefs, so the new object needs no assignment here; once
        // prefs is set, later calls ignore cx and return the existing instance.
        if (prefs == null)
            new Prefs(cx);

        return prefs;
    }

    /**
     * Opens the same named file for the caller without touching prefs, pref or edit, so calling it
     * does not make the static setters and getters usable.
     */
    public static synchronized SharedPreferences initInstance(Context cx) {
        return cx.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * A new Editor is taken on each write, so no puts left over from an earlier setter are carried
     * into this commit.
     */
    private static void editor() {
        edit = pref.edit();
    }

    /**
     * commit() writes the pending change on the calling thread before returning, so a getter
     * called right after a setter sees the new value.
     */
    private static void commit() {
        edit.commit();
    }

    //==============================================================================================
    //                                          NOTIFY BATTERY LOW
    //==============================================================================================

    public static void setBatteryNotifyStatus(boolean status){editor();edit.putBoolean(NOTIFY_BATTERY_LOW, status);commit();}
    /**
     * Reads false when the key has never been written; every getter below follows this read, log,
     * return shape with its own default.
     */
    public static boolean getBatteryNotifyStatus(){boolean status = pref.getBoolean(NOTIFY_BATTERY_LOW, false);AppDelegate.Log(NOTIFY_BATTERY_LOW,""+status);return status;}

    //==============================================================================================
    //                                          BACKUP APK Status
    //==============================================================================================

    public static void setBackUpStatus(boolean status){editor();edit.putBoolean(SAVE_APK_BEFORE_UNINSTALL, status);commit();}
    /**
     * Reads false when the key has never been written.
     */
    public static boolean getBackUpStatus(){boolean status = pref.getBoolean(SAVE_APK_BEFORE_UNINSTALL, false);AppDelegate.Log(SAVE_APK_BEFORE_UNINSTALL,""+status);return status;}

    //==============================================================================================
    //                                          SHOW MORE Status
    //==============================================================================================

    public static void setShowMoreStatus(boolean status){editor();edit.putBoolean(SHOW_MORE, status);commit();}
    /**
     * Reads false when the key has never been written.
     */
    public static boolean getShowMoreStatus(){boolean status = pref.getBoolean(SHOW_MORE, false);AppDelegate.Log(SHOW_MORE,""+status);return status;}

    //==============================================================================================
    //                                          NOTIFICATION Status
    //==============================================================================================

    public static void setNotificationStatus(boolean status){editor();edit.putBoolean(NOTIFICATION_STATUS, status);commit();}
    /**
     * Reads false when the key has never been written.
     */
    public static boolean getNotificationStatus(){boolean status = pref.getBoolean(NOTIFICATION_STATUS, false);AppDelegate.Log(NOTIFICATION_STATUS,""+status);return status;}

    //==============================================================================================
    //                                          RATE NOW Status
    //==============================================================================================

    public static void setRateNowStatus(boolean status){editor();edit.putBoolean(RATE_NOW, status);commit();}
    /**
     * Unlike the flags above, this defaults to true, so an unset key reads as enabled.
     */
    public static boolean getRateNowStatus(){boolean status = pref.getBoolean(RATE_NOW, true);AppDelegate.Log(RATE_NOW,""+status);return status;}

    //==============================================================================================
    //                                          NIGHT MODE Status
    //==============================================================================================

    public static void setNightModeStatus(boolean status){editor();edit.putBoolean(NIGHT_MODE, status);commit();}
    /**
     * Reads false when unset; this key is stored apart from NIGHT_MODE_AUTO, so the two flags are
     * read and written independently.
     */
    public static boolean getNightModeStatus(){
        boolean status = pref.getBoolean(NIGHT_MODE, false);
        AppDelegate.Log(NIGHT_MODE,""+status);
        return status;}

    //==============================================================================================
    //                                          NIGHT MODE Auto Status
    //==============================================================================================

    public static void setNightModeAutoStatus(boolean status){editor();edit.putBoolean(NIGHT_MODE_AUTO, status);commit();}
    /**
     * Reads false when unset, independent of the NIGHT_MODE flag.
     */
    public static boolean getNightModeAutoStatus(){
        boolean status = pref.getBoolean(NIGHT_MODE_AUTO, false);
        AppDelegate.Log(NIGHT_MODE_AUTO,""+status);
        return status;}

    //==============================================================================================
    //                                          Tutorial Status
    //==============================================================================================

    public static void setTutorialStatus(boolean status){editor();edit.putBoolean(TUTORIAL_STATUS, status);commit();}
    /**
     * Defaults to true, so before any setTutorialStatus call this reads as enabled.
     */
    public static boolean getTutorialStatus(){boolean status = pref.getBoolean(TUTORIAL_STATUS, true);
        AppDelegate.Log(TUTORIAL_STATUS,""+status);return status;}

    //==============================================================================================
    //                                          Review Reminder Time
    //==============================================================================================

    public static void setReviewReminderTime(long status){editor();edit.putLong(REVIEW_REMINDER_TIME, status);commit();}
    /**
     * Stored as a long with 0 as the unset value, so callers cannot tell a stored 0 from a key
     * that was never written.
     */
    public static long getReviewReminderTime(){long status = pref.getLong(REVIEW_REMINDER_TIME, 0);AppDelegate.Log(REVIEW_REMINDER_TIME,""+status);return status;}

    //==============================================================================================
    //                                          COUNT OF RATE ALERT
    //==============================================================================================

    public static void setRateNowStatusCount(int status){editor();edit.putInt(COUNT_OF_RATE_ALERT, status);commit();}
    /**
     * Nothing here increments the count; a caller must read it, add to it and write it back
     * through setRateNowStatusCount, and an unset key starts at 0.
     */
    public static int getRateNowStatusCount(){int status = pref.getInt(COUNT_OF_RATE_ALERT, 0);AppDelegate.Log(COUNT_OF_RATE_ALERT,""+status);return status;}

    //==============================================================================================
    //                                          INSTALLED DATE
    //==============================================================================================

    public static void setInstalledDateTime(long status){editor();edit.putLong(INSTALLED_DATE, status);commit();}
    /**
     * Stored as a long; reads 0 until setInstalledDateTime has been called.
     */
    public static long getInstalledDateTime(){long status = pref.getLong(INSTALLED_DATE, 0);AppDelegate.Log(INSTALLED_DATE,""+status);return status;}

    //==============================================================================================
    //                                          PREMIUM IMAGE
    //==============================================================================================

    public static void setPremiumImageStatus(boolean status){editor();edit.putBoolean(PREMIUM_IMAGE, status);commit();}
    /**
     * Defaults to true when the key has never been written.
     */
    public static boolean getPremiumImageStatus(){boolean status = pref.getBoolean(PREMIUM_IMAGE, true);AppDelegate.Log(PREMIUM_IMAGE,""+status);return status;}

    //==============================================================================================
    //                                          Language
    //==============================================================================================

    public static void setLanguageCode(String status){editor();edit.putString(LANGUAGE, status);commit();}
    /**
     * Falls back to "en" when no language code has been stored.
     */
    public static String getLanguageCode(){String status = pref.getString(LANGUAGE, "en");AppDelegate.Log(LANGUAGE,""+status);return status;}

    //==============================================================================================
    //                                          ANDROID 6 ALERT STATUS
    //==============================================================================================

    public static void setAndroid6AlertStatus(boolean status){editor();edit.putBoolean(ANDROID_6_ALERT, status);commit();}
    /**
     * Reads false when the key has never been written.
     */
    public static boolean getAndroid6AlertStatus(){boolean status = pref.getBoolean(ANDROID_6_ALERT, false);AppDelegate.Log(ANDROID_6_ALERT,""+status);return status;}

    //==============================================================================================
    //                                          QUICK APP STATUS
    //==============================================================================================

    public static void setQuickAppStatus(boolean status){editor();edit.putBoolean(QUICK_APP_STATUS, status);commit();}
    /**
     * Defaults to true when the key has never been written.
     */
    public static boolean getQuickAppStatus(){boolean status = pref.getBoolean(QUICK_APP_STATUS, true);AppDelegate.Log(QUICK_APP_STATUS,""+status);return status;}

    //==============================================================================================
    //                                          QUICK APP SORT TYPE
    //==============================================================================================

    public static void setQuickAppSortType(String status){editor();edit.putString(QUICK_APP_SORT_BY, status);commit();}
    /**
     * The default is the literal "Large Memory Apps", so any caller comparing sort types must
     * match that exact string when nothing has been stored.
     */
    public static String getQuickAppSortType(){String status = pref.getString(QUICK_APP_SORT_BY, "Large Memory Apps");AppDelegate.Log(QUICK_APP_SORT_BY,""+status);return status;}

    //==============================================================================================
    //                                          GCM DEVICE TOKEN
    //==============================================================================================

    public static void setGCMToken(String gcmToken){
        editor();
        // The key comes from Constant instead of the statically imported Tags keys that the other
        // settings use.
        edit.putString(Constant.GCM_DEVICE_TOKEN, gcmToken);
        commit();
    }
    public static String getGCMToken(){
        // Returns an empty string, not null, when no token has been stored, so callers test for
        // emptiness.
        String gcmToken = pref.getString(Constant.GCM_DEVICE_TOKEN,"");
        AppDelegate.Log(Constant.GCM_DEVICE_TOKEN,""+gcmToken);
        return gcmToken;
    }

    //==============================================================================================
    //                                          COUNTRY
    //==============================================================================================

    public static void setCountry(String status){editor();edit.putString(COUNTRY, status);commit();}
    /**
     * Returns an empty string when no country has been stored.
     */
    public static String getCountry(){String status = pref.getString(COUNTRY, "");AppDelegate.Log(COUNTRY,""+status);return status;}

    //==============================================================================================
    //                                          ANIMATE MANAGE ICON
    //==============================================================================================

    public static void setAnimateManageIconStatus(boolean status){
        editor();
        edit.putBoolean(ANIMATE_MANAGE_ICON, status);
        commit();
    }
    public static boolean getAnimateManageIconStatus(){
        // Defaults to true when the key has never been written.
        boolean status = pref.getBoolean(ANIMATE_MANAGE_ICON,true);
        AppDelegate.Log(ANIMATE_MANAGE_ICON,""+status);
        return status;
    }


    //****************************** Preference Clear ********************************

    public void clearUser() {

        // Clears every key in the file, not only some of them, so each getter above returns its
        // default afterwards; it works only on static state even though it is an instance method.
        editor();
        edit.clear();
        commit();
        AppDelegate.LogP("clearUser = true");

    }

}
