/*
 * Shows the apps from AppPermissionActivity's list that match the category title passed in the
 * intent, and gives each row two actions: a tap opens that app's permission list, and the other
 * callback opens an options dialog. The dialog can open app details settings, the store page,
 * launch the app, uninstall it (after backing up the APK when backups are on), share a copied APK,
 * or open storage settings. A copied APK is tracked in the static savedApkFile plus a database
 * row. A cancelled uninstall or a Back press deletes both, while a package-removed broadcast keeps
 * them and records the app as uninstalled. The static specificCategoryAppObj lets
 * Specific_App_Permission read list, and isOverlayPending makes onResume refresh cache data after
 * a settings screen.
 */
package uninstall.apps.uninstall.free;

import Adaptors.SpecificCategoryAppAdaptor;

import AppDelegate.AppDelegate;

import Constants.Constant;
import Constants.Tags;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import database.DBAdapter;

import interfaces.OnGetItemPosition;
import interfaces.PackageRemoveReceiver;
import interfaces.RecyclerClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.AppChoserModel;
import model.AppInfoModel;
import model.AppsModel;

import org.apache.commons.io.FileUtils;

import receiver.PackageRemoverBroadcastReceiver;

import utils.AlertBoxes;
import utils.AppHelper;
import utils.FileUtil;
import utils.Prefs;

public class SpecificCategoryApps extends AppCompatActivity implements View.OnClickListener, OnGetItemPosition, PackageRemoveReceiver, RecyclerClickListener {
    /**
     * Set once the share chooser has been started and reset on the next onResume.
     */
    private static boolean isShareLaunched = false;
    /**
     * Set by handleStorageSettings before leaving for a settings screen; onResume consumes it once
     * to refresh the cache data of packageName and redraw the list.
     */
    private static boolean isOverlayPending = false;
    /**
     * The filtered rows shown by the adapter. Positions from the adapter and from
     * Specific_App_Permission index into it, so a removal shifts every later position.
     */
    public ArrayList<AppInfoModel> list = new ArrayList<>();
    public ArrayList<AppChoserModel> appChoserDataList = new ArrayList<>();
    public ArrayList<AppsModel> DataItemSelected = new ArrayList<>();
    public Boolean isMoreOptionAlertFileEnabled = false;
    public Boolean isMoreOptionAlertLinkEnabled = false;
    public Boolean saveToShare = false;
    /**
     * Set in initViews to the most recently created instance, so Specific_App_Permission can reach
     * list without it being passed in the intent.
     */
    public static SpecificCategoryApps specificCategoryAppObj;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView noOfPermissionText;
    private TextView titleText;
    private ImageButton backButton;
    private SpecificCategoryAppAdaptor adapter;
    private PackageRemoverBroadcastReceiver packageRemovedReceiver;
    private Context context;
    private Prefs prefs;
    /**
     * Package of the app whose options dialog was opened last. Dialog actions, the settings return
     * path and the cleanup code all read this field when they run, not a value captured when the
     * dialog opened.
     */
    private String packageName;
    /**
     * The copy made for the options dialog or uninstall now in progress. Each new dialog clears
     * it, so a cancel or Back deletes only a copy made for its own package.
     */
    private static File savedApkFile;
    private String message;
    private String categoryTitle = "";
    private DBAdapter dbAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specific_app_permission_fragment);
        initViews();
    }

    /**
     * Context, prefs and dbAdapter are assigned here before loadAppsForCategory builds the
     * adapter, which needs them.
     */
    private void initViews() {
        context = this;
        prefs = new Prefs(context);
        dbAdapter = new DBAdapter(context);
        specificCategoryAppObj = this;
        recyclerView = findViewById(R.id.savedAppRv);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        backButton = findViewById(R.id.backImgBtn);
        backButton.setOnClickListener(this);
        noOfPermissionText = findViewById(R.id.noOfPermissionTxt);
        noOfPermissionText.setVisibility(View.GONE);
        titleText = findViewById(R.id.titleTxt);
        // Placeholder that is replaced by the category title a few lines below.
        titleText.setText(context.getResources().getString(R.string.permission_checking));

        if (getIntent() != null) {
            categoryTitle = getIntent().getStringExtra(Constant.FROM);
        }

        titleText.setText(categoryTitle);

        loadAppsForCategory();

    }


    /**
     * Rebuilds list from AppPermissionActivity's list, which must already be filled, keeping
     * entries whose categoryTitle contains this screen's title. The kept objects are the same
     * instances, not copies.
     */
    private void loadAppsForCategory() {
        list.clear();
        for (AppInfoModel infoModel : AppPermissionActivity.appPermissionActObj.list) {
            if (infoModel.categoryTitle.contains(categoryTitle)) {
                list.add(infoModel);
            }
        }
        // The activity is passed for both callbacks it implements, so row taps reach onClickItem
        // and option requests reach getItemPosition.
        adapter = new SpecificCategoryAppAdaptor(context, list, this, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClickItem(int position) {
        // A tap on a row opens the permission list for that row.
        openPermissionScreen(position);
    }

    @Override
    public void getItemPosition(String from, Integer position) {
        // The from argument is ignored. The receiver is registered again every time a dialog
        // opens, so a removal started from this dialog reaches getPackageRemoveDetail.
        showAppOptionsDialog(position);
        registerPackageRemovedReceiver();
    }

    private void openPermissionScreen(Integer position) {
        Intent permissionIntent = new Intent(context, Specific_App_Permission.class);
        // The position is an index into list, which Specific_App_Permission reads back through
        // specificCategoryAppObj.
        permissionIntent.putExtra(Tags.APP_POSITION, position);
        startActivity(permissionIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImgBtn:
                onBackPressed();
                break;
        }
    }

    private void registerPackageRemovedReceiver() {
        // Any previous receiver is removed first so repeated dialogs do not stack receivers; a
        // failure here is only logged.
        try {
            unregisterReceiver(packageRemovedReceiver);
        } catch (Exception e) {
            AppDelegate.LogE(e);
        }
        packageRemovedReceiver = new PackageRemoverBroadcastReceiver(context, SpecificCategoryApps.this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // PACKAGE_REMOVED broadcasts carry a package: URI, and a filter with no data scheme would
        // not match intents that have data.
        intentFilter.addDataScheme("package");
        registerReceiver(packageRemovedReceiver, intentFilter);
    }

    /**
     * Finds the AppsModel by the package name of the row at position and clears savedApkFile, so a
     * cancel from this dialog can only delete a copy made in this dialog.
     */
    private void showAppOptionsDialog(Integer position) {

        final ArrayList<AppsModel> selected = new ArrayList<>();
        selected.add(findAppModel(list.get(position).packageName));
        packageName = selected.get(0).getPackageName();
        savedApkFile = null;
        selected.get(0).getAppName();
        selected.get(0).getFilePath();

        // Debug log of the selected app's permissions.
        AppDelegate.Log("permission____", "" + selected.get(0).getPermissions());

        //showing details of app in alert dialog
        AlertBoxes.showingDefaultAlert(context, selected.get(0), prefs, getResources().getString(R.string.my_app),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each action is posted to a Handler on the UI thread and runs after
                        // Constant.delay instead of at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Opens the system details screen for packageName as it is when
                                // the runnable runs.
                                Uri uri = Uri.parse("package:" + packageName);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }, Constant.delay);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    // The market: URI is tried first. If no store app handles it,
                                    // the ActivityNotFoundException falls through to the web page
                                    // for the same id.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                }
                            }
                        }, Constant.delay);

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // getLaunchIntentForPackage returns null for packages without a
                                // launcher activity, and in that case nothing happens.
                                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

                                if (intent != null) {
                                    // We found the activity now start the activity
                                    context.startActivity(intent);
                                }
                            }
                        }, Constant.delay);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // With backups on, the APK is copied before the uninstall starts.
                                // onExtract runs on this thread, so the copy finishes before the
                                // uninstaller opens.
                                if (prefs.getBackUpStatus()) {
                                    onExtract(selected.get(0), false);

                                }

                                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                                intent.setData(Uri.parse("package:" + packageName));
                                // EXTRA_RETURN_RESULT makes the uninstaller report a result code,
                                // which onActivityResult checks for RESULT_CANCELED to remove the
                                // backup.
                                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                                startActivityForResult(intent, Constant.UNINSTALL);
                            }
                        }, Constant.delay);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag has to be set before onExtract, which clears it and opens the
                        // share chooser once the copy is done.
                        saveToShare = true;
                        onExtract(selected.get(0), false);

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Deletes the copy and the database row made for packageName in this
                            // dialog.
                            clearShareAppFilePath();
                        } catch (Exception e) {
                            AppDelegate.LogE(e);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both storage actions pass true, so neither shows the explanatory alert.
                        message = context.getResources().getString(R.string.setting_cache_instruction);

                        // true opens the storage settings without the explanatory alert
                        handleStorageSettings(message, true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        message = context.getResources().getString(R.string.setting_cache_instruction);

                        handleStorageSettings(message, true);
                    }
                });

        // The listener returns true for every key, so the dialog consumes all key events. Back
        // also deletes any copy made in this dialog and resets both option flags.
        AlertBoxes.alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    clearShareAppFilePath();
                    AlertBoxes.alertDialog.dismiss();
                    isMoreOptionAlertFileEnabled = false;
                    isMoreOptionAlertLinkEnabled = false;
                }
                return true;
            }
        });
    }

    /**
     * Closes the options dialog and sets isOverlayPending, then opens storage settings with an
     * overlay alert showing message. On M and later without overlay permission it sends the user
     * to grant it instead, and onActivityResult comes back here with openDirectly true once the
     * result is RESULT_OK.
     */
    private void handleStorageSettings(final String message, boolean openDirectly) {
        try {
            AlertBoxes.alertDialog.dismiss();
        } catch (Exception e) {
            AppDelegate.LogE(e);
        }
        isOverlayPending = true;

        // Below M the overlay permission is granted at install, so there is no runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context)) {
                // With false, an explanatory alert comes first and its OK button opens the
                // settings. Every caller in this file passes true.
                if (!openDirectly) {
                    AlertBoxes.showWhatssNewAlert(context, context.getString(R.string.system_app),
                            context.getString(R.string.system_app_alert_text), context.getResources().getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppDelegate.openAppStorageSetting(context, SpecificCategoryApps.this, packageName);
                                    AlertBoxes.showSystemAlert(context, message);
                                }
                            });

                } else {
                    AppDelegate.openAppStorageSetting(context, this, packageName);
                    AlertBoxes.showSystemAlert(context, message);
                }

            } else {
//If the draw over permission is not available open the settings screen
//to grant the permission.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName())), Constant.OVERLAY_PERMISSION);

            }
        } else {
            if (!openDirectly) {
                AlertBoxes.showWhatssNewAlert(context, context.getString(R.string.system_app),
                        context.getString(R.string.system_app_alert_text), context.getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppDelegate.openAppStorageSetting(context, SpecificCategoryApps.this, packageName);
                                AlertBoxes.showSystemAlert(context, message);
                            }
                        });
            } else {
                AppDelegate.openAppStorageSetting(context, this, packageName);
                AlertBoxes.showSystemAlert(context, message);
            }
        }
    }

    /**
     * Removes the copied APK and its database row for the current packageName. savedApkFile is
     * unset when this dialog made no copy, in which case the exception is caught and only logged.
     */
    public void clearShareAppFilePath() {
        try {
            savedApkFile.delete();
            dbAdapter.open();
            dbAdapter.deleteAppEntry(packageName);
            dbAdapter.close();
        } catch (Exception e) {
            AppDelegate.LogE(e);
        }
    }

    /**
     * Copies the installed APK to a file named from the package and version, for example
     * com.example.app with version 1.2 gives com.example.app_1.2. It records the copy in the
     * database and then shares it if saveToShare is set. The work runs on the caller's thread, and
     * only the progress dialog is posted to the UI thread.
     */
    public void onExtract(final AppsModel appsModel, final boolean isMultiple) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppDelegate.showDefaultProgreeDialog(context);
            }
        });
        File appFolder = new FileUtil().generateFile(appsModel.getPackageName() + "_" + appsModel.getVersionName());
        try {
            File fileToShare = getApkFile(appsModel);
            if (fileToShare.exists()) {
                // The target is recorded before the copy, so even if the copy throws, later
                // cleanup still targets this path.
                savedApkFile = appFolder;
                FileUtils.copyFile(fileToShare, appFolder);
                dbAdapter.open();
                dbAdapter.insertSaveApp(appsModel, appFolder.toString());
                dbAdapter.close();
                // Every branch hides the progress dialog shown above.
                AppDelegate.hideDefaultProgreeDialog();
                if (saveToShare) {
                    saveToShare = false;
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType(Constant.APK_MIME_TYPE);
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(savedApkFile));
                    context.startActivity(Intent.createChooser(share, "Share app via"));
                    isShareLaunched = true;

                }
            } else {
                AppDelegate.hideDefaultProgreeDialog();
                AppDelegate.showToast(context, "Could not find application file");
            }
        } catch (Exception exception) {
            AppDelegate.hideDefaultProgreeDialog();
            exception.printStackTrace();
            saveToShare = false;
            AppDelegate.showToast(context, context.getResources().getString(R.string.apk_not_saved));
        }
    }

    /**
     * Uses the cached path on the model. Otherwise it asks PackageManager for sourceDir, the base
     * APK path, and stores it so later calls skip the lookup. It throws NameNotFoundException when
     * the package is not installed.
     */
    public File getApkFile(AppsModel appsModel) throws PackageManager.NameNotFoundException {
        if (appsModel.getFilePath() == null) {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appsModel.getPackageName(), 0);
            appsModel.setFilePath(applicationInfo.sourceDir);
        }
        return new File(appsModel.getFilePath());
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isShareLaunched) {
            isShareLaunched = false;
        }

        // Runs once after each trip to settings and recomputes the cache data for models in
        // AppController's list that match packageName, ignoring case.
        if (isOverlayPending) {
            isOverlayPending = false;
            for (AppsModel appsModel : AppController.appsModelArrayList) {
                if (appsModel.getPackageName().equalsIgnoreCase(packageName)) {
                    AppDelegate.getCacheOfApp(appsModel, context.getPackageManager(), packageName);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The options dialog is dismissed for any result. A cancelled uninstall leaves the app
     * installed, so the backup copy and its row are removed. When no copy was made, savedApkFile
     * is null and the exception is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AlertBoxes.alertDialog.dismiss();
        if (requestCode == Constant.UNINSTALL && resultCode == RESULT_CANCELED) {
            try {
                savedApkFile.delete();
                dbAdapter.open();
                dbAdapter.deleteAppEntry(packageName);
                dbAdapter.close();
            } catch (Exception e) {
                AppDelegate.LogE(e);
            }

            adapter.notifyDataSetChanged();

        } else if (requestCode == Constant.OVERLAY_PERMISSION && resultCode == RESULT_OK) {
            message = context.getResources().getString(R.string.setting_cache_instruction);
            handleStorageSettings(message, true);
        }
    }

    @Override
    public void getPackageRemoveDetail(Intent intent) {

        // An update sends this broadcast too, flagged EXTRA_REPLACING; the app stays installed.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
            return;
        AppPermissionActivity.appPermissionActObj.isAnyAppUninstalled = true;
        String data = intent.getDataString();
        AppDelegate.Log("uninstalled_package ", intent.getDataString());
        List<String> packageArray = AppDelegate.splitStringWithFormat(data, "package:");

        ArrayList<AppsModel> removeAppModel = new ArrayList<>();

        // Only the first match is handled, and the break right after list.remove keeps the loop
        // from reading a shifted index.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).packageName.equalsIgnoreCase(packageArray.get(1))) {
                // look up the installed app model so it can be removed from AppController.appsModelArrayList
                AppsModel appsModel = findAppModel(list.get(i).packageName);

                // added package to uninstalled db
                dbAdapter.open();
                // Records the removed app in the uninstalled-apps table before it leaves the
                // in-memory lists.
                dbAdapter.insertSingleUninstalledApp(appsModel);
                dbAdapter.close();

                removeAppModel.add(appsModel);
                list.remove(i);
                break;
            }
        }

        //removig packages from installed package list
        if (!removeAppModel.isEmpty())
            AppController.appsModelArrayList.removeAll(removeAppModel);
        // The backup now belongs to the uninstalled app, so a later options dialog must not delete it.
        savedApkFile = null;


        // Redraws the list without the removed row.
        adapter.notifyDataSetChanged();
    }

    /**
     * Case-insensitive linear search of AppController's list. The first match loads its icon
     * bitmap on first use and caches it on the model; null is returned when no model matches.
     */
    private AppsModel findAppModel(String packageClassName) {

        {
            for (AppsModel appsModel : AppController.appsModelArrayList) {
                if (appsModel.getPackageName().equalsIgnoreCase(packageClassName)) {
                    // set app bitmap if not already set as we are using on demand bitmap loading ////////////
                    if (appsModel.getBitmap() == null) {
                        appsModel.setBitmap(AppHelper.getBitmap(context, appsModel.getPackageName()));
                    }
                    return appsModel;
                }
            }
            return null;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Unregisters the receiver from the last dialog. Any exception, as when no dialog was
            // ever opened, is logged so destruction continues.
            unregisterReceiver(packageRemovedReceiver);
        } catch (Exception e) {
            AppDelegate.LogE(e);
        }
        super.onDestroy();
    }
}
