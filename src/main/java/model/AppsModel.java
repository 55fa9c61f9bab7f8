/*
 * Builds a snapshot of one installed app from PackageManager. The full constructor reads install
 * and update times, version, requested permissions, label, launch component, source path, system
 * flag and enabled state. For non-system apps it then passes itself to
 * AppDelegate.calculateTotalSizeOfApk. Size fields and the selection and expand flags are plain
 * state that setters change after construction. The no-argument constructor sets the same empty
 * lists and flags without any lookup, so every other value must come through setters. Lookup
 * failures are caught, so a partly filled model is still returned.
 */
package model;

import AppDelegate.AppDelegate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import loader.cache.IconCache;

import uninstall.apps.uninstall.free.AppController;

public class AppsModel {

    @Expose
    private String appName;
    @Expose
    private String packageName;
    @Expose
    private String versionCode;
    @Expose
    private String versionName;
    @Expose
    private String filePath;
    @Expose
    private long lastUpdateTime;
    @Expose
    private long firstInstallTime;
    @Expose
    private Bitmap bitmap;
    /**
     * The full constructor reads this flag to decide whether to call the size calculation.
     */
    private boolean systemApp;
    /**
     * iconCache, labelCache and pm are only stored and returned; nothing in this class reads them.
     */
    private IconCache iconCache;
    private boolean sizeCalculated;
    private HashMap<Object,CharSequence> labelCache;
    private PackageManager pm;
    /**
     * Sizes hold whatever was last set. totalSize is never summed from code, data and cache sizes
     * here. sizeCalculated is a separate flag that no size setter touches.
     */
    private long codeSize;
    private long dataSize;
    private long cacheSize;
    private long totalSize;
    private long excodeSize;
    private long exdataSize;
    private long excacheSize;
    private long extotalSize;
    @Expose
    private String uninstallTime;
    /**
     * permissions holds the list returned by AppDelegate.setCustomPermissionText2. After a
     * successful lookup, originalPermissions is the very same list object as requestedPermissions,
     * so a change to one shows in the other.
     */
    private List<String> permissions, originalPermissions;
    List<String> requestedPermissions;
    private boolean selected, more;
    private ComponentName componentName;
    private boolean enable;
    /**
     * packageInfo holds the GET_ACTIVITIES lookup and permissionPackageInfo the GET_PERMISSIONS
     * lookup. Both stay null if the lookup fails or the no-argument constructor is used.
     */
    private PackageInfo packageInfo,permissionPackageInfo;

    /**
     * The parameter named packageInfo is an ApplicationInfo. It differs from the PackageInfo
     * field, which is always reached through this.
     */
    public AppsModel(Context context, PackageManager pm, ApplicationInfo packageInfo) {
        // Defaults are set before any lookup so that the lists are non-null even when everything
        // below fails.
        permissions = new ArrayList<>();
        requestedPermissions = new ArrayList<>();
        originalPermissions = new ArrayList<>();
        selected = false;
        more = false;
        enable = true;
        this.packageInfo = null;
        permissionPackageInfo = null;

        try {
            // If the package is not installed this throws, and the catch skips the rest of the
            // block. Times then stay 0, version fields stay null and the permission lists stay
            // empty.
            this.packageInfo = pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_ACTIVITIES);
            permissionPackageInfo = pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS);
            this.firstInstallTime = this.packageInfo.firstInstallTime;
            this.lastUpdateTime = this.packageInfo.lastUpdateTime;
            // The int version code is kept as text, so 42 becomes "42".
            this.versionCode = Integer.toString(this.packageInfo.versionCode);
            this.versionName = this.packageInfo.versionName;
            requestedPermissions.clear();
            // requestedPermissions is null for an app that requests none. Otherwise each name is
            // copied, so an app requesting CAMERA and INTERNET gives a two-entry list.
            if (permissionPackageInfo.requestedPermissions != null) {
                for (String permission : permissionPackageInfo.requestedPermissions) {
                    requestedPermissions.add(permission);
                }
            }
            this.permissions = AppDelegate.setCustomPermissionText2(context, packageInfo.packageName, requestedPermissions);
            this.originalPermissions = requestedPermissions;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // packageName is set first because the name cache, the launch-intent query and the
            // later size call all key on it.
            this.packageName = packageInfo.packageName;
            // A cached name is preferred over asking PackageManager for the label.
            if(AppController.appsNameCache.get(packageName) != null){
                this.appName = AppController.appsNameCache.get(packageName);
            }else {
                this.appName = pm.getApplicationLabel(packageInfo).toString();
            }
            // The launcher activity, if the app has one.
            Intent launchIntent = pm.getLaunchIntentForPackage(this.packageName);
            // getComponent is called only when an intent came back. Calling it on null would
            // throw, and the catch below would then overwrite the name with "".
            this.componentName = launchIntent == null ? null : launchIntent.getComponent();
        } catch (Exception e) {
            // Any failure in this block, including the label lookup, leaves appName as "" rather
            // than null.
            this.appName = "";
            e.printStackTrace();
        }

        // sourceDir is the path of the app's base APK.
        this.filePath = packageInfo.sourceDir;
        // System apps skip the size call, so their sizes stay 0 unless they are set later.
        setSystemApp(AppController.isSystemPackage(packageInfo));
        if(!isSystemApp()){
            AppDelegate.calculateTotalSizeOfApk(this,pm,packageName);
        }

        // The default of true is replaced by the app's actual enabled state.
        this.enable = packageInfo.enabled;
    }

    /**
     * Only the lists and flags are set; names, times and sizes keep their Java defaults of null or
     * 0.
     */
    public AppsModel() {
        permissions = new ArrayList<>();
        requestedPermissions = new ArrayList<>();
        originalPermissions = new ArrayList<>();
        selected = false;
        more = false;
        enable = true;
        packageInfo = null;
        permissionPackageInfo = null;
    }

    public long getExcodeSize() {
        return excodeSize;
    }

    public void setExcodeSize(long excodeSize) {
        this.excodeSize = excodeSize;
    }

    public long getExdataSize() {
        return exdataSize;
    }

    public void setExdataSize(long exdataSize) {
        this.exdataSize = exdataSize;
    }

    public long getExcacheSize() {
        return excacheSize;
    }

    public void setExcacheSize(long excacheSize) {
        this.excacheSize = excacheSize;
    }

    public long getExtotalSize() {
        return extotalSize;
    }

    public void setExtotalSize(long extotalSize) {
        this.extotalSize = extotalSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCodeSize() {
        return codeSize;
    }

    public void setCodeSize(long codeSize) {
        this.codeSize = codeSize;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSizeCalculated() {
        return sizeCalculated;
    }

    public void setSizeCalculated(boolean sizeCalculated) {
        this.sizeCalculated = sizeCalculated;
    }

    public PackageManager getPm() {
        return pm;
    }

    public void setPm(PackageManager pm) {
        this.pm = pm;
    }

    public HashMap<Object, CharSequence> getLabelCache() {
        return labelCache;
    }

    public void setLabelCache(HashMap<Object, CharSequence> labelCache) {
        this.labelCache = labelCache;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that edits it changes this model.
     */
    public List<String> getPermissions() {
        return permissions;
    }

    /**
     * Replaces only the permissions reference; originalPermissions keeps its old list.
     */
    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }

    public IconCache getIconCache() {
        return iconCache;
    }

    public void setIconCache(IconCache iconCache) {
        this.iconCache = iconCache;
    }

    /**
     * Changing this after construction does not rerun or undo the size calculation.
     */
    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public String getUninstallTime() {
        return uninstallTime;
    }

    public void setUninstallTime(String uninstallTime) {
        this.uninstallTime = uninstallTime;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Only updates this flag; nothing here enables or disables the app on the device.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    /**
     * Returns the live list, which after the full constructor is the same object as
     * requestedPermissions.
     */
    public List<String> getOriginalPermissions() {
        return originalPermissions;
    }

    public void setOriginalPermissions(List<String> originalPermissions) {
        this.originalPermissions = originalPermissions;
    }
}
