/*
 * Record of one app's package name, label, icon and cache size. All four are set once in the
 * constructor and are then only read through getters, because the class has no setters.
 */
package model;

import android.graphics.drawable.Drawable;

public class AppsListItem {
    private long cacheSize;
    private String packageName;
    private String applicationName;
    private Drawable applicationIcon;

    /**
     * cacheSize is stored exactly as passed in; no unit conversion or check is applied here.
     */
    public AppsListItem(String packageName, String applicationName, Drawable applicationIcon, long cacheSize){
        this.cacheSize = cacheSize;
        this.packageName = packageName;
        this.applicationName = applicationName;
        this.applicationIcon = applicationIcon;
    }

    public Drawable getApplicationIcon() {
        return applicationIcon;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public String getPackageName() {
        return packageName;
    }
}
