package uninstall.apps.uninstall.free;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import model.AppInfoModel;
import model.AppsModel;

import utils.AppHelper;

/**
 * App Permission Activity
 * 1. This activity shows the list of non system apps on the basis of permissions
 * 2. Added on click listeners to open specific screen for showing list of all apps which contains that particular permission.
 * 3. Updating count of each permission
 */
public class AppPermissionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static flag that onResume reads and clears. While it is false, returning to this screen
     * reuses the counts already shown.
     */
    public static boolean isAnyAppUninstalled = false;
    /**
     * Set to the current instance in initViews, so it refers to the most recently created screen.
     */
    public static AppPermissionActivity appPermissionActObj;
    /**
     * Filled on a background thread by buildAppList and cleared in doInBackground before each
     * rebuild. It holds one entry per non-system app that has permissions.
     */
    public ArrayList<AppInfoModel> list = new ArrayList<>();
    private Context context;
    private RelativeLayout callingLayout;
    private RelativeLayout smsLayout;
    private RelativeLayout locationLayout;
    private RelativeLayout contactLayout, calendarLayout, notificationLayout, bootLayout, microphoneLayout, storageLayout, cameraLayout;
    private ImageButton backButton, tipButton;
    private TextView titleText, callingCountText, smsCountText, locationCountText, contactCountText;
    private TextView calendarCountText, notificationCountText, bootCountText, microphoneCountText, storageCountText, cameraCountText;
    /**
     * Each counter is the number of apps in one category, not the number of permissions.
     * getAppsOnCategory increments them on the background thread, doInBackground resets them
     * first, and onPostExecute displays them.
     */
    private int callingCount = 0, smsCount = 0, locationCount = 0, calendarCount = 0, contactCount = 0;
    private int notificationCount = 0, storageCount = 0, bootCount = 0, cameraCount = 0, microphoneCount = 0;
    private PopupWindow tipPopup;
    private RelativeLayout viewAnchor;
    private ProgressBar progressBar;
    /**
     * Coloured HTML fragment placed after each count. It is built once in initViews and reused on
     * every refresh.
     */
    private String countSuffixHtml = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_permission_fragment);
        initViews();
    }

    /**
     * Initialize views
     */
    private void initViews() {
        context = this;//setting current activity as a context
        appPermissionActObj = this;//setting current activity object

        //setting view ids to the local variables
        backButton = findViewById(R.id.backImgBtn);
        tipButton = findViewById(R.id.tipImgBtn);
        tipButton.setVisibility(View.VISIBLE);
        callingLayout = findViewById(R.id.callingRel);
        smsLayout = findViewById(R.id.smsRel);
        locationLayout = findViewById(R.id.locationRel);
        contactLayout = findViewById(R.id.contactRel);
        calendarLayout = findViewById(R.id.calendarRel);
        notificationLayout = findViewById(R.id.notificationRel);
        bootLayout = findViewById(R.id.bootRel);
        microphoneLayout = findViewById(R.id.microphoneRel);
        storageLayout = findViewById(R.id.storageRel);
        cameraLayout = findViewById(R.id.cameraRel);
        viewAnchor = findViewById(R.id.viewAnchor);
        callingCountText = findViewById(R.id.callingAppsCountTxt);
        smsCountText = findViewById(R.id.smsAppsCountTxt);
        locationCountText = findViewById(R.id.locationAppsCountTxt);
        contactCountText = findViewById(R.id.contactAppsCountTxt);
        calendarCountText = findViewById(R.id.calendarAppsCountTxt);
        notificationCountText = findViewById(R.id.notificationAppsCountTxt);
        bootCountText = findViewById(R.id.bootAppsCountTxt);
        microphoneCountText = findViewById(R.id.microphoneAppsCountTxt);
        storageCountText = findViewById(R.id.storageAppsCountTxt);
        cameraCountText = findViewById(R.id.cameraAppsCountTxt);

        //registering on click listeners
        callingLayout.setOnClickListener(this);
        smsLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        calendarLayout.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        tipButton.setOnClickListener(this);
        bootLayout.setOnClickListener(this);
        microphoneLayout.setOnClickListener(this);
        storageLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.titleTxt);
        titleText.setText(context.getResources().getString(R.string.permission));//setting static text

        progressBar = findViewById(R.id.progressBar);//progress bar
        //this will get colored spanned string as an html
        countSuffixHtml = AppDelegate.getColoredSpanned((context.getResources().getString(R.string.contains_such_app)), ContextCompat.getColor(context, R.color.light_gray) + "");

        // onCreate always starts the first load. Later loads come only from onResume after an
        // uninstall. Counters and list are rebuilt from zero each run.
        new LoadPermissionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//this will start background thread
    }

    /**
     * Building the list <AppInfoModel>
     * here appending all the requested permission in a string
     * this string will be used to match and to increment the value of counter
     */
    private void buildAppList() {

        // Reads the shared app list held by AppController, so the counts reflect whatever that
        // list holds when the task runs.
        for (AppsModel appModel : AppController.appsModelArrayList) {

            // System apps and apps with an empty permission list get no entry. getAppsOnCategory
            // is not called for them, so they add to no counter.
            if (!appModel.getOriginalPermissions().isEmpty() && !appModel.isSystemApp()) {
                // This call also increments the category counters as a side effect. Each app that
                // passes the filter above is therefore counted once per category it falls in.
                String permissions = getAppsOnCategory(context, appModel.getOriginalPermissions());
                AppDelegate.Log("perm ", permissions);
                AppInfoModel infoModel = new AppInfoModel();
                // The categoryTitle checks use the same resource strings that getAppsOnCategory
                // appended. Each matching label is added after a space in a fixed order: contact,
                // location, calling, sms, calendar, notification, storage, boot, camera,
                // microphone.
                if (permissions.contains(context.getResources().getString(R.string.contact_apps))) {
                    infoModel.categoryTitle = infoModel.categoryTitle + " " + context.getResources().getString(R.string.contact_apps);
                }
                if (permissions.contains(context.getResources().getString(R.string.location_apps))) {
                    infoModel.categoryTitle = infoModel.categoryTitle + " " + context.getResources().getString(R.string.location_apps);
                }
                if (permissions.contains(context.getResources().getString(R.string.calling_apps))) {
                    infoModel.categoryTitle = infoModel.categoryTitle + " " + context.getResources().getString(R.string.calling_apps);
                }
                if (permissions.contains(context.getResources().getString(R.string.sms_apps))) {
                    infoModel.categoryTitle = infoModel.categoryTitle + " " + context.getResources().getString(R.string.sms_apps);
                }
                if (permissions.contains(context.getResources().getString(R.string.calendar_apps))) {
                    infoModel.categoryTitle = infoModel.categoryTitle + " " + context.getResources().getString(R.string.calendar_apps);
                }
                if (permissions.contains(context.getResources().getString(R.string.notification_apps))) {
                    infoModel.categoryTitle = infoModel.categoryTitle + " " + context.getResources().getString(R.string.notification_apps);
                }
                if (permissions.contains(context.getResources().getString(R.string.storage_apps))) {
                    infoModel.categoryTitle = infoModel.categoryTitle + " " + context.getResources().getString(R.string.storage_apps);
                }
                if (permissions.contains(context.getResources().getString(R.string.boot_apps))) {
                    infoModel.categoryTitle = infoModel.categoryTitle + " " + context.getResources().getString(R.string.boot_apps);
                }
                if (permissions.contains(context.getResources().getString(R.string.camera_apps))) {
                    infoModel.categoryTitle = infoModel.categoryTitle + " " + context.getResources().getString(R.string.camera_apps);
                }
                if (permissions.contains(context.getResources().getString(R.string.microphone_apps))) {
                    infoModel.categoryTitle = infoModel.categoryTitle + " " + context.getResources().getString(R.string.microphone_apps);
                }

                infoModel.name = appModel.getAppName();
                // A bitmap already held by the model is reused. Otherwise the icon is loaded from
                // the package name.
                if (appModel.getBitmap() != null) {
                    infoModel.icon = appModel.getBitmap();
                } else {
                    infoModel.icon = AppHelper.getBitmap(context, appModel.getPackageName());
                }
                infoModel.packageName = appModel.getPackageName();
                // This is the size of the full permission list, including permissions that map to
                // no category.
                infoModel.noOfPermission = appModel.getOriginalPermissions().size();//total permissions
                infoModel.permissions.addAll(appModel.getOriginalPermissions());//permissions of this app


                list.add(infoModel);

            }
        }
        AppDelegate.Log("list_size_", list.size() + " ");
    }

    /**
     * Builds the permissions string
     *
     * @param context     source
     * @param permissions app permissions
     * @return permissions string
     */
    public String getAppsOnCategory(Context context, List<String> permissions) {
        // The label order in the result follows the order in which a matching permission first
        // appears in the list, not the order of the checks below.
        String labels = "";
        // One flag per category keeps each label and counter to at most one hit per app, even when
        // several of its permissions match. For example, READ_CONTACTS, WRITE_CONTACTS and CAMERA
        // give the contact label plus the camera label, and add 1 to contactCount and 1 to
        // cameraCount.
        boolean isContactPresent = false;
        boolean isSmsPresent = false;
        boolean isLocationPresent = false;
        boolean isCallingPresent = false;
        boolean isCalendarPresent = false;
        boolean isNotificationPresent = false;
        boolean isStoragePresent = false;
        boolean isBootPresent = false;
        boolean isCameraPresent = false;
        boolean isMicrophonePresent = false;

        //this loop takes all the permissions list one by one and act according to it.
        for (String currentPermission : permissions) {
            // if permission found that is related to read or write contacts.
            if ((currentPermission.equalsIgnoreCase("android.permission.READ_CONTACTS")
                    || currentPermission.equalsIgnoreCase("android.permission.WRITE_CONTACTS")) && !isContactPresent) {
                isContactPresent = true;
                // Unlike the other categories, the contact label is appended with no leading
                // space.
                labels = labels + (context.getResources().getString(R.string.contact_apps));// before adding its checking weather this string already present or not
                contactCount = contactCount + 1;

            }

            // if permission found that is related to location.
            if ((currentPermission.equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION")
                    || currentPermission.equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION")) && !isLocationPresent) {
                isLocationPresent = true;

                labels = labels + " " + (context.getResources().getString(R.string.location_apps));// before adding its checking weather this string already present or not
                locationCount = locationCount + 1;
            }

            // if permission found that is related to calling.
            if ((currentPermission.equalsIgnoreCase("android.permission.PHONE_CALLS")
                    || currentPermission.equalsIgnoreCase("android.permission.CALL_PHONE")
                    || currentPermission.equalsIgnoreCase("android.permission.CALL_PRIVILEGED")
                    || currentPermission.equalsIgnoreCase("android.permission.ANSWER_PHONE_CALLS")
                    || currentPermission.equalsIgnoreCase("android.permission.BIND_INCALL_SERVICE"))
                    && !isCallingPresent) {
                isCallingPresent = true;
                callingCount = callingCount + 1;
                labels = labels + " " + (context.getResources().getString(R.string.calling_apps));// before adding its checking weather this string already present or not
            }

            // if permission found that is related to sms.
            if ((currentPermission.equalsIgnoreCase("android.permission.RECEIVE_SMS")
                    || currentPermission.equalsIgnoreCase("android.permission.READ_SMS")
                    || currentPermission.equalsIgnoreCase("android.permission.SEND_SMS")
                    || currentPermission.equalsIgnoreCase("android.permission.BROADCAST_SMS"))
                    && !isSmsPresent) {
                isSmsPresent = true;
                labels = labels + " " + (context.getResources().getString(R.string.sms_apps));// before adding its checking weather this string already present or not
                smsCount = smsCount + 1;
            }

            // if permission found that is related to calendar.
            if ((currentPermission.equalsIgnoreCase("android.permission.READ_CALENDAR")
                    || currentPermission.equalsIgnoreCase("android.permission.WRITE_CALENDAR"))
                    && !isCalendarPresent) {
                isCalendarPresent = true;
                labels = labels + " " + (context.getResources().getString(R.string.calendar_apps));// before adding its checking weather this string already present or not
                calendarCount = calendarCount + 1;
            }

            // if permission found that is related to notification.
            if (currentPermission.equalsIgnoreCase("com.google.android.c2dm.permission.RECEIVE") && !isNotificationPresent) {
                isNotificationPresent = true;
                labels = labels + " " + (context.getResources().getString(R.string.notification_apps));// before adding its checking weather this string already present or not
                notificationCount = notificationCount + 1;
            }

            // if permission found that is related to storage.
            if ((currentPermission.equalsIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE")
                    || currentPermission.equalsIgnoreCase("android.permission.READ_EXTERNAL_STORAGE")) && !isStoragePresent) {
                isStoragePresent = true;
                labels = labels + " " + (context.getResources().getString(R.string.storage_apps));// before adding its checking weather this string already present or not
                storageCount = storageCount + 1;
            }

            // if permission found that is related to boot.
            if ((currentPermission.equalsIgnoreCase("android.permission.RECEIVE_BOOT_COMPLETED")) && !isBootPresent) {
                isBootPresent = true;
                labels = labels + " " + (context.getResources().getString(R.string.boot_apps));// before adding its checking weather this string already present or not
                bootCount = bootCount + 1;
            }

            // if permission found that is related to camera.
            if ((currentPermission.equalsIgnoreCase("android.permission.CAMERA")) && !isCameraPresent) {
                isCameraPresent = true;
                labels = labels + " " + (context.getResources().getString(R.string.camera_apps));// before adding its checking weather this string already present or not
                cameraCount = cameraCount + 1;

            }

            // if permission found that is related to microphone.
            if ((currentPermission.equalsIgnoreCase("android.permission.RECORD_AUDIO")) && !isMicrophonePresent) {
                isMicrophonePresent = true;
                labels = labels + " " + (context.getResources().getString(R.string.microphone_apps));// before adding its checking weather this string already present or not
                microphoneCount = microphoneCount + 1;

            }

        }
        // An empty permission list returns an empty string and leaves every counter unchanged.
        // Because this method changes the counters, calling it outside LoadPermissionsTask adds to
        // the totals shown.
        return labels;
    }

    /**
     * on click listener
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows the security tip anchored to viewAnchor.
            case R.id.tipImgBtn: {
                //showing tip popup
                AppDelegate.showTipPopUp(context, tipPopup, context.getResources().getString(R.string.permissions_security_tip), viewAnchor);
                break;
            }
            case R.id.backImgBtn: {
                super.onBackPressed();//calling to stop the activity
                break;
            }

            case R.id.callingRel: {
                // Passes the same resource string that buildAppList appends to categoryTitle for
                // this category.
                openCategory(context.getResources().getString(R.string.calling_apps));
                break;
            }

            case R.id.smsRel: {
                openCategory(context.getResources().getString(R.string.sms_apps));
                break;
            }

            case R.id.locationRel: {
                openCategory(context.getResources().getString(R.string.location_apps));
                break;
            }

            case R.id.contactRel: {
                openCategory(context.getResources().getString(R.string.contact_apps));
                break;
            }

            case R.id.calendarRel: {
                openCategory(context.getResources().getString(R.string.calendar_apps));
                break;
            }

            case R.id.notificationRel: {
                openCategory(context.getResources().getString(R.string.notification_apps));
                break;
            }

            case R.id.bootRel: {
                openCategory(context.getResources().getString(R.string.boot_apps));
                break;
            }

            case R.id.microphoneRel: {
                openCategory(context.getResources().getString(R.string.microphone_apps));
                break;
            }

            case R.id.storageRel: {
                openCategory(context.getResources().getString(R.string.storage_apps));
                break;
            }

            case R.id.cameraRel: {
                openCategory(context.getResources().getString(R.string.camera_apps));
                break;
            }

        }
    }

    /**
     * opening specific category screen
     *
     * @param category current category
     */
    private void openCategory(String category) {

        // The category label is passed under Constant.FROM.
        Intent intent = new Intent(context, SpecificCategoryApps.class);
        intent.putExtra(Constant.FROM, category);
        startActivity(intent);
    }

    /**
     * on resume start background task to update the permissions once any app uninstalled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the task starts, so one uninstall causes one rebuild no
        // matter how many times the screen resumes afterwards.
        if (isAnyAppUninstalled) {
            isAnyAppUninstalled = false;
            // again building the list of apps and the counts of each permission
            new LoadPermissionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * this class used to build the list of non system apps in background thread
     * so it will take the long task out of the main thread to get better performance
     */
    class LoadPermissionsTask extends AsyncTask<Void, Void, Void> {

        /**
         * @param voids s
         * @return null
         */
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread. It only fills the list and counters, and all view updates
            // wait for onPostExecute. The lock keeps a second load (from onResume) from resetting
            // or adding to them while an earlier one still runs.
            synchronized (list) {
                // Without this reset, a rerun after an uninstall would add the new counts to the
                // old ones, and the list would gain duplicate entries.
                contactCount = locationCount = callingCount = smsCount = calendarCount = notificationCount = bootCount = storageCount = microphoneCount = cameraCount = 0;

                list.clear();
                buildAppList();//calling build app list to build app list on the basis of permissions
            }
            return null;
        }

        /**
         * @param aVoid null
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground, so the count views can be updated
            // here.
            super.onPostExecute(aVoid);

            // Html.fromHtml with a flags argument exists only from API 24. Older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //for new android this will change the text into colored form
                callingCountText.setText(Html.fromHtml(callingCount + " " + countSuffixHtml, Html.FROM_HTML_MODE_LEGACY));
                smsCountText.setText(Html.fromHtml(smsCount + " " + countSuffixHtml, Html.FROM_HTML_MODE_LEGACY));
                locationCountText.setText(Html.fromHtml(locationCount + " " + countSuffixHtml, Html.FROM_HTML_MODE_LEGACY));
                contactCountText.setText(Html.fromHtml(contactCount + " " + countSuffixHtml, Html.FROM_HTML_MODE_LEGACY));
                calendarCountText.setText(Html.fromHtml(calendarCount + " " + countSuffixHtml, Html.FROM_HTML_MODE_LEGACY));
                notificationCountText.setText(Html.fromHtml(notificationCount + " " + countSuffixHtml, Html.FROM_HTML_MODE_LEGACY));
                bootCountText.setText(Html.fromHtml(bootCount + " " + countSuffixHtml, Html.FROM_HTML_MODE_LEGACY));
                storageCountText.setText(Html.fromHtml(storageCount + " " + countSuffixHtml, Html.FROM_HTML_MODE_LEGACY));
                microphoneCountText.setText(Html.fromHtml(microphoneCount + " " + countSuffixHtml, Html.FROM_HTML_MODE_LEGACY));
                cameraCountText.setText(Html.fromHtml(cameraCount + " " + countSuffixHtml, Html.FROM_HTML_MODE_LEGACY));
            } else {
                //for old android this will change the text into colored form
                callingCountText.setText(Html.fromHtml(callingCount + " " + countSuffixHtml));
                smsCountText.setText(Html.fromHtml(smsCount + " " + countSuffixHtml));
                locationCountText.setText(Html.fromHtml(locationCount + " " + countSuffixHtml));
                contactCountText.setText(Html.fromHtml(contactCount + " " + countSuffixHtml));
                calendarCountText.setText(Html.fromHtml(calendarCount + " " + countSuffixHtml));
                notificationCountText.setText(Html.fromHtml(notificationCount + " " + countSuffixHtml));
                bootCountText.setText(Html.fromHtml(bootCount + " " + countSuffixHtml));
                storageCountText.setText(Html.fromHtml(storageCount + " " + countSuffixHtml));
                microphoneCountText.setText(Html.fromHtml(microphoneCount + " " + countSuffixHtml));
                cameraCountText.setText(Html.fromHtml(cameraCount + " " + countSuffixHtml));
            }

            // Hidden only after every count is set. onPreExecute shows it again on the next run.
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Preparing to work on permission
         * simply showing the progress bar
         */
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground.
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

    }

}
