/*
 * Finds reclaimable items in five groups: app caches, running processes, DCIM thumbnails, and APK
 * files and empty folders on external storage. The user selects and clears them in an expandable
 * list. ScanTask collects everything off the main thread into fresh collections and swaps them
 * into groups, childrenByGroup and allChildren, which the adapter and the size totals read.
 * CleanTask acts on every selected child: it deletes files, kills processes or clears this app's
 * own cache, and it queues other apps' caches. That queue is drained one app at a time through
 * each app's storage settings, with onResume advancing it, and a rescan follows once nothing is
 * pending.
 */
package uninstall.apps.uninstall.free;

import Adaptors.CleanerExpandableAdaptor;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import interfaces.OnChildItemChecked;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.AppsModel;
import model.CleanerActivityDataModel;
import model.CleanerActivityGroupDataModel;

import org.apache.commons.io.FileUtils;

import utils.AlertBoxes;
import utils.Prefs;

public class CleanerActivity extends AppCompatActivity implements View.OnClickListener, OnChildItemChecked {
    private Context context;
    private TextView totalSizeText, groupTotalsText, selectedSizeText;
    private ImageButton backButton;
    private Button cleanButton;
    private ExpandableListView listView;
    private CleanerExpandableAdaptor adapter;
    private Prefs prefs;

    /**
     * Group order is display order, and each group keys its child list in childrenByGroup.
     * allChildren holds the same model objects flattened, so a flag set on a child is seen through
     * both.
     */
    private ArrayList<CleanerActivityGroupDataModel> groups = new ArrayList<>();
    private HashMap<CleanerActivityGroupDataModel, ArrayList<CleanerActivityDataModel>> childrenByGroup = new HashMap<>();
    private ArrayList<CleanerActivityDataModel> allChildren = new ArrayList<>();

    /**
     * Package names of other apps whose cache was selected; CleanTask fills it and
     * clearNextAppCache takes from the front.
     */
    private ArrayList<String> pendingCachePackages = new ArrayList<>();
    /**
     * True while the user is sent to a settings screen; onResume uses it to tell a return from
     * settings apart from any other resume.
     */
    private boolean cacheClearPending = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_activity);
        initViews();
    }

    private void initViews() {
        context = this;
        prefs = new Prefs(context);
        totalSizeText = findViewById(R.id.totalSizeTxt);
        groupTotalsText = findViewById(R.id.groupTotalsTxt);
        selectedSizeText = findViewById(R.id.selectedSizeTxt);
        backButton = findViewById(R.id.backImgBtn);
        backButton.setOnClickListener(this);
        cleanButton = findViewById(R.id.cleanBtn);
        cleanButton.setOnClickListener(this);
        listView = findViewById(R.id.cleanerElv);

        // The adapter starts with empty collections; each finished ScanTask hands it the new ones
        // through notifyMe.
        adapter = new CleanerExpandableAdaptor(context, groups, childrenByGroup, allChildren, this);
        listView.setAdapter(adapter);

        // The first scan starts as soon as the views are bound.
        new ScanTask().execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImgBtn:
                onBackPressed();
                break;
            case R.id.cleanBtn:
                // Cleaning starts only when at least one child in any group has a selection flag
                // set.
                if (hasSelectedItems()) {
                    new CleanTask().execute();
                } else {
                    AppDelegate.showToast(context, context.getResources().getString(R.string.no_selection));
                }
                break;
        }
    }

    @Override
    public void onItemChildSelectedAtPosition(boolean isChecked, Integer childPosition, Integer parentPosition, String appName) {
        // The arguments are ignored; the selected size is recomputed over all children each time.
        updateSelectedSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from an app's storage settings: open the next selected app, or rescan when done.
        if (cacheClearPending) {
            // Reset first so that a later resume not coming from settings does nothing;
            // clearNextAppCache sets it again before leaving.
            cacheClearPending = false;
            if (pendingCachePackages.isEmpty()) {
                // The queue is drained, or was emptied by the overlay-permission path, so a rescan
                // shows what was cleared.
                new ScanTask().execute();
            } else {
                clearNextAppCache();
            }
        }
    }

    private ArrayList<CleanerActivityDataModel> getCacheList() {
        ArrayList<CleanerActivityDataModel> list = new ArrayList<>();
        PackageManager packageManager = getPackageManager();

        // As a side effect this also stores both sizes in AppController's static fields; CleanTask
        // sets them to 0 after clearing.
        AppController.internalCache = getFolderSize(getCacheDir());
        AppController.externalCache = getFolderSize(getExternalCacheDir());
        CleanerActivityDataModel ownModel = new CleanerActivityDataModel();
        ownModel.headerId = getString(R.string.cache);
        ownModel.packageName = getPackageName();
        ownModel.cacheAppName = getString(R.string.app_name);
        ownModel.cacheFolderPath = getCacheDir().getAbsolutePath();
        // This app's own entry sums internal and external cache, so 2,000,000 + 500,000 bytes
        // gives 2,500,000; the entry is listed only when that sum is above zero.
        ownModel.totalCacheSize = AppController.internalCache + AppController.externalCache;
        if (ownModel.totalCacheSize > 0) {
            list.add(ownModel);
        }

        for (ApplicationInfo applicationInfo : packageManager.getInstalledApplications(0)) {
            // System packages are left out, and so is this app, which was already counted above.
            if (AppController.isSystemPackage(applicationInfo) || applicationInfo.packageName.equals(getPackageName())) {
                continue;
            }
            AppsModel appsModel = new AppsModel();
            appsModel.setPackageName(applicationInfo.packageName);
            // getCacheOfApp receives the model and the package name, and the two cache sizes are
            // then read back from the model.
            AppDelegate.getCacheOfApp(appsModel, packageManager, applicationInfo.packageName);
            long cacheSize = appsModel.getCacheSize() + appsModel.getExcacheSize();
            // Apps with no cache at all get no row.
            if (cacheSize > 0) {
                CleanerActivityDataModel model = new CleanerActivityDataModel();
                model.headerId = getString(R.string.cache);
                model.packageName = applicationInfo.packageName;
                model.cacheAppName = packageManager.getApplicationLabel(applicationInfo).toString();
                model.totalCacheSize = cacheSize;
                list.add(model);
            }
        }
        return list;
    }

    /**
     * Walks dir recursively, collecting .apk files and folders that have nothing in them.
     */
    private void scanStorage(File dir, ArrayList<CleanerActivityDataModel> apkList, ArrayList<CleanerActivityDataModel> emptyList) {
        // listFiles returns null for a path that is not a readable directory, which ends this
        // branch of the walk.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                // Only folders with zero entries are listed, and a folder whose listing is null
                // goes to the recursive call and stops there. If a folder holds just an empty
                // subfolder, only the subfolder is listed.
                if (children != null && children.length == 0) {
                    CleanerActivityDataModel model = new CleanerActivityDataModel();
                    model.headerId = getString(R.string.empty);
                    model.emptyFolderPath = file.getAbsolutePath();
                    // File.length is unspecified for directories, so this is whatever the
                    // filesystem reports, not the size of any contents.
                    model.emptyFolderSize = file.length();
                    emptyList.add(model);
                } else {
                    scanStorage(file, apkList, emptyList);
                }
            } else if (file.getName().toLowerCase().endsWith(".apk")) {
                CleanerActivityDataModel model = new CleanerActivityDataModel();
                model.headerId = getString(R.string.apk);
                model.appName = file.getName();
                model.appfilePath = file.getAbsolutePath();
                model.appFileSize = file.length();
                // getPackageArchiveInfo returns null for files it cannot parse, and the package
                // name is then left empty.
                PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
                model.apkPackageName = packageInfo != null ? packageInfo.packageName : "";
                apkList.add(model);
            }
        }
    }

    private ArrayList<CleanerActivityDataModel> getProcessList() {
        ArrayList<CleanerActivityDataModel> list = new ArrayList<>();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> running = activityManager.getRunningAppProcesses();
        if (running == null) {
            return list;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : running) {
            // Skips unnamed processes and every process of this app, including names with a colon
            // suffix, since those also start with the package name.
            if (processInfo.processName == null || processInfo.processName.startsWith(getPackageName())) {
                continue;
            }
            CleanerActivityDataModel model = new CleanerActivityDataModel();
            model.headerId = getString(R.string.process);
            model.processName = processInfo.processName;
            // The part before the first colon is the package, so "pkg.name:remote" gives
            // "pkg.name"; a name without a colon is used whole.
            model.packageName = processInfo.processName.split(":")[0];
            model.pid = processInfo.pid;
            model.uid = processInfo.uid;
            try {
                model.processAppName = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(model.packageName, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package keeps the raw process name as its label.
                model.processAppName = processInfo.processName;
            }
            list.add(model);
        }
        return list;
    }

    private ArrayList<CleanerActivityDataModel> getThumbnailList() {
        ArrayList<CleanerActivityDataModel> list = new ArrayList<>();
        // Only the top level of this folder is read and subfolders are skipped; a missing folder
        // gives null and thus an empty list.
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails").listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            if (file.isFile()) {
                CleanerActivityDataModel model = new CleanerActivityDataModel();
                model.headerId = getString(R.string.thumbs);
                model.thumbnailName = file.getName();
                model.pathOfThumnail = file.getAbsolutePath();
                model.thumbnailSize = file.length();
                list.add(model);
            }
        }
        return list;
    }

    private long getFolderSize(File dir) {
        // getExternalCacheDir can return null when external storage is unavailable; a null or
        // missing folder counts as 0 bytes.
        return dir != null && dir.exists() ? FileUtils.sizeOfDirectory(dir) : 0;
    }

    private void cleanFolder(File dir) {
        try {
            if (dir != null && dir.exists()) {
                // Deletes the contents but keeps the folder itself; an IOException stops the
                // cleaning of that folder and is only logged.
                FileUtils.cleanDirectory(dir);
            }
        } catch (IOException e) {
            AppDelegate.LogE(e);
        }
    }

    /**
     * Only the field of the child's own kind is filled, so adding them all gives its size.
     */
    private long getSize(CleanerActivityDataModel model) {
        // For example, an APK child with appFileSize 5,000,000 and the other three fields at 0
        // gives 5,000,000.
        return model.totalCacheSize + model.appFileSize + model.thumbnailSize + model.emptyFolderSize;
    }

    private boolean isSelected(CleanerActivityDataModel model) {
        // A child counts as selected when any one of the five kind-specific flags is set.
        return model.isCacheFolderSelected || model.isApkSelected || model.isProcessSelected
                || model.isThumbSelected || model.isEmptyFolderSelected;
    }

    private boolean hasSelectedItems() {
        for (CleanerActivityDataModel model : allChildren) {
            if (isSelected(model)) {
                return true;
            }
        }
        return false;
    }

    private void updateSelectedSize() {
        long size = 0;
        for (CleanerActivityDataModel model : allChildren) {
            if (isSelected(model)) {
                size += getSize(model);
            }
        }
        selectedSizeText.setText(getString(R.string.selected) + " : " + AppDelegate.humanReadableByteCount(size));
    }

    private void updateTotals() {
        long totalSize = 0;
        StringBuilder builder = new StringBuilder();
        for (CleanerActivityGroupDataModel group : groups) {
            long groupSize = 0;
            // addGroup put every group into childrenByGroup together with its list, so this lookup
            // finds it.
            for (CleanerActivityDataModel model : childrenByGroup.get(group)) {
                groupSize += getSize(model);
            }
            totalSize += groupSize;
            if (builder.length() != 0) {
                builder.append("\n");
            }
            // Builds one line per group: its title, the child count in brackets, then the
            // formatted size; the grand total goes to totalSizeText.
            builder.append(group.groupTitle).append(" (").append(childrenByGroup.get(group).size()).append(") : ")
                    .append(AppDelegate.humanReadableByteCount(groupSize));
        }
        totalSizeText.setText(AppDelegate.humanReadableByteCount(totalSize));
        groupTotalsText.setText(builder.toString());
    }

    /**
     * Other apps' cache can only be cleared by the user from each app's storage settings, one app
     * at a time; onResume moves on to the next one.
     */
    private void clearAppsCache() {
        // When this stored flag is set, the instruction dialog is skipped and the first app's
        // settings open at once.
        if (Prefs.getAndroid6AlertStatus()) {
            clearNextAppCache();
        } else {
            // The first listener gives up on other apps' caches and rescans; the second starts the
            // settings loop.
            AlertBoxes.showCacheAlert(context, context.getResources().getString(R.string.setting_cache_instruction), prefs, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pendingCachePackages.clear();
                    new ScanTask().execute();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearNextAppCache();
                }
            });
        }
    }

    private void clearNextAppCache() {
        // Set before either branch, so whichever screen opens, the next onResume either continues
        // the loop or rescans.
        cacheClearPending = true;
        // From API 23 the overlay grant is checked first; without it the queue is dropped and the
        // permission screen opens instead of an app's settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            // The user grants the overlay permission and then cleans again.
            pendingCachePackages.clear();
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            startActivityForResult(intent, Constant.OVERLAY_PERMISSION);
        } else {
            // remove(0) takes the next package off the queue; callers reach this point only with a
            // non-empty queue, because remove(0) on an empty list throws.
            AppDelegate.openAppStorageSetting(context, CleanerActivity.this, pendingCachePackages.remove(0));
            AlertBoxes.showSystemAlert(context, context.getResources().getString(R.string.setting_cache_instruction));
        }
    }

    class ScanTask extends AsyncTask<Void, Void, Void> {
        /**
         * The scan fills these private collections and swaps them in only on the main thread, so
         * the adapter's data never changes while a scan is running.
         */
        private ArrayList<CleanerActivityGroupDataModel> scannedGroups = new ArrayList<>();
        private HashMap<CleanerActivityGroupDataModel, ArrayList<CleanerActivityDataModel>> scannedChildren = new HashMap<>();
        private ArrayList<CleanerActivityDataModel> scannedAll = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppDelegate.showDefaultProgreeDialog(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<CleanerActivityDataModel> apkList = new ArrayList<>();
            ArrayList<CleanerActivityDataModel> emptyList = new ArrayList<>();
            // Storage is walked once from the external storage root, filling both the APK list and
            // the empty-folder list.
            scanStorage(Environment.getExternalStorageDirectory(), apkList, emptyList);

            // The order of these calls fixes the group order on screen: cache, APK, process,
            // thumbnails, then empty folders.
            addGroup(getString(R.string.cache), getCacheList());
            addGroup(getString(R.string.apk), apkList);
            addGroup(getString(R.string.process), getProcessList());
            addGroup(getString(R.string.thumbs), getThumbnailList());
            addGroup(getString(R.string.empty), emptyList);
            return null;
        }

        private void addGroup(String title, ArrayList<CleanerActivityDataModel> children) {
            CleanerActivityGroupDataModel group = new CleanerActivityGroupDataModel();
            group.groupTitle = title;
            // Children start unselected, so their group does too.
            group.isGroupSelected = false;
            scannedGroups.add(group);
            scannedChildren.put(group, children);
            scannedAll.addAll(children);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread; the old collections are dropped and the adapter receives
            // the new ones.
            groups = scannedGroups;
            childrenByGroup = scannedChildren;
            allChildren = scannedAll;
            adapter.notifyMe(groups, childrenByGroup, allChildren);
            updateTotals();
            // Recomputed for the new children, so both totals reflect the latest scan.
            updateSelectedSize();
            AppDelegate.hideDefaultProgreeDialog();
        }
    }

    class CleanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppDelegate.showDefaultProgreeDialog(context);
            // Emptied before doInBackground refills it, so packages from an earlier clean do not
            // carry over.
            pendingCachePackages.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Each child gets exactly one action, chosen by the first flag that is set, in this
            // order.
            for (CleanerActivityDataModel model : allChildren) {
                if (model.isApkSelected) {
                    // The delete result is not checked; a file that fails to delete simply shows
                    // up again on the next scan.
                    new File(model.appfilePath).delete();
                } else if (model.isThumbSelected) {
                    new File(model.pathOfThumnail).delete();
                } else if (model.isEmptyFolderSelected) {
                    // File.delete removes a directory only while it is empty, so a folder that
                    // gained entries since the scan stays.
                    new File(model.emptyFolderPath).delete();
                } else if (model.isProcessSelected) {
                    // Kills by the package part of the process name, which ends every background
                    // process of that package, not just this one.
                    activityManager.killBackgroundProcesses(model.packageName);
                } else if (model.isCacheFolderSelected) {
                    // This app's own cache is cleaned directly; other apps' caches can only be
                    // queued.
                    if (model.packageName.equals(getPackageName())) {
                        cleanFolder(getCacheDir());
                        cleanFolder(getExternalCacheDir());
                        AppController.internalCache = 0;
                        AppController.externalCache = 0;
                    } else {
                        pendingCachePackages.add(model.packageName);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            AppDelegate.hideDefaultProgreeDialog();
            // If nothing is queued, rescan now; otherwise the settings loop runs, and the rescan
            // comes from onResume once the queue is empty.
            if (pendingCachePackages.isEmpty()) {
                new ScanTask().execute();
            } else {
                clearAppsCache();
            }
        }
    }
}
