/*
 * Shows the device's non-system apps from the shared AppController list and lets the user search,
 * sort, select, uninstall, back up, share and clear the cache of them. Loading starts in
 * onCreateView through inIt. AppsLoadTask then fills allApps, sorts it, shows it, installs the
 * search watcher and builds the quick-app strip. Row taps arrive through the listener methods and
 * often launch the system uninstaller with EXTRA_RETURN_RESULT. onActivityResult then updates the
 * lists, the database, the counters and the widgets of AppTabsFragment, matching the app by the
 * static pendingPackage and apkFile, so those must be set before the uninstaller returns.
 * Multi-uninstall is a chain: uninstallAppsViaLoop starts the first selected app, and each result
 * starts the next.
 */
package fragments;

import Adaptors.AppsAdaptor;
import Adaptors.QuickAppAdaptor;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import database.DBAdapter;

import interfaces.OnGetItemPosition;
import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;
import interfaces.QuickAppClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;

import model.AppChoserModel;
import model.AppsModel;

import org.apache.commons.io.FileUtils;

import uninstall.apps.uninstall.free.AppController;
import uninstall.apps.uninstall.free.MainActivity;
import uninstall.apps.uninstall.free.R;

import utils.AlertBoxes;
import utils.FileUtil;
import utils.Prefs;

/**
 * The fragment passes itself to both adapters as their callback, so row taps, checkbox changes and
 * quick-strip taps all come back to the methods below. It also listens for clicks on the remove
 * text, the show more/less row and the activity's uninstall-count text.
 */
public class MyAppsFragment extends Fragment implements View.OnClickListener, OnGetItemPosition, OnItemChecked,RecyclerClickListener,QuickAppClickListener{

    /**
     * Set by every inIt call, so other classes reach whichever instance built its view most
     * recently.
     */
    public static MyAppsFragment myAppsObj;
    /**
     * Rebuilt by each non-empty search. While search is on and the box has text, row positions
     * coming from the adapter index into this list rather than allApps.
     */
    public ArrayList <AppsModel> copyArrayForSearch = new ArrayList<>();
    /**
     * Holds at most 20 entries for the horizontal strip, all of them references to the same model
     * objects held in allApps. Uninstall results remove the entry matching pendingPackage.
     */
    public ArrayList <AppsModel> quickAppList = new ArrayList<>();
    public ArrayList<AppChoserModel> appChoserDataList = new ArrayList<>();
    public ArrayList<AppsModel> DataItemSelected = new ArrayList<>();
    public TextView uninstallCountTxt,appCountTxt,filledMemoryTxt,totalAvailableMemoryTxt;
    public TextView sortSLTxt,sortAZTxt,sortLSTxt,sortZATxt,sortOlderTxt,sortRecentTxt;
    /**
     * Static sum of internal plus external size over user apps. refreshMemoryTotals sets it from
     * zero, while getCountofMYAndSystem adds to it.
     */
    public static long totalBytes=0;
    /**
     * Set when the quick-strip sort spinner changes. onResume consumes it and rebuilds the strip
     * once.
     */
    public static boolean isQuickAppToRecall = false;
    /**
     * Created on the main thread in inIt, so refreshRunnable, which touches views, runs there.
     */
    Handler uiHandler;
    private View  rootView;
    private LinearLayoutManager savedLayoutManager,quickLayoutManager;
    private RecyclerView savedAppRecycler,quickAppRecycler;
    private Context context;
    private LinearLayout showLessMoreLayout,quickAppLayout;
    /**
     * User apps only, sorted in place by sortArrayList. Row positions index into it whenever no
     * search text is active.
     */
    private ArrayList<AppsModel> allApps = new ArrayList<>();
    /**
     * searchEnabled is copied from AppTabsFragment.isSearchEnable or set by performSearching.
     * allSelected is only flipped by selectDeselectAll.
     */
    private boolean searchEnabled = false,allSelected = false;
    private ImageButton searchButton;
    private EditText searchEditText;
    /**
     * Static, so the last chosen order survives the fragment being recreated. For key "date",
     * "asc" means newest first (see sortArrayList), so the default order is newest-installed
     * first.
     */
    private static String sortKey= "date",sortOrder = "asc";
    private PopupWindow sortPopup;
    /**
     * Runs the sort-menu choices after Constant.delay.
     */
    private Handler delayHandler;
    private RelativeLayout viewAnchor;
    private TextView titleText,currentTypeText,quickAppTypeText,removeText;
    private ImageView moreLessImage;
    private Prefs prefs;
    private QuickAppAdaptor quickAppAdapter;
    private Spinner sortSpinner;
    /**
     * Static and replaced by every updateRecylers call, so notifyMe and notifyMe_ExistingDataSet
     * always reach the adapter built last.
     */
    private static AppsAdaptor appsAdapter;
    private DBAdapter dbAdapter;
    /**
     * Row index of the app last sent to the uninstaller. The shown code only writes it and logs
     * it.
     */
    private static Integer selectedPosition;
    /**
     * Package of the app last handed to the uninstaller, the options dialog or the cache action.
     * onActivityResult, onResume and clearShareAppFilePath match rows and database entries against
     * it, ignoring case.
     */
    private static String pendingPackage;
    /**
     * The copy made for the options dialog or uninstall now in progress. Each new dialog or
     * uninstall clears it, so a cancel or Back deletes only a copy made for its own package.
     */
    private static File apkFile;
    /**
     * Persisted through Prefs, so the more/less state survives restarts.
     */
    private boolean showMore= false;
    private Integer userAppCount = 0;
    /**
     * cacheRefreshPending is raised by showSystemAppAlert so that onResume, on return from
     * settings, recomputes the cache of pendingPackage. shareLaunched is raised after the share
     * chooser opens and cleared in onResume.
     */
    private static boolean  shareLaunched = false,cacheRefreshPending = false;
    /**
     * actionPackage is the package the options dialog buttons and the storage-settings screen act
     * on. The dialog's runnables read it when they run, not when the dialog opens.
     */
    private String actionPackage,cacheInstruction;
    /**
     * Kept so onDestroyView can detach it. The EditText belongs to the host activity and outlives
     * this fragment's view.
     */
    private TextWatcher searchWatcher;



    /**
     * rootView must be assigned before inIt runs, because inIt looks up this fragment's views in
     * it.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.my_apps_fragment, container, false);

        inIt();
        return rootView;

    }

    /**
     * Context, database adapter and Prefs are created first because every later step uses them.
     * Views are then bound and the sort spinner is set up. The list itself is built only when
     * AppsLoadTask finishes.
     */
    public void inIt(){
        context = getActivity();
        dbAdapter = new DBAdapter(context);
        prefs = new Prefs(context);
        myAppsObj = this;
        showMore = prefs.getShowMoreStatus();
        AppDelegate.Log("isMoreStatus_myapps ",showMore+"");
        delayHandler  = new Handler();
        uiHandler  = new Handler();
        //REGISTER LOW STORAGE BROAD CAST.

        if (prefs.getBatteryNotifyStatus()) {
            // The storage-low receiver is only registered when the preference returned by
            // getBatteryNotifyStatus is on, on the application, where Options unregisters it.
            IntentFilter batteryLevelFilter = new IntentFilter();
            batteryLevelFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
            getActivity().getApplicationContext().registerReceiver(AppController.memoryLowReceiver, batteryLevelFilter);
        }

        quickAppLayout = rootView.findViewById(R.id.quickAppLin);
        // Horizontal and reversed at first; refreshQuickApps sets reverse layout and
        // stack-from-end again for each quick-sort type.
        quickLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,true);
        quickAppRecycler = rootView.findViewById(R.id.quickAppRv);
        quickAppRecycler.setLayoutManager(quickLayoutManager);

        quickAppTypeText = rootView.findViewById(R.id.quickAppTypetxt);
        removeText = rootView.findViewById(R.id.removetxt);

        removeText.setOnClickListener(this);

        // These views come from the host activity, not rootView, so the activity layout must
        // contain them.
        searchButton = (ImageButton)getActivity().findViewById(R.id.searchImg);
        titleText = (TextView)getActivity().findViewById(R.id.titleTxt);
        viewAnchor = (RelativeLayout)getActivity().findViewById(R.id.viewAnchor);
        savedAppRecycler = rootView.findViewById(R.id.savedAppRv);
        appCountTxt = rootView.findViewById(R.id.appCountTxt);
        showLessMoreLayout = rootView.findViewById(R.id.showLessMoreLin);
        showLessMoreLayout.setOnClickListener(this);
        savedLayoutManager = new LinearLayoutManager(context);
        savedAppRecycler.setLayoutManager(savedLayoutManager);
        moreLessImage = rootView.findViewById(R.id.moreLesImg);
        currentTypeText = rootView.findViewById(R.id.currentTypeTxt);

        uninstallCountTxt = (TextView)getActivity().findViewById(R.id.uninstallCountTxt);
        // A tap on the activity's uninstall-count text starts the multi-uninstall chain through
        // onClick.
        uninstallCountTxt.setOnClickListener(this);
        totalAvailableMemoryTxt = rootView.findViewById(R.id.totalAvailableMemoryTxt);
        // The total internal storage follows filledMemoryTxt, which shows the used amount followed
        // by " / ".
        totalAvailableMemoryTxt.setText(AppDelegate.getTotalInternalMemorySize());
        filledMemoryTxt = rootView.findViewById(R.id.filledMemoryTxt);


        searchEditText = (EditText)getActivity().findViewById(R.id.searchTxt);
        searchEnabled = AppTabsFragment.isSearchEnable;
        sortSpinner = rootView.findViewById(R.id.sortBySpinner);
        // Placeholder adapter that is never attached. It keeps appsAdapter non-null until the load
        // task's first updateRecylers replaces it.
        appsAdapter = new AppsAdaptor(context,new ArrayList<AppsModel>(),context.getResources().getString(R.string.my_app) , 0,this,MyAppsFragment.this,MyAppsFragment.this);
        setupSortSpinner();

        // doInBackground does nothing, so the task only defers list building to onPostExecute on
        // the UI thread. The thread-pool executor keeps it from waiting behind other tasks on the
        // serial executor.
        new AppsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Adds one watcher per call, and only AppsLoadTask calls it, so one is added per view
     * creation. On each change the query is lowercased and trimmed, and an app matches when its
     * lowercased name starts with it. For example, " Ma" becomes "ma", which matches "Maps" and
     * "mail" but not "Gmail".
     */
    public void filter(){
        searchEditText.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(searchEditText.length()!=0){
                    copyArrayForSearch.clear();
                    for(final AppsModel app : allApps)
                    {
                        try{
                            // An app whose name throws here, for instance a null name, is logged
                            // and left out of the results.
                            if ( app.getAppName().toLowerCase().startsWith(searchEditText.getText().toString().toLowerCase().trim()))
                            {
                                copyArrayForSearch.add(app);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // False: typing never starts the periodic refresh chain.
                    updateRecylers(copyArrayForSearch,false);

                }else {

                    updateRecylers(allApps,false);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the old watcher would keep filtering this fragment's lists after its view
        // is gone.
        searchEditText.removeTextChangedListener(searchWatcher);
    }

    /**
     * Same prefix match as the watcher, but run on demand. Sorting and each successful uninstall
     * call it so the visible list and copyArrayForSearch reflect the current query. It also
     * re-reads the search flag from AppTabsFragment first.
     */
    public void filterbyDefault(EditText searchText){

        searchEnabled = AppTabsFragment.isSearchEnable;
        if(searchText.length()!=0 ){
            copyArrayForSearch.clear();
            for(final AppsModel app : allApps)
            {
                try{
                    if ( app.getAppName().toLowerCase().startsWith(searchText.getText().toString().toLowerCase().trim()))
                    {
                        copyArrayForSearch.add(app);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            updateRecylers(copyArrayForSearch,false);

        }else {

            updateRecylers(allApps,false);


        }
    }

    /**
     * Only non-system apps from the shared AppController list are kept, and their internal plus
     * external sizes are added to the static totalBytes.
     */
    public void getCountofMYAndSystem(){
        // Cleared first so a repeated call does not add the same apps twice.
        allApps.clear();

        for (AppsModel app : AppController.appsModelArrayList) {
            if(!app.isSystemApp()){
                userAppCount++;
                allApps.add(app);
                totalBytes = totalBytes + app.getTotalSize()+app.getExtotalSize();
            }

        }

        AppDelegate.Log("totalBytes ", ""+totalBytes);
        // Called from onPostExecute, already on the UI thread, so runOnUiThread runs the update at
        // once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                filledMemoryTxt.setText(AppDelegate.humanReadableByteCount(totalBytes)+" / ");
            }
        });

        // Applies the saved key and order. Passing true starts refreshRunnable, which keeps totals
        // and rows updated afterwards.
        nofitySortingByName(sortKey, sortOrder,true);

    }

    /**
     * Recomputes the used-space total from zero over the shared list and writes it straight to the
     * view, so it must run on the UI thread. For example, user apps of 30 MB + 0 MB external and
     * 10 MB + 5 MB external give 45 MB.
     */
    private void refreshMemoryTotals(){
        totalBytes = 0;
        long newTotal = 0;
        for (AppsModel app : AppController.appsModelArrayList) {
            if(!app.isSystemApp()){
                userAppCount++;
                newTotal = newTotal + app.getTotalSize()+app.getExtotalSize();
            }
        }
        totalBytes = newTotal;
        filledMemoryTxt.setText(AppDelegate.humanReadableByteCount(newTotal)+" / ");
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.uninstallCountTxt:
                uninstallAppsViaLoop();
                break;

            case R.id.removetxt:

                // The hidden state is saved, so refreshQuickApps keeps the strip hidden until the
                // preference is turned on again.
                prefs.setQuickAppStatus(false);
                AppDelegate.fadeOutVisibility(context,quickAppLayout,View.GONE);
                savedAppRecycler.smoothScrollToPosition(0);
                break;

            case R.id.showLessMoreLin:
                // Toggles the in-memory state; showLessOrMoreDetails below persists it.
                showMore = !showMore;
                AppDelegate.Log("isMoreClick ",showMore+"");

                // Both tabs are switched together through SystemAppFragment's static sysObj, which
                // must already be set when this row is tapped.
                SystemAppFragment.sysObj.showLessOrMoreDetails(showMore);
                showLessOrMoreDetails(showMore);
                break;
        }
        }

    /**
     * Persists the state, sets the more flag on every app, and hands allApps to the adapter. The
     * label and icon update is posted inside the loop, so with an empty allApps the text and image
     * stay as they were.
     */
    public void showLessOrMoreDetails(boolean status) {

        prefs.setShowMoreStatus(status);
        showMore = status;
        if(status){
            for (AppsModel model:allApps){
                model.setMore(true);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentTypeText.setText(getString(R.string.less));
                        moreLessImage.setImageResource(R.drawable.info_less);
                    }
                });

            }

        }else {

            for (AppsModel model:allApps){
                model.setMore(false);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentTypeText.setText(getString(R.string.more));
                        moreLessImage.setImageResource(R.drawable.info_more);
                    }
                });

            }

        }
        // notifyMe receives allApps even when a search result is showing.
        appsAdapter.notifyMe(allApps);

    }

    /**
     * Turning search on only shows the box and the keyboard; filtering then comes from the
     * watcher. Turning it off hides the box and restores the full list.
     */
    public void performSearching(boolean status){
        searchEnabled = status;
        if(searchEnabled)
        {
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }else {

            searchEditText.setVisibility(View.GONE);
            // setText fires the watcher's onTextChanged, which already shows allApps. The explicit
            // updateRecylers below then builds the adapter once more.
            searchEditText.setText("");
            updateRecylers(allApps,false);
            AppDelegate.hideKeyBoard(getActivity());
        }
    }

    /**
     * Flips allSelected without looking at the rows' current state. After the user has ticked some
     * rows by hand, the next call selects all or clears all depending only on the flag. The counts
     * always refer to allApps, even while a search filters the view. For example, three apps of
     * 10, 20 and 5 MB give a count of 3, "3 / 3" and 35 MB to free.
     */
    public void selectDeselectAll(){
        Integer count = 0;
        long uninstall_memory =0;
        allSelected = !allSelected;

        if(!allSelected)
        {
            for(AppsModel model:allApps){
                model.setSelected(false);
                AppTabsFragment.appTabsObj.selectAllChkBox.setImageResource(R.drawable.checkbox_zero);
            }
        }
        else {
            for(AppsModel model:allApps){
                model.setSelected(true);
                AppTabsFragment.appTabsObj.selectAllChkBox.setImageResource(R.drawable.checkbox_on);
                count++;
                // Sums internal plus external size, the same measure used by every free-memory
                // figure in this class.
                uninstall_memory = uninstall_memory+(model.getTotalSize()+model.getExtotalSize());

            }
        }

        if(count!=0){
            AppTabsFragment.uninstallCountTxt.setText((context.getResources().getString(R.string.unintall))+" ("+count+")");
            appCountTxt.setText(context.getResources().getString(R.string.apps)+": "+count+" / "+allApps.size());
            AppTabsFragment.freeMemoryTxt.setVisibility(View.VISIBLE);
            AppTabsFragment.freeMemoryTxt.setText(getString(R.string.free_memory)+"\n"+AppDelegate.humanReadableByteCount(uninstall_memory));
        }
        else {
            AppTabsFragment.freeMemoryTxt.setVisibility(View.GONE);
            AppTabsFragment.uninstallCountTxt.setText((context.getResources().getString(R.string.unintall)));
            appCountTxt.setText(context.getResources().getString(R.string.apps)+": "+count+" / "+allApps.size());
        }
        appsAdapter.notifyMe(allApps);

    }

    /**
     * Clears every selection flag and refreshes rows, but leaves the counters and the footer text
     * as they were.
     */
    public void deSelectAllOnPause(){

        for(AppsModel model:allApps){
            model.setSelected(false);
        }
        appsAdapter.notifyMe(allApps);

    }

    /**
     * Builds a new adapter on every call instead of updating the old one. Row positions from the
     * new adapter index into data, so callers pass copyArrayForSearch only while a query is
     * active.
     */
    public void updateRecylers(ArrayList<AppsModel> data,boolean isNotify){

        // Passes 10 when the list has at least 10 apps and 0 otherwise; for example, 9 apps give 0
        // and 10 give 10.
        Integer moreLessAdd = data.size()>=10?10:0;

        appsAdapter = new AppsAdaptor(context,data,context.getResources().getString(R.string.my_app) ,moreLessAdd,this,MyAppsFragment.this,MyAppsFragment.this);
        // Runs at once when already on the UI thread, otherwise it is posted there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                savedAppRecycler.setAdapter(appsAdapter);
            }
        });
        if(isNotify){

            // Starts the refresh chain 2000 ms later; each run reposts itself.
            uiHandler.postDelayed(refreshRunnable,2000);

        }

    }

    /**
     * A field of the fragment, so the limit below counts runs from every chain started during its
     * life.
     */
    int refreshCount = 0;
    /**
     * Each run adds to refreshCount, recomputes the used-space total and rebinds the existing
     * rows, so size changes made to the shared models appear. It reposts itself every 2000 ms
     * while refreshCount is below 20, giving 20 runs from about 2 s to 40 s after the first start.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            AppDelegate.Log("notifiyMe# ","called ");
            refreshCount++;
            refreshMemoryTotals();
            appsAdapter.notifyMe_ExistingDataSet();

            if (refreshCount < 20){

                uiHandler.postDelayed(refreshRunnable,2000);
            }
        }

    };

    /**
     * Handles the uninstaller results for the single, multiple and quick-strip request codes, each
     * with RESULT_OK or RESULT_CANCELED. Every branch identifies the app only by pendingPackage,
     * so that field must still name the app the uninstaller was started for.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EXTRA_RETURN_RESULT on the uninstall intent is what makes the uninstaller report
        // RESULT_OK or RESULT_CANCELED. On cancel the app stays installed, so the backup copy made
        // by onExtract (apkFile) and its database row for pendingPackage are removed.
        if(requestCode==Constant.UNINSTALL && resultCode==Activity.RESULT_CANCELED){

            try {
                AppDelegate.Log("resultCode ",resultCode+" "+apkFile);
                // apkFile is null if no backup was made for this uninstall. The
                // catch logs that case, and the deselection below still runs.
                apkFile.delete();
                dbAdapter.open();
                dbAdapter.deleteAppEntry(pendingPackage);
                dbAdapter.close();
            }catch (Exception e){
                AppDelegate.LogE(e);
            }

            // Only the first row with a matching package is deselected.
            for(int i=0;i <allApps.size();i++){

                if(allApps.get(i).getPackageName().equalsIgnoreCase(pendingPackage)){
                    allApps.get(i).setSelected(false);
                    break;
                }
            }
            appsAdapter.notifyMe_ExistingDataSet();

            // Selection is recounted from the flags rather than adjusted by one. For example, 4
            // selected before the cancel leaves 3.
            Integer count = 0;
            long savedMemory = 0;

            for(int i=0;i<allApps.size();i++){

                AppsModel model = allApps.get(i);
                if(model.isSelected()) {
                    count++;
                    savedMemory = savedMemory+(model.getTotalSize()+model.getExtotalSize());
                }

            }

            if(count!=0){

                AppTabsFragment.uninstallCountTxt.setText((context.getResources().getString(R.string.unintall))+" ("+count+")");
                appCountTxt.setText(context.getResources().getString(R.string.apps)+": "+count+" / "+allApps.size());
                AppTabsFragment.freeMemoryTxt.setVisibility(View.VISIBLE);
                AppTabsFragment.freeMemoryTxt.setText(getString(R.string.free_memory)+"\n"+AppDelegate.humanReadableByteCount(savedMemory));
            }
            else {

                AppTabsFragment.uninstallCountTxt.setText(getString(R.string.unintall));
                AppTabsFragment.freeMemoryTxt.setVisibility(View.GONE);
                appCountTxt.setText(context.getResources().getString(R.string.apps)+": "+count+" / "+allApps.size());
                AppTabsFragment.appTabsObj.selectAllChkBox.setImageResource(R.drawable.checkbox_zero);
            }
        }

        else if(requestCode==Constant.MULTIPLE_UNINSTALL && resultCode==Activity.RESULT_CANCELED){
            try {
                AppDelegate.Log("SuccessFull_Uninstall_Cancel","called");
                AppDelegate.Log("Apk_Deleted_Multiple ",""+apkFile.delete());
                dbAdapter.open();
                dbAdapter.deleteAppEntry(pendingPackage);
                dbAdapter.close();
            }catch (Exception e){
                AppDelegate.LogE(e);
            }

            for(int i=0;i <allApps.size();i++){

                if(allApps.get(i).getPackageName().equalsIgnoreCase(pendingPackage)){
                    allApps.get(i).setSelected(false);
                    break;
                }
            }
            appsAdapter.notifyMe_ExistingDataSet();

            Integer count = 0;
            long savedMemory = 0;

            for(int i=0;i<allApps.size();i++){

                AppsModel model = allApps.get(i);
                if(model.isSelected()) {
                    count++;
                    savedMemory = savedMemory+(model.getTotalSize()+model.getExtotalSize());
                }

            }

            if(count!=0){
                // Shows the partly checked icon because other apps are still waiting in the chain.
                AppTabsFragment.appTabsObj.selectAllChkBox.setImageResource(R.drawable.checkbox_few);
                AppTabsFragment.uninstallCountTxt.setText((context.getResources().getString(R.string.unintall))+" ("+count+")");
                appCountTxt.setText(context.getResources().getString(R.string.apps)+": "+count+" / "+allApps.size());
                AppTabsFragment.freeMemoryTxt.setVisibility(View.VISIBLE);
                AppTabsFragment.freeMemoryTxt.setText(getString(R.string.free_memory)+"\n"+AppDelegate.humanReadableByteCount(savedMemory));
            }
            else {
                AppTabsFragment.uninstallCountTxt.setText(getString(R.string.unintall));
                AppTabsFragment.freeMemoryTxt.setVisibility(View.GONE);
                appCountTxt.setText(context.getResources().getString(R.string.apps)+": "+count+" / "+allApps.size());
                AppTabsFragment.appTabsObj.selectAllChkBox.setImageResource(R.drawable.checkbox_zero);
            }
            uninstallAppsViaLoop();

        }
        else if(requestCode==Constant.UNINSTALL && resultCode==Activity.RESULT_OK){
            AppDelegate.Log(" SuccessFull_Uninstall ", "deleted  " + selectedPosition+" my_array_list_size "+allApps.size());


            // The rating dialog shows only when the counter reaches exactly 8 and rating is still
            // enabled; either button turns rating off. For example, the seventh count becomes 8
            // and the dialog appears, while the ninth becomes 9 and nothing happens.
            int countOfUninstall = prefs.getRateNowStatusCount()+1;
            prefs.setRateNowStatusCount(countOfUninstall);
            AppDelegate.Log("countOfUninstall ",""+prefs.getRateNowStatusCount()+" "+prefs.getRateNowStatus());

            if(prefs.getRateNowStatus()){
                if(prefs.getRateNowStatusCount()==8){
                    AlertBoxes.showRateNowAlert(context, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            prefs.setRateNowStatus(false);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            prefs.setRateNowStatus(false);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));

                        }
                    });
                }
            }

            // At 10 or more the counter goes back to 0 and MainActivity's interstitial is set up
            // again through its static parentObj.
            if(prefs.getRateNowStatusCount()>=10){
                prefs.setRateNowStatusCount(0);

                MainActivity.parentObj.instanceInterstitialAdd(0);
                // A cancelled java.util.Timer cannot schedule new tasks, so a fresh one replaces
                // it before setupInterstitialAd runs.
                MainActivity.parentObj.timer.cancel();
                MainActivity.parentObj.timer = new Timer();
                MainActivity.parentObj.setupInterstitialAd(6000000);
            }

            // The model is written to the uninstalled-apps table before it is removed from
            // allApps, while the row still holds it.
            for (int i =0;i<allApps.size();i++){

                if(allApps.get(i).getPackageName().equalsIgnoreCase(pendingPackage)){
                    dbAdapter.open();
                    dbAdapter.insertSingleUninstalledApp(allApps.get(i));
                    dbAdapter.close();
                    allApps.remove(i);
                    break;

                }
            }
            // Shows the search result again when text is entered, as the clicks index it.
            filterbyDefault(searchEditText);
            AppDelegate.Log(" SuccessFull_Uninstall_2 ", "deleted  " + selectedPosition+" my_array_list_size "+allApps.size());
            // Matching entries are collected first and removed afterwards, so the strip loop never
            // removes while it indexes.
            ArrayList<AppsModel> to_be_remove_app_from_quick = new ArrayList<>();
            for(int k=0;k<quickAppList.size();k++){
                if(quickAppList.get(k).getPackageName().equalsIgnoreCase(pendingPackage)){

                    to_be_remove_app_from_quick.add(quickAppList.get(k));
                    break;
                }
            }

            quickAppList.removeAll(to_be_remove_app_from_quick);
            quickAppAdapter.notifyDataSetChanged();

            // The non-system apps are all dropped from the shared list and allApps is appended in
            // their place, so the shared list loses the uninstalled app. System apps stay first and
            // user apps come after them.
            ArrayList<AppsModel> userApps = new ArrayList<>();
            for (AppsModel app : AppController.appsModelArrayList) {
                if(!app.isSystemApp()){
                    userApps.add(app);
                }
            }
            AppController.appsModelArrayList.removeAll(userApps);
            AppController.appsModelArrayList.addAll(allApps);

            // Apps still selected from an earlier multi-selection keep their count; the
            // uninstalled app is no longer in allApps.
            int count = 0;
            long freeMemory = 0;
            for(int i=0;i<allApps.size();i++){

                AppsModel model = allApps.get(i);
                if(model.isSelected()) {
                    count++;
                    freeMemory = freeMemory+(model.getTotalSize()+model.getExtotalSize());
                }

            }

            if(count!=0){

                AppTabsFragment.uninstallCountTxt.setText((context.getResources().getString(R.string.unintall))+" ("+count+")");
                AppTabsFragment.freeMemoryTxt.setVisibility(View.VISIBLE);
                AppTabsFragment.freeMemoryTxt.setText(getString(R.string.free_memory)+"\n"+AppDelegate.humanReadableByteCount(freeMemory));
            }
            else {

                AppTabsFragment.freeMemoryTxt.setVisibility(View.GONE);
                AppTabsFragment.uninstallCountTxt.setText((context.getResources().getString(R.string.unintall)));

            }
            // The select-all icon becomes the empty checkbox even when some apps are still
            // selected.
            AppTabsFragment.appTabsObj.selectAllChkBox.setImageResource(R.drawable.checkbox_zero);
            appCountTxt.setText(context.getResources().getString(R.string.apps)+": "+count+" / "+allApps.size());
            refreshMemoryTotals();
            // The backup now belongs to the uninstalled app, so a later options dialog must not delete it.
            apkFile = null;
        }

        else if(requestCode==Constant.MULTIPLE_UNINSTALL && resultCode==Activity.RESULT_OK){
            AppDelegate.Log(" SuccessFull_Uninstall ", "deleted  " + selectedPosition+" my_array_list_size "+allApps.size());

            int countOfUninstall = prefs.getRateNowStatusCount()+1;
            prefs.setRateNowStatusCount(countOfUninstall);

            AppDelegate.Log("countOfUninstall ",""+prefs.getRateNowStatusCount()+ "  "+prefs.getRateNowStatus());
            if(prefs.getRateNowStatus()){
                if(prefs.getRateNowStatusCount()==8){
                    AlertBoxes.showRateNowAlert(context, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            prefs.setRateNowStatus(false);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            prefs.setRateNowStatus(false);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));

                        }
                    });
                }
            }

            if(prefs.getRateNowStatusCount()>=10){
                prefs.setRateNowStatusCount(0);

                MainActivity.parentObj.instanceInterstitialAdd(0);
                MainActivity.parentObj.timer.cancel();
                MainActivity.parentObj.timer = new Timer();
                MainActivity.parentObj.setupInterstitialAd(6000000);
            }

            // This loop has no break, so it goes on past the first match.
            for (int i =0;i<allApps.size();i++){

                if(allApps.get(i).getPackageName().equalsIgnoreCase(pendingPackage)){
                    dbAdapter.open();
                    dbAdapter.insertSingleUninstalledApp(allApps.get(i));
                    dbAdapter.close();
                    allApps.remove(i);
                }
            }
            filterbyDefault(searchEditText);
            ArrayList<AppsModel> to_be_remove_app_from_quick = new ArrayList<>();
            for(int k=0;k<quickAppList.size();k++){
                if(quickAppList.get(k).getPackageName().equalsIgnoreCase(pendingPackage)){

                    to_be_remove_app_from_quick.add(quickAppList.get(k));
                    break;
                }
            }

            quickAppList.removeAll(to_be_remove_app_from_quick);
            quickAppAdapter.notifyDataSetChanged();

            ArrayList<AppsModel> userApps = new ArrayList<>();
            for (AppsModel app : AppController.appsModelArrayList) {
                if(!app.isSystemApp()){
                    userApps.add(app);
                }
            }
            AppController.appsModelArrayList.removeAll(userApps);
            AppController.appsModelArrayList.addAll(allApps);


            int count = 0;
            long freeMemory = 0;
            for(int i=0;i<allApps.size();i++){

                AppsModel model = allApps.get(i);
                if(model.isSelected()) {
                    count++;
                    freeMemory = freeMemory+(model.getTotalSize()+model.getExtotalSize());
                }

            }

            // With apps still selected, the partly checked icon shows that the chain is not
            // finished.
            if(count!=0){

                AppTabsFragment.uninstallCountTxt.setText((context.getResources().getString(R.string.unintall))+" ("+count+")");
                AppTabsFragment.freeMemoryTxt.setVisibility(View.VISIBLE);
                AppTabsFragment.freeMemoryTxt.setText(getString(R.string.free_memory)+"\n"+AppDelegate.humanReadableByteCount(freeMemory));
                AppTabsFragment.appTabsObj.selectAllChkBox.setImageResource(R.drawable.checkbox_few);

            }
            else {

                AppTabsFragment.freeMemoryTxt.setVisibility(View.GONE);
                AppTabsFragment.uninstallCountTxt.setText((context.getResources().getString(R.string.unintall)));
                AppTabsFragment.appTabsObj.selectAllChkBox.setImageResource(R.drawable.checkbox_zero);
            }
            appCountTxt.setText(context.getResources().getString(R.string.apps)+": "+count+" / "+allApps.size());
            refreshMemoryTotals();
            apkFile = null;

            // Launches the next selected app, if any; the uninstalled one is no longer in allApps.
            uninstallAppsViaLoop();

        }

        else if(requestCode==Constant.QUICK_APP_UNINSTALL && resultCode==Activity.RESULT_OK){

            // showQuickAppOptions opened this dialog, so AlertBoxes.alertDialog is expected to be
            // set at this point.
            AlertBoxes.alertDialog.dismiss();
            AppDelegate.Log(" SuccessFull_Uninstall ", "deleted  " + selectedPosition + " my_array_list_size " + allApps.size());

            int countOfUninstall = prefs.getRateNowStatusCount()+1;
            prefs.setRateNowStatusCount(countOfUninstall);

            AppDelegate.Log("countOfUninstall ",""+prefs.getRateNowStatusCount());
            if(prefs.getRateNowStatus()){

                if(prefs.getRateNowStatusCount()==8){
                    AlertBoxes.showRateNowAlert(context, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            prefs.setRateNowStatus(false);

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            prefs.setRateNowStatus(false);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));

                        }
                    });
                }
            }

            if(prefs.getRateNowStatusCount()>=10){
                prefs.setRateNowStatusCount(0);
                MainActivity.parentObj.instanceInterstitialAdd(0);
                MainActivity.parentObj.timer.cancel();
                MainActivity.parentObj.timer = new Timer();
                MainActivity.parentObj.setupInterstitialAd(6000000);
            }

            //DATABASE INSERT STARTS
            ArrayList<AppsModel> toBeRemovedList = new ArrayList<>();

            // The removed model is remembered in toBeRemovedList so it can also be taken out of
            // allApps below.
            for(int i =0;i<quickAppList.size();i++){

                if(quickAppList.get(i).getPackageName().equalsIgnoreCase(pendingPackage)){

                    dbAdapter.open();
                    dbAdapter.insertSingleUninstalledApp(quickAppList.get(i));
                    dbAdapter.close();
                    toBeRemovedList.add(quickAppList.get(i));
                    quickAppList.remove(i);
                    break;

                }

            }

            quickAppAdapter.notifyDataSetChanged();
            // The strip holds the same model objects as allApps, because refreshQuickApps copies
            // references, so contains finds the same object.
            if(allApps.contains(toBeRemovedList.get(0))){
                allApps.remove(toBeRemovedList.get(0));
            }
            filterbyDefault(searchEditText);

            ArrayList<AppsModel> userApps = new ArrayList<>();
            for (AppsModel app : AppController.appsModelArrayList) {
                if(!app.isSystemApp()){
                    userApps.add(app);
                }
            }
            AppController.appsModelArrayList.removeAll(userApps);
            AppController.appsModelArrayList.addAll(allApps);
            // Only the count text is refreshed here; the uninstall button text and the free-memory
            // label keep their earlier values.
            int count = 0;
            for (AppsModel model : allApps) {
                if (model.isSelected()) {
                    count++;
                }
            }
            appCountTxt.setText(context.getResources().getString(R.string.apps)+": "+count+" / "+allApps.size());
            refreshMemoryTotals();
            apkFile = null;
            }
        else  if(requestCode==Constant.QUICK_APP_UNINSTALL && resultCode==Activity.RESULT_CANCELED){

            try {
                apkFile.delete();
                dbAdapter.open();
                dbAdapter.deleteAppEntry(pendingPackage);
                dbAdapter.close();
            }catch (Exception e){
                AppDelegate.LogE(e);
            }

        }
    }
    /**
     * Both parameters are ignored: counts are rebuilt from the selection flags the adapter has
     * set. The select-all icon has three states: on when no app is unselected, empty when none is
     * selected, and partly checked otherwise. For example, 5 apps with 2 selected give the partly
     * checked icon. An empty allApps counts as none unselected, so it shows on.
     */
    @Override
    public void onItemSelectedAtPosition(boolean status, Integer position) {
        try
        {
            int count = 0 ;
            Integer other_select_count = 0,other_deselect_count=0;
            long freeMemory = 0;
            for(int i =0; i<allApps.size();i++){

                AppsModel model = allApps.get(i);
                if(model.isSelected()){
                    count++;
                    freeMemory = freeMemory + (model.getTotalSize()+model.getExtotalSize());
                    other_select_count++;
                }

                else
                {
                    other_deselect_count++;
                }
            }
            if(count!=0){
                AppTabsFragment.uninstallCountTxt.setText((context.getResources().getString(R.string.unintall))+" ("+count+")");
                AppTabsFragment.freeMemoryTxt.setVisibility(View.VISIBLE);
                AppTabsFragment.freeMemoryTxt.setText(getString(R.string.free_memory)+"\n"+AppDelegate.humanReadableByteCount(freeMemory));
                appCountTxt.setText(context.getResources().getString(R.string.apps)+": "+count+" / "+allApps.size());
            }
            else {
                AppTabsFragment.freeMemoryTxt.setVisibility(View.GONE);
                AppTabsFragment.uninstallCountTxt.setText((context.getResources().getString(R.string.unintall)));
                appCountTxt.setText(context.getResources().getString(R.string.apps)+": "+count+" / "+allApps.size());
            }

            if(other_deselect_count.intValue() == 0){

                AppTabsFragment.appTabsObj.selectAllChkBox.setImageResource(R.drawable.checkbox_on);

            }else if(other_select_count.intValue() == 0) {

                AppTabsFragment.appTabsObj.selectAllChkBox.setImageResource(R.drawable.checkbox_zero);

            }else {

                AppTabsFragment.appTabsObj.selectAllChkBox.setImageResource(R.drawable.checkbox_few);
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shows the footer while at least one app is selected and hides it otherwise; the position is
     * not used.
     */
    @Override
    public void onClickItem(int position) {
        if (anySelected()){
            AppTabsFragment.footerRel.setVisibility(View.VISIBLE);
        } else {
            AppTabsFragment.footerRel.setVisibility(View.GONE);
        }
    }

    /**
     * Returns at the first selected app, and returns false for an empty list.
     */
    private boolean anySelected() {
        for(AppsModel item : this.allApps){
            if (item.isSelected()){
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the uninstaller for the first selected app in allApps order, then stops.
     * onActivityResult calls this again for the next one. With nothing selected it does nothing,
     * which ends the chain.
     */
    public void uninstallAppsViaLoop(){

        for (int i= 0; i<allApps.size();i++){

            AppsModel model = allApps.get(i);

            if(model.isSelected()){
                AppDelegate.Log("to_be_uninstall ",model.getPackageName() );
                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                uninstallIntent.setData(Uri.parse("package:" + model.getPackageName()));
                uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                // startActivityForResult only queues the launch, so the backup below still runs
                // before the uninstaller appears.
                startActivityForResult(uninstallIntent, Constant.MULTIPLE_UNINSTALL);

                // Cleared before the optional backup, so a skipped or failed backup cannot leave
                // an earlier app's copy to be deleted if this uninstall is cancelled.
                apkFile = null;
                if (prefs.getBackUpStatus()){
                    onExtract(model, false);
                }
                // pendingPackage is set after the launch, but the result can arrive only after
                // this method returns, so it is in place by then.
                selectedPosition = i;
                pendingPackage = model.getPackageName();
                break;
            }

        }
    }

    /**
     * Copies the installed APK to a backup file from FileUtil, records the copy in the database,
     * then shows the success dialog when isRequired is true, or opens a share chooser when
     * saveToShare is set. It runs on the UI thread behind a progress dialog. When the source file
     * is missing, only a toast is shown and nothing is recorded.
     */
    public void onExtract(AppsModel model,boolean isRequired) {

        AppDelegate.showDefaultProgreeDialog(context);
        // The destination file is derived from the app name by FileUtil.
        File backupDir = new FileUtil().generateFile(model.getAppName());

        try {

            // This local shadows the field; the field is written through this.apkFile below.
            File apkFile = getApkFile(model);

            if (apkFile.exists()) {

                // The backup path is recorded before copying. If copyFile throws, the field still
                // points at the intended destination, and the shared error handler below hides the
                // progress dialog and tells the user.
                this.apkFile = backupDir;
                FileUtils.copyFile(apkFile, backupDir);
                dbAdapter.open();
                dbAdapter.insertSaveApp(model, backupDir.toString());
                dbAdapter.close();

                AppDelegate.hideDefaultProgreeDialog();
                // Only the extract action from getItemPosition passes true; uninstall backups and
                // shares pass false.
                if (isRequired)
                    goToFolder("SafeUninstaller/" + model.getAppName() + ".apk");
                // The flag is cleared as soon as it is used, so one tap on share produces only one
                // chooser.
                if (saveToShare){
                    saveToShare = false;
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/vnd.android.package-archive");
                    // Shares the backup copy, not the installed APK.
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(this.apkFile));
                    context.startActivity(Intent.createChooser(intent, "Share app via"));
                    shareLaunched = true;
                }

            } else {

                AppDelegate.hideDefaultProgreeDialog();
                AppDelegate.showToast(context, "Could not find application file");

            }
        } catch (Exception e) {

            // The flag is also reset on failure, so a later plain backup does not open a share
            // chooser.
            AppDelegate.hideDefaultProgreeDialog();
            e.printStackTrace();
            saveToShare = false;
            AppDelegate.showToast(context, context.getResources().getString(R.string.apk_not_saved));

        }

    }
    /**
     * Both are reset to false when Back is pressed in either options dialog.
     */
    public Boolean isMoreOptionAlertFileEnabled = false, isMoreOptionAlertLinkEnabled = false ;
    /**
     * Set by the share buttons of the options dialogs and consumed by onExtract.
     */
    public Boolean saveToShare  = false;

    /**
     * On first use, looks up the package's sourceDir and stores it in the model, so later calls
     * skip the lookup. NameNotFoundException propagates to onExtract's catch, which shows the
     * not-saved toast.
     */
    public File getApkFile(AppsModel app) throws PackageManager.NameNotFoundException {

        // Only a null path triggers the lookup; an existing path is used as it is.
        if (app.getFilePath()== null){
            app.setFilePath( this.context.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), 0).sourceDir);
        }
        return new File(app.getFilePath());

    }

    /**
     * Shows the success dialog with the given relative path. "Browse Folder" tries to open the
     * backup folder on external storage and shows a toast when no app can handle it.
     */
    public void goToFolder(final String pathName) {
        new AlertDialog.Builder(context,R.style.Dialog)
                .setTitle("Success")
                .setMessage("Hooray!, The APK extracted successfully at " + pathName)
                .setPositiveButton("Browse Folder", new DialogInterface.OnClickListener() {
                    @SuppressLint("SdCardPath")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try
                        {
                            jumpToFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SafeUninstaller");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            AppDelegate.showToast(context,"No Application found to open the folder.");
                        }
                    }
                })
                .setNegativeButton("Close", null)
                .show();
    }

    /**
     * ActivityNotFoundException is passed on, so goToFolder shows its toast when no app can open
     * the folder.
     */
    public void jumpToFolder(String path) {
        Uri uri = Uri.parse(path);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra("CONTENT_TYPE", "*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setDataAndType(uri, "file/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw e;
        }
    }

    /**
     * When either storage permission is missing, both are requested through AppController. The
     * extraction that needed them is not retried here; the user taps again once access is granted.
     */
    public void askForReadWritePermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // The request codes are passed as they stand; whatever handles the permission result
            // receives them.
            AppController.isPermissionGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Constant.READ_PERMISSION);
            AppController.isPermissionGranted(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, Constant.WRITE_PERMISSION);

        }
    }

    /**
     * Clears the highlight from every option in both columns before the chosen one is bordered.
     * Each child is cast to RelativeLayout, so these columns must contain only RelativeLayouts.
     */
    public void setBackgroundBorderToPopUpMenu(LinearLayout ascLinearLayout,LinearLayout descLinearLayout) {

        for (int i = 0; i < ascLinearLayout.getChildCount(); i++) {
            RelativeLayout view = (RelativeLayout) ascLinearLayout.getChildAt(i);
            view.setBackgroundResource(0);
        }

        for (int i = 0; i < descLinearLayout.getChildCount(); i++) {
            RelativeLayout view = (RelativeLayout) descLinearLayout.getChildAt(i);
            view.setBackgroundResource(0);
        }
    }

    /**
     * Builds a new popup on every call, highlights the current order, and wires the six options.
     * Each option clears the highlights, then after Constant.delay sorts allApps, stores the new
     * key and order, and highlights itself. Choosing an option leaves the popup open.
     */
    public void showSortingPopUp(){

        final LinearLayout ascSideLayout,descSideLayout;
        final RelativeLayout azLayout,zaLayout,smallLayout,largeLayout,recentLayout,olderLayout;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

        LinearLayout popUpLayout = (LinearLayout) inflater.inflate(R.layout.sorting_pop_up
                , null);

        // Focusable (last argument true), so it takes input while shown; the height is changed to
        // wrap content just below.
        sortPopup = new PopupWindow(popUpLayout , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        sortPopup.setBackgroundDrawable(new BitmapDrawable());
        sortPopup.setTouchable(true);
        sortPopup.setOutsideTouchable(true);
        sortPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        sortAZTxt = popUpLayout.findViewById(R.id.sortAZTxt);
        sortZATxt = popUpLayout.findViewById(R.id.sortZATxt);
        sortSLTxt = popUpLayout.findViewById(R.id.sortSLTxt);
        sortLSTxt = popUpLayout.findViewById(R.id.sortLSTxt);
        sortRecentTxt = popUpLayout.findViewById(R.id.sortRecentTxt);
        sortOlderTxt = popUpLayout.findViewById(R.id.sortOlderTxt);
        azLayout = popUpLayout.findViewById(R.id.azRel);
        zaLayout = popUpLayout.findViewById(R.id.zaRel);
        smallLayout = popUpLayout.findViewById(R.id.smallRel);
        largeLayout = popUpLayout.findViewById(R.id.largeRel);
        recentLayout = popUpLayout.findViewById(R.id.recentRel);
        olderLayout = popUpLayout.findViewById(R.id.olderRel);
        ascSideLayout =  popUpLayout.findViewById(R.id.ascSideLin);
        descSideLayout=  popUpLayout.findViewById(R.id.descSideLin);

        // Any value other than az, za, sl, ls and new falls through to highlighting the older
        // option.
        if (AppDelegate.sortingTypeBeSelected(sortKey, sortOrder).equalsIgnoreCase("az"))
            azLayout.setBackgroundResource(R.drawable.border);

        else if (AppDelegate.sortingTypeBeSelected(sortKey, sortOrder).equalsIgnoreCase("za"))
            zaLayout.setBackgroundResource(R.drawable.border);

        else if (AppDelegate.sortingTypeBeSelected(sortKey, sortOrder).equalsIgnoreCase("sl"))
            smallLayout.setBackgroundResource(R.drawable.border);

        else if (AppDelegate.sortingTypeBeSelected(sortKey, sortOrder).equalsIgnoreCase("ls"))
            largeLayout.setBackgroundResource(R.drawable.border);

        else if (AppDelegate.sortingTypeBeSelected(sortKey, sortOrder).equalsIgnoreCase("new"))
            recentLayout.setBackgroundResource(R.drawable.border);

        else
            olderLayout.setBackgroundResource(R.drawable.border);

        sortAZTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The highlight is cleared at once, but the new order appears only after the
                // delay.
                setBackgroundBorderToPopUpMenu(ascSideLayout,descSideLayout);
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The sort uses these literal values, so storing sortKey and sortOrder
                        // after it changes nothing for this call; they only affect later
                        // highlights and reloads.
                        nofitySortingByName("name","asc", false);

                        sortOrder = "asc";
                        sortKey = "name";
                        azLayout.setBackgroundResource(R.drawable.border);

                    }
                },Constant.delay);

            }
        });

        sortZATxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setBackgroundBorderToPopUpMenu(ascSideLayout,descSideLayout);
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        nofitySortingByName("name","desc", false);
                        sortOrder = "desc";
                        sortKey = "name";
                        zaLayout.setBackgroundResource(R.drawable.border);

                    }
                },Constant.delay);

            }
        });

        sortSLTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setBackgroundBorderToPopUpMenu(ascSideLayout,descSideLayout);
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        nofitySortingByName ("size","asc", false);
                        sortOrder = "asc";
                        sortKey = "size";
                        smallLayout.setBackgroundResource(R.drawable.border);

                    }
                },Constant.delay);

            }
        });

        sortLSTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setBackgroundBorderToPopUpMenu(ascSideLayout,descSideLayout);
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        nofitySortingByName("size","desc", false);
                        sortOrder = "desc";
                        sortKey = "size";
                        largeLayout.setBackgroundResource(R.drawable.border);

                    }
                },Constant.delay);

            }
        });

        sortRecentTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setBackgroundBorderToPopUpMenu(ascSideLayout,descSideLayout);
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // In the date branch of sortArrayList, "asc" gives newest first, which
                        // matches the recent option.
                        nofitySortingByName ("date","asc", false);

                        sortOrder = "asc";
                        sortKey = "date";
                        recentLayout.setBackgroundResource(R.drawable.border);

                    }
                },Constant.delay);

            }
        });

        sortOlderTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setBackgroundBorderToPopUpMenu(ascSideLayout,descSideLayout);
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // "desc" with date gives oldest first, matching the older option.
                        nofitySortingByName("date","desc", false);
                        sortOrder = "desc";
                        sortKey = "date";
                        olderLayout.setBackgroundResource(R.drawable.border);

                    }
                },Constant.delay);

            }
        });

       // A touch outside the popup dismisses it and is consumed; any other touch goes on to the
       // popup as usual.
       sortPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                    sortPopup.dismiss();
                    return true;
                }
                return false;
            }
        });

        sortPopup.setContentView(popUpLayout);
        sortPopup.showAsDropDown(viewAnchor);

    }

    /**
     * Each of the three branches does the same two steps: sort allApps in place and rebuild the
     * adapter over it. type and sort matter only inside sortArrayList. isNofity is passed through
     * to updateRecylers and decides whether the refresh chain starts.
     */
    public void nofitySortingByName(String type,String sort,boolean isNofity) {

        if(type.equalsIgnoreCase("name")){

            sortArrayList(allApps,sort,type);
            updateRecylers(allApps,isNofity);
        }

        else if(type.equalsIgnoreCase("size")){

            sortArrayList(allApps,sort,type);
            updateRecylers(allApps, isNofity);

        }

        else {

            sortArrayList(allApps,sort,type);
            updateRecylers(allApps,isNofity);
        }
        // A query still in the search box is applied again to the sorted list, so the rows shown
        // are the search results that taps index.
        if (searchEditText.length() != 0)
            filterbyDefault(searchEditText);
    }

    /**
     * Sorts data in place with the stable Collections.sort. Name order uses String.compareTo,
     * which is case-sensitive, so "Zoom" comes before "apple". Size compares internal plus
     * external bytes. For date, "desc" puts the oldest install first and any other value puts the
     * newest first; for example, installs at times 100 and 200 come out as 200, 100 for "asc".
     */
    public void  sortArrayList(ArrayList<AppsModel> data, String sort, String type){

        if(type.equalsIgnoreCase("name")){

            if(sort.equalsIgnoreCase("asc")){

                Collections.sort(data, new Comparator<AppsModel>() {
                    public int compare(AppsModel o1, AppsModel o2) {
                        return o1.getAppName().compareTo(o2.getAppName());
                    }

                });

            }
            else {
                Collections.sort(data, new Comparator<AppsModel>() {
                    public int compare(AppsModel o1, AppsModel o2) {
                        return o2.getAppName().compareTo(o1.getAppName());
                    }

                });
            }
        }

        else if(type.equalsIgnoreCase("size")){
            if(sort.equalsIgnoreCase("asc")){

                Collections.sort(data, new Comparator<AppsModel>() {
                    public int compare(AppsModel o1, AppsModel o2) {
                        // Sums are compared as doubles; two apps with equal totals keep their
                        // previous relative order.
                        return Double.compare(o1.getTotalSize()+o1.getExtotalSize(),o2.getTotalSize()+o2.getExtotalSize());

                    }
                });

            }
            else {

                Collections.sort(data, new Comparator<AppsModel>() {
                    public int compare(AppsModel o1, AppsModel o2) {
                        return Double.compare(o2.getTotalSize()+o2.getExtotalSize(),o1.getTotalSize()+o1.getExtotalSize());

                    }
                });
            }

        }

        else {

            // Any sort other than "desc" takes the newest-first branch.
            if(sort.equalsIgnoreCase("desc")){

                Collections.sort(data, new Comparator<AppsModel>() {
                    public int compare(AppsModel o1, AppsModel o2) {
                        return Double.compare(o1.getFirstInstallTime(),o2.getFirstInstallTime());

                    }
                });

            }
            else {

                Collections.sort(data, new Comparator<AppsModel>() {
                    public int compare(AppsModel o1, AppsModel o2) {
                        return Double.compare(o2.getFirstInstallTime(),o1.getFirstInstallTime());

                    }
                });
            }
        }
    }


    /**
     * Handles row actions from the adapter. The position indexes copyArrayForSearch while search
     * is on with text in the box, otherwise allApps, which matches the list updateRecylers last
     * showed. "uninstall" starts the uninstaller, "details" opens the options dialog, and
     * "clear_cache" leads to storage settings. Any other action extracts a backup, which needs
     * both storage permissions.
     */
    @Override
    public void getItemPosition(String action, Integer position) {

        if(action.equalsIgnoreCase("uninstall")){

            selectedPosition = position;
            apkFile = null;
            AppDelegate.Log("position_at_unintall ",position+"");
            Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);

            // The same two conditions appear in each branch and must stay in step with what the
            // watcher and filterbyDefault display, or a tap would act on a different app.
            if (searchEnabled && searchEditText.getText().toString().length() != 0){
                uninstallIntent.setData(Uri.parse("package:" + copyArrayForSearch.get(position).getPackageName()));
                pendingPackage = copyArrayForSearch.get(position).getPackageName();
                if (prefs.getBackUpStatus()) onExtract(copyArrayForSearch.get(position), false);
            }
            else {
                uninstallIntent.setData(Uri.parse("package:" + allApps.get(position).getPackageName()));
                pendingPackage = allApps.get(position).getPackageName();
                if (prefs.getBackUpStatus()) onExtract(allApps.get(position), false);
            }
            uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            // The result comes back to the UNINSTALL branches of onActivityResult, which look the
            // app up in allApps by pendingPackage.
            startActivityForResult(uninstallIntent, Constant.UNINSTALL);

        } else if (action.equalsIgnoreCase("details")) {

            showAppOptions(position);

        }else if(action.equalsIgnoreCase("clear_cache")){
            // pendingPackage is set as well, so onResume knows whose cache to recompute on return
            // from settings.
            if(searchEnabled&& searchEditText.getText().toString().length()!=0){


                actionPackage = copyArrayForSearch.get(position).getPackageName();
                pendingPackage = copyArrayForSearch.get(position).getPackageName();

            }else {
                actionPackage = allApps.get(position).getPackageName();
                pendingPackage = allApps.get(position).getPackageName();
            }

            cacheInstruction = context.getResources().getString(R.string.setting_cache_instruction);
            showSystemAppAlert(cacheInstruction,true);

        }else {

            // Both permissions must already be granted. Otherwise they are only requested, and
            // nothing is extracted on this tap.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                ArrayList<AppsModel> arrayList = new ArrayList<>();

                if(searchEnabled && searchEditText.getText().toString().length() != 0)
                {
                    arrayList = copyArrayForSearch;
                }
                else {
                    arrayList = allApps;
                }
                onExtract(arrayList.get(position), true);
            }
            else {

                askForReadWritePermission();

            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Consumed once, so a later resume does not rebuild the strip again.
        if (isQuickAppToRecall){
            isQuickAppToRecall = false;
            refreshQuickApps();
        }

        if (shareLaunched){
            shareLaunched = false;
        }

        // Raised by showSystemAppAlert before the user went to storage settings. The cache of the
        // package in pendingPackage is read again, and the rows are rebound.
        if (cacheRefreshPending){
            cacheRefreshPending = false;
            for (AppsModel model : AppController.appsModelArrayList){
                if (model.getPackageName().equalsIgnoreCase(pendingPackage))
                    AppDelegate.getCacheOfApp(model, this.context.getPackageManager(), this.pendingPackage);
            }
            this.appsAdapter.notifyMe_ExistingDataSet();
        }
    }

    /**
     * Deletes the backup copy and the database entry for pendingPackage. If apkFile is null, the
     * delete throws first, so the database entry stays and the exception is only logged.
     */
    public void clearShareAppFilePath(){

        try {
            apkFile.delete();
            dbAdapter.open();
            dbAdapter.deleteAppEntry(pendingPackage);
            dbAdapter.close();
        }catch (Exception e){
            AppDelegate.LogE(e);
        }

    }
    
    /**
     * Opens the options dialog for the tapped app. The package is stored in pendingPackage and
     * actionPackage, and the previous copy reference is cleared. The listeners are passed in this
     * order: app settings, store page, launch, uninstall, share, delete copy, cache, a listener
     * that does nothing, and cache again.
     */
    private void showAppOptions(final Integer position){

        ArrayList<AppsModel> myArrayList = new ArrayList<>();

        // Same rule as getItemPosition for choosing which list the position indexes.
        if (searchEnabled && searchEditText.getText().toString().length() != 0)
        {
            myArrayList = copyArrayForSearch;
        } else {
            myArrayList = allApps;
        }

        pendingPackage = myArrayList.get(position).getPackageName();
        actionPackage = myArrayList.get(position).getPackageName();
        apkFile = null;

        AppDelegate.Log("permission____",""+myArrayList.get(position).getPermissions());
        AppDelegate.Log("permission____",""+myArrayList.get(position).getPermissions());

        // An effectively final copy for the listeners below; they index it with the same position
        // when tapped.
        final ArrayList<AppsModel> finalMyArrayList = myArrayList;

        AlertBoxes.showingDefaultAlert(context, myArrayList.get(position), prefs, context.getResources().getString(R.string.my_app), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Each action waits Constant.delay and reads actionPackage only then, so
                        // it acts on whatever package the field holds at that moment.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final String myPackageName = actionPackage;
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + myPackageName));
                                startActivity(intent);
                            }
                        }, Constant.delay);
                    }
                },
                //PLAY STORE
                new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final String myPackageName = actionPackage;

                        try {
                            // Tries the store app's market scheme first and falls back to the web
                            // page when no app handles it.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + myPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + myPackageName)));
                        }
                    }
                }, Constant.delay);
            }
        }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final String myPackageName = actionPackage;

                                // Apps without a launcher activity return null, and then nothing
                                // is opened.
                                Intent launchAppIntent = context.getPackageManager().getLaunchIntentForPackage(myPackageName);

                                if (launchAppIntent != null) {
                                    context.startActivity(launchAppIntent);
                                }
                            }
                        }, Constant.delay);

                    }
                }
                , new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The backup, if enabled, is made before the uninstaller starts, so a
                        // cancel can delete it through the UNINSTALL branch.
                        if (prefs.getBackUpStatus()) {
                            onExtract(finalMyArrayList.get(position), false);
                        }

                        Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                        uninstallIntent.setData(Uri.parse("package:" + actionPackage));
                        uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                        startActivityForResult(uninstallIntent, Constant.UNINSTALL);
                    }
                }, Constant.delay);
            }
        }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // onExtract sees the flag and opens the share chooser once the copy is
                        // made.
                        saveToShare = true;
                        onExtract(finalMyArrayList.get(position), false);

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {

                            clearShareAppFilePath();

                        } catch (Exception e) {
                            AppDelegate.LogE(e);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        cacheInstruction = context.getResources().getString(R.string.setting_cache_instruction);
                        showSystemAppAlert(cacheInstruction, true);
                    }
                }, new View.OnClickListener() {
                    // Does nothing when invoked.
                    @Override
                    public void onClick(View view) {


                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        cacheInstruction = context.getResources().getString(R.string.setting_cache_instruction);
                        showSystemAppAlert(cacheInstruction, true);

                    }
                });

        // Back deletes the copy made for this dialog and closes it. Every key returns true, so the
        // dialog consumes all key events.
        AlertBoxes.alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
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
     * Closes any open AlertBoxes dialog and raises cacheRefreshPending so onResume recomputes the
     * cache. On Android M and later without overlay permission, it only asks for that permission
     * and opens neither storage settings nor the instruction. Every caller in this fragment passes
     * skipAlert true, so the settings screen and instruction open at once.
     */
    private void showSystemAppAlert(String permissionsAlertReq,boolean skipAlert){

        if (AlertBoxes.alertDialog !=  null){

            try {
                AlertBoxes.alertDialog.dismiss();
            }catch (Exception e){
                AppDelegate.LogE(e);
            }
        }

        // Raised before either path, including the overlay-permission request, so the next
        // onResume recomputes the cache either way.
        cacheRefreshPending = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // The instruction from AlertBoxes.showSystemAlert is only shown after this
                // permission has been granted.
                if (!Settings.canDrawOverlays(context)) {

                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,  Uri.parse("package:" + context.getPackageName()));

                    startActivityForResult(intent, Constant.OVERLAY_PERMISSION);

                } else {

                    // With skipAlert false, an information dialog comes first and its OK button
                    // opens settings.
                    if (!skipAlert){
                        AlertBoxes.showWhatssNewAlert(context,
                                context.getString(R.string.system_app), context.getString(R.string.system_app_alert_text),
                                context.getResources().getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        AppDelegate.openAppStorageSetting(context, getActivity(), actionPackage);
                                        AlertBoxes.showSystemAlert(context, permissionsAlertReq);
                                    }
                                });
                    }else {

                        AppDelegate.openAppStorageSetting(context, getActivity(), actionPackage);
                        AlertBoxes.showSystemAlert(context, permissionsAlertReq);

                    }

                }
            }  else {

                // Below Android M no overlay check is made.
                if (!skipAlert){
                    AlertBoxes.showWhatssNewAlert(context,
                            context.getString(R.string.system_app), context.getString(R.string.system_app_alert_text),
                            context.getResources().getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    AppDelegate.openAppStorageSetting(context, getActivity(), actionPackage);
                                    AlertBoxes.showSystemAlert(context, permissionsAlertReq);
                                }
                            });
                }else {

                    AppDelegate.openAppStorageSetting(context, getActivity(), actionPackage);
                    AlertBoxes.showSystemAlert(context, permissionsAlertReq);

                }

            }

    }

    /**
     * Used only to defer list building until after the current UI work.
     */
    class AppsLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Returns immediately; nothing runs off the UI thread.
         */
        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        /**
         * All list work runs here, on the UI thread that draws the lists and their adapters.
         */
        @Override
        protected void onPostExecute(Void result) {

            // Order matters: getCountofMYAndSystem fills and sorts allApps first, and each later
            // step reads it. filter attaches the watcher, filterbyDefault applies any text already
            // in the box, and the more/less flags and the quick strip follow.
            getCountofMYAndSystem();
            filter();
            filterbyDefault(searchEditText);
            showLessOrMoreDetails(showMore);
            refreshQuickApps();
            // Starts at 0 selected out of all user apps.
            appCountTxt.setText(context.getResources().getString(R.string.apps)+": 0 / "+allApps.size());
            // Replaces the used-space text that getCountofMYAndSystem just set, this time using
            // AppDelegate's total for allApps.
            filledMemoryTxt.setText(AppDelegate.humanReadableByteCount(AppDelegate.getTotalSizeInBytes(allApps))+" / ");

            super.onPostExecute(result);
        }
    }


    /**
     * Rebuilds the strip from a copy of allApps, so sorting here leaves the main list alone.
     * Recent mode sorts newest first; heavy mode sorts largest first. At most 20 apps are kept:
     * with 35 apps the first 20 after sorting, with 12 apps all 12. When the preference is off,
     * only the strip is hidden and quickAppList keeps its old contents.
     */
    private void refreshQuickApps(){

        ArrayList<AppsModel> quickAppsTempList = new ArrayList<>();
        quickAppsTempList.addAll(allApps);
        if (prefs.getQuickAppStatus()){
            // Reset for recent mode, because heavy mode sets both to true on the shared layout
            // manager.
            quickLayoutManager.setReverseLayout(false);
            quickLayoutManager.setStackFromEnd(false);
            AppDelegate.fadeInVisibility(context, quickAppLayout, View.VISIBLE);
            if(prefs.getQuickAppSortType().equalsIgnoreCase(context.getResources().getString(R.string.recent_apps))){
                sortArrayList(quickAppsTempList,"asc","date");
                quickAppTypeText.setText(context.getResources().getString(R.string.recent_apps));
            }else {

                quickAppTypeText.setText(context.getResources().getString(R.string.heavy_apps));
                // For heavy apps, the list is also reversed further down, so both reversals
                // combine in what is drawn. For example, sizes 50, 40 and 30 MB are stored as 30,
                // 40 and 50.
                quickLayoutManager.setReverseLayout(true);
                quickLayoutManager.setStackFromEnd(true);
                sortArrayList(quickAppsTempList,"desc","size");
            }

            quickAppList.clear();
            if(quickAppsTempList.size()>20)
            {
                for (int i=0;i<20;i++){
                    quickAppList.add(quickAppsTempList.get(i));
                }
            }else {
                for (int i=0;i<quickAppsTempList.size();i++){
                    quickAppList.add(quickAppsTempList.get(i));
                }
            }
            if(prefs.getQuickAppSortType().equalsIgnoreCase(context.getResources().getString(R.string.heavy_apps))){

                Collections.reverse(quickAppList);
            }

            // A new adapter is built over quickAppList. onActivityResult notifies quickAppAdapter
            // after changing the list.
            quickAppAdapter = new QuickAppAdaptor(context,quickAppList,MyAppsFragment.this);
            quickAppRecycler.setAdapter(quickAppAdapter);
            quickAppRecycler.smoothScrollToPosition(0);

        }else {
            // Runs when the quick-app preference is off, for example after the remove text was
            // tapped.
            AppDelegate.fadeOutVisibility(context, quickAppLayout, View.GONE);
        }


    }

    /**
     * Fills the spinner with the quick-sort choices and selects the saved one before the listener
     * is attached. Each selection saves the choice, rebuilds the strip at once, and asks onResume
     * to rebuild it once more.
     */
    private void setupSortSpinner(){

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.quick_sort_array, R.layout.quick_app_sort_by_item);
        adapter.setDropDownViewResource(R.layout.quick_app_sort_dropdown);
        sortSpinner.setAdapter(adapter);
        // The saved value must match one of the array entries; getPosition returns -1 when it does
        // not.
        sortSpinner.setSelection(adapter.getPosition(prefs.getQuickAppSortType()));

       sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {

                // Rebuilding happens twice: here at once and again in the next onResume.
                MyAppsFragment.isQuickAppToRecall = true;
               String selection = parent.getItemAtPosition(position).toString();
               prefs.setQuickAppSortType(selection);
               refreshQuickApps();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

    }

    /**
     * A tap in the quick strip; isHeavy is not used. Passing the quick_apps string makes
     * showQuickAppOptions index quickAppList.
     */
    @Override
    public void onClickItem(int position, boolean isHeavy) {

        showQuickAppOptions(position,context.getResources().getString(R.string.quick_apps));
    }

    /**
     * Same dialog as showAppOptions, but myPackageName is captured when the dialog opens, so the
     * settings, store, launch and uninstall actions use this app even if actionPackage changes
     * later. The uninstall result uses QUICK_APP_UNINSTALL when type is the quick_apps string, and
     * UNINSTALL otherwise.
     */
    private void showQuickAppOptions(final Integer position,String type){

        appChoserDataList.clear();
        appChoserDataList = AppDelegate.createCustomIntentChoser(context, Intent.ACTION_SEND_MULTIPLE, "application/vnd.android.package-archive");

        ArrayList<AppsModel> myArrayList = new ArrayList<>();
        // The only shown caller passes the quick_apps string, so this branch is the one taken
        // here.
        if(type.equalsIgnoreCase(context.getResources().getString(R.string.quick_apps))){
            myArrayList = quickAppList;
        }
        else if (searchEnabled && searchEditText.getText().toString().length() != 0)
        {
            myArrayList = copyArrayForSearch;
        } else {
            myArrayList = allApps;
        }

        pendingPackage = myArrayList.get(position).getPackageName();
        apkFile = null;
        // Fixed at open time; the runnables below use it rather than actionPackage.
        final String myPackageName = myArrayList.get(position).getPackageName();
        final ArrayList<AppsModel> finalMyArrayList = myArrayList;

        AlertBoxes.showingDefaultAlert(context, myArrayList.get(position), prefs, context.getResources().getString(R.string.my_app), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + myPackageName));
                                startActivity(intent);
                            }
                        }, Constant.delay);
                    }
                },
                //PLAY STORE
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + myPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + myPackageName)));
                                }
                            }
                        }, Constant.delay);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Intent launchAppIntent = context.getPackageManager().getLaunchIntentForPackage(myPackageName);

                                if (launchAppIntent != null) {
                                    context.startActivity(launchAppIntent);
                                }
                            }
                        }, Constant.delay);

                    }
                }
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (prefs.getBackUpStatus()) {
                                    onExtract(finalMyArrayList.get(position), false);
                                }

                                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                                uninstallIntent.setData(Uri.parse("package:" + myPackageName));
                                uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);

                                // The request code decides which onActivityResult branch runs.
                                // QUICK_APP_UNINSTALL removes the app from quickAppList first and
                                // closes this dialog.
                                if(type.equalsIgnoreCase(context.getResources().getString(R.string.quick_apps))){
                                    startActivityForResult(uninstallIntent,Constant.QUICK_APP_UNINSTALL);
                                }
                                else {
                                    startActivityForResult(uninstallIntent, Constant.UNINSTALL);
                                }

                            }
                        }, Constant.delay);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        saveToShare = true;
                        onExtract(finalMyArrayList.get(position), false);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {

                            clearShareAppFilePath();

                        } catch (Exception e) {
                            AppDelegate.LogE(e);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        cacheInstruction = context.getResources().getString(R.string.setting_cache_instruction);
                        showSystemAppAlert(cacheInstruction, true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        cacheInstruction = context.getResources().getString(R.string.setting_cache_instruction);
                        showSystemAppAlert(cacheInstruction, true);

                    }
                });

        // Same Back handling as in showAppOptions: the copy made for this dialog is deleted and
        // the dialog closes. All keys are consumed.
        AlertBoxes.alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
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
}
