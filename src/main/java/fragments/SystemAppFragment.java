/*
 * Lists the device's system apps from the shared AppController list and lets the user search them
 * by name prefix, sort them by name, size or install time, switch a more/less detail level, and
 * open a per-app options dialog that reaches Settings, the store, the app's launcher, an APK copy
 * to share, and cache or disable instructions. initViews binds views, some of them owned by the
 * host activity, then starts LoadAppsTask; its background step fills and sorts systemApps, and its
 * onPostExecute attaches the search watcher and applies the query, detail level and header.
 * displayApps replaces the adapter on every change, and while a query is active, adapter positions
 * index copyArrayForSearch instead of systemApps. Static fields carry the sort choice, the
 * selected package and the shared APK copy from the options dialog to clearShareAppFilePath and to
 * the cache refresh in onResume.
 */
package fragments;

import Adaptors.AppsAdaptor;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import database.DBAdapter;

import interfaces.OnGetItemPosition;
import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import model.AppChoserModel;
import model.AppsModel;

import org.apache.commons.io.FileUtils;

import uninstall.apps.uninstall.free.AppController;
import uninstall.apps.uninstall.free.R;

import utils.AlertBoxes;
import utils.FileUtil;
import utils.Prefs;

/**
 * Passes itself to every adapter three times, as the position, checked-item and click callbacks;
 * only getItemPosition acts on what the adapter reports.
 */
public class SystemAppFragment extends Fragment implements View.OnClickListener, OnGetItemPosition, OnItemChecked,RecyclerClickListener {

    /**
     * Rebuilt in place on each query change; while search is enabled and the box is not empty, the
     * positions in getItemPosition and showAppOptions index this list.
     */
    public ArrayList<AppsModel> copyArrayForSearch = new ArrayList<>();
    /**
     * Assigned in initViews to the instance whose views were most recently built.
     */
    public static SystemAppFragment sysObj;

    private DBAdapter dbAdapter;
    AppsAdaptor appsAdapter;
    Prefs prefs;
    TextView sortAZText, sortZAText, sortSLText,sortLSText, sortRecentText,sortOlderText;
    private PopupWindow sortingPopup;
    TextView uninstallCountText, appCountText;
    ImageButton searchButton;
    TextView titleText, currentTypeText;
    EditText searchEditText;
    RecyclerView appsRecyclerView;

    LinearLayoutManager layoutManager;
    RelativeLayout anchorView,footerLayout;
    Context context;
    private String actionPackageName,instructionText;
    View rootView;
    /**
     * Filled at most once per instance, and only while it is empty; sortList reorders it in place,
     * so every later display reflects the last sort.
     */
    ArrayList<AppsModel> systemApps = new ArrayList<>();
    /**
     * Copied from AppTabsFragment.isSearchEnable in initViews and filterbyDefault, and set
     * directly by performSearching.
     */
    private boolean searchEnabled=false;
    TextView totalMemoryText, filledMemoryText;
    Integer systemAppCount = 0;
    Handler uiHandler = new Handler();
    private TextWatcher searchWatcher;
    /**
     * Static so a recreated fragment keeps the last chosen sort; it holds "name", "size" or
     * "date", and sortOrder holds "asc" or "desc".
     */
    private static String sortField = "name";
    private static String sortOrder = "asc";
    private ImageView moreLessImage;
    private LinearLayout showLessMoreLayout;
    private boolean showMoreStatus = false;
    public Boolean isMoreOptionAlertFileEnabled = false, isMoreOptionAlertLinkEnabled = false, saveToShare = false;
    private static boolean shareStarted = false;
    /**
     * The copy made for the options dialog now open. Each new dialog clears it, so a cancel or
     * Back deletes only a copy made for its own package.
     */
    private static File sharedApkFile;
    /**
     * Package picked last through the options dialog or the clear-cache action; onResume refreshes
     * its cache figure and clearShareAppFilePath deletes its database row.
     */
    private static String selectedPackageName;
    public ArrayList<AppChoserModel> appChoserDataList = new ArrayList<>();
    /**
     * Set just before the user is sent to Settings, and consumed once by the next onResume.
     */
    private static boolean needsCacheRefresh = false;
    public ArrayList<AppsModel> DataItemSelected = new ArrayList<>();

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public SystemAppFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_apps_fragment, container, false);
        // Must run after rootView is assigned, because most lookups in initViews go through it.
        initViews();
        return rootView;
    }

    /**
     * The search box, title, search button and anchor come from the activity, so sibling tabs
     * share them. The load task starts last because its onPostExecute uses every view bound here.
     */
    private void initViews() {
        context = getActivity();
        dbAdapter=new DBAdapter(context);
        prefs = new Prefs(context);
        sysObj = this;
        showMoreStatus = Prefs.getShowMoreStatus();
        AppDelegate.Log("isMoreStatus_system ", showMoreStatus + "");
        searchButton = getActivity().findViewById(R.id.searchImg);
        titleText = getActivity().findViewById(R.id.titleTxt);

        anchorView = getActivity().findViewById(R.id.viewAnchor);
        footerLayout = rootView.findViewById(R.id.footerRel);
        footerLayout.setVisibility(View.GONE);
        appsRecyclerView = rootView.findViewById(R.id.savedAppRv);
        appCountText = rootView.findViewById(R.id.appCountTxt);
        layoutManager = new LinearLayoutManager(context);
        appsRecyclerView.setLayoutManager(layoutManager);
        showLessMoreLayout = rootView.findViewById(R.id.showLessMoreLin);
        showLessMoreLayout.setOnClickListener(this);

        moreLessImage = rootView.findViewById(R.id.moreLesImg);
        currentTypeText = rootView.findViewById(R.id.currentTypeTxt);

        uninstallCountText = rootView.findViewById(R.id.uninstallCountTxt);
        uninstallCountText.setOnClickListener(this);

        totalMemoryText = rootView.findViewById(R.id.totalAvailableMemoryTxt);
        totalMemoryText.setText(AppDelegate.getTotalInternalMemorySize());
        filledMemoryText = rootView.findViewById(R.id.filledMemoryTxt);
        searchEditText = getActivity().findViewById(R.id.searchTxt);
        searchEnabled = AppTabsFragment.isSearchEnable;

        // An empty adapter keeps appsAdapter non-null until displayApps replaces it, since
        // showLessOrMoreDetails and the refresh runnable call it directly.
        appsAdapter = new AppsAdaptor(context, new ArrayList<AppsModel>(), context.getResources().getString(R.string.system_app), 0, this,this,this);

        // The thread-pool executor keeps this load from waiting behind other AsyncTasks on the
        // default serial executor.
        new LoadAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the background thread of LoadAppsTask. The isEmpty guard makes a second call a
     * no-op, so the list is neither duplicated nor re-sorted with the stored order.
     */
    private void loadSystemApps() {
        PackageManager packageManager = context.getPackageManager();
        if (systemApps.isEmpty()) {
            for (AppsModel model : AppController.appsModelArrayList) {
                if (model.isSystemApp()) {
                    systemAppCount++;
                    systemApps.add(model);
                    AppDelegate.calculateTotalSizeOfApk(model, packageManager,model.getPackageName());
                }
            }
            // Passing true starts the periodic refresh in displayApps; the adapter itself is
            // attached through runOnUiThread because this call is off the UI thread.
            applySort(sortField, sortOrder, true);
        }
    }
    /**
     * The watcher is kept in searchWatcher so onDestroyView can detach it from the activity-owned
     * box. Matching is a case-insensitive prefix test against the trimmed query: " Ca" becomes
     * "ca", which matches "Camera" and "Calendar" but not "My Camera".
     */
    public void filter(){
        searchEditText.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box shows the full list instead of an empty result.
                if (searchEditText.length() != 0) {
                    copyArrayForSearch.clear();
                    for (AppsModel model : systemApps) {

                        // An exception for one app, such as one from a missing name, is printed
                        // and only that app is left out of the results.
                        try {
                            if (model.getAppName().toLowerCase().startsWith(searchEditText.getText().toString().toLowerCase().trim())) {
                                copyArrayForSearch.add(model);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Passing false here keeps keystrokes from starting another refresh cycle.
                    displayApps(copyArrayForSearch,false);
                } else {
                    displayApps(systemApps,false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Applies the same prefix match once to whatever the box already holds. This covers a query
     * typed before the watcher existed, or one typed in another tab, and it is also called again
     * after every sort.
     */
    public void filterbyDefault(EditText searchEditText){
        searchEnabled = AppTabsFragment.isSearchEnable;
        if (searchEditText.length() != 0) {
            copyArrayForSearch.clear();
            for (AppsModel model : systemApps) {

                try {
                    if (model.getAppName().toLowerCase().startsWith(searchEditText.getText().toString().toLowerCase().trim())) {
                        copyArrayForSearch.add(model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            displayApps(copyArrayForSearch,false);
        } else {
            displayApps(systemApps,false);
        }

    }

    /**
     * Turning search off clears the box, so getItemPosition goes back to indexing systemApps, and
     * it hides the keyboard. Turning it on shows the box and only asks for the keyboard
     * implicitly.
     */
    public void performSearching(boolean enabled) {
        searchEnabled=enabled;
        if (searchEnabled) {
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            searchEditText.setVisibility(View.GONE);
            searchEditText.setText("");
            displayApps(systemApps,false);
            AppDelegate.hideKeyBoard(getActivity());
        }
    }

    /**
     * Resets the static MyAppsFragment.totalBytes to zero first, so repeated refresh runs don't
     * accumulate. It then adds internal and external size for every system app in the shared list:
     * apps of 10 MB + 2 MB and 5 MB + 0 give 17 MB, which is formatted with a trailing " / ".
     */
    private void updateTotalSizeText() {
        MyAppsFragment.totalBytes = 0;
        for (AppsModel model : AppController.appsModelArrayList) {
            if (model.isSystemApp()) {
                systemAppCount++;
                MyAppsFragment.totalBytes += model.getTotalSize() + model.getExtotalSize();
            }
        }
        filledMemoryText.setText(AppDelegate.humanReadableByteCount(MyAppsFragment.totalBytes) + " / ");
    }

    /**
     * Only the more/less row is handled. The new value is pushed to the static MyAppsFragment and
     * AllAppFragment instances too, so all three tabs show the same detail level; both instances
     * must already exist.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.showLessMoreLin:
                showMoreStatus = !showMoreStatus;
                MyAppsFragment.myAppsObj.showLessOrMoreDetails(showMoreStatus);
                AllAppFragment.allAppsObj.showLessOrMoreDetails(showMoreStatus);
                showLessOrMoreDetails(showMoreStatus);
                break;
        }
    }

    /**
     * Saves the choice in Prefs and sets the flag on every loaded model before the adapter
     * rebinds. The label and icon are updated inside the loops, so with no system apps loaded they
     * keep whatever the layout set.
     */
    public void showLessOrMoreDetails(boolean isMoreStatus) {
        prefs.setShowMoreStatus(isMoreStatus);
        showMoreStatus = isMoreStatus;
        if (isMoreStatus) {
            for (AppsModel model : systemApps) {
                model.setMore(true);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentTypeText.setText(context.getString(R.string.less));
                        moreLessImage.setImageResource(R.drawable.info_less);
                    }
                });
            }
        } else {
            for (AppsModel model : systemApps) {
                model.setMore(false);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentTypeText.setText(context.getString(R.string.more));
                        moreLessImage.setImageResource(R.drawable.info_more);
                    }
                });
            }

        }
        // A failed rebind is only logged; the saved preference and the model flags stay changed.
        try {
            appsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppDelegate.LogE(e);
        }

    }

    @Override
    public void onItemSelectedAtPosition(boolean isSelected, Integer position) {

    }

    Runnable refreshRunnable;

    /**
     * Counts runs of refreshRunnable for this instance; it is never reset, so a second start of
     * the cycle runs only once.
     */
    int refreshCount = 0;
    Handler refreshHandler = new Handler();

    {
        // Each run recomputes the totals and rebinds the existing rows, then reposts itself after
        // 2000 ms while the count is below 20. That gives twenty runs, the first about 2 s and the
        // last about 40 s after the start.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                AppDelegate.Log("notifiyMe# ", "called ");
                refreshCount++;
                updateTotalSizeText();
                appsAdapter.notifyMe_ExistingDataSet();
                if (refreshCount < 20) {
                    refreshHandler.postDelayed(refreshRunnable, 2000);
                }
            }
        };
    }

    /**
     * Builds a new adapter over the given list on every call. The ellipSize argument is 10 for
     * lists of ten or more apps and 0 otherwise, so 9 search results give 0. setAdapter goes
     * through runOnUiThread, which runs at once on the UI thread and posts from the background
     * load.
     */
    private void displayApps(ArrayList<AppsModel> applications, boolean shouldRefresh) {
        int ellipSize = 0;
        if (applications.size() >= 10) {
            ellipSize = 10;
        }
        appsAdapter = new AppsAdaptor(context, applications, context.getResources().getString(R.string.system_app), ellipSize, this,this,this);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appsRecyclerView.setAdapter(appsAdapter);
            }
        });

        if (shouldRefresh)
            refreshHandler.postDelayed(refreshRunnable, 2000);
    }

    @Override
    public void onClickItem(int position) {

    }

    /**
     * Only the list filling runs off the UI thread; every view is touched in onPostExecute.
     */
    class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        private LoadAppsTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * The search, filter and detail level are applied here, on the UI thread that draws the
         * list and its adapter.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // The watcher is attached first so later typing filters, then the current text is
            // applied, then the detail level and the header.
            filter();
            filterbyDefault(searchEditText);
            showLessOrMoreDetails(showMoreStatus);
            updateHeader(aVoid);
        }

        /**
         * The count line shows zero before the slash and the number of system apps after it; the
         * memory line is the formatted total that AppDelegate.getTotalSizeInBytes gives for
         * systemApps.
         */
        protected void updateHeader(Void aVoid) {
            appCountText.setText(context.getResources().getString(R.string.apps) + ": 0 / " + systemApps.size());
            filledMemoryText.setText(AppDelegate.humanReadableByteCount(AppDelegate.getTotalSizeInBytes(systemApps)) + " / ");
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadSystemApps();
            return null;
        }
    }

    /**
     * Clears the highlight on every option row in both columns; each child is cast to
     * RelativeLayout, so both columns must contain only RelativeLayouts.
     */
    private void resetSortHighlights(LinearLayout ascSideLin,LinearLayout descSideLin){
        for (int i = 0; i < ascSideLin.getChildCount(); i++) {
            RelativeLayout layout = (RelativeLayout) ascSideLin.getChildAt(i);
            layout.setBackgroundResource(0);
        }
        for (int i = 0; i < descSideLin.getChildCount(); i++) {
            RelativeLayout layout = (RelativeLayout) descSideLin.getChildAt(i);
            layout.setBackgroundResource(0);
        }
    }
    /**
     * Inflates a fresh popup each time and highlights the current sort. Each option clears every
     * highlight at once, then after 200 ms sorts, stores the new static sort state and highlights
     * its own row. Picking an option leaves the popup open; an outside touch closes it.
     */
    public void showSortingPopUp() {
        final LinearLayout layout = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sorting_pop_up, null);
        sortingPopup = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        // A non-null background is what lets PopupWindow treat outside touches as dismissal on
        // older platform versions.
        sortingPopup.setBackgroundDrawable(new BitmapDrawable());
        sortingPopup.setTouchable(true);
        sortingPopup.setOutsideTouchable(true);
        sortingPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        sortAZText = layout.findViewById(R.id.sortAZTxt);
        sortZAText = layout.findViewById(R.id.sortZATxt);
        sortSLText = layout.findViewById(R.id.sortSLTxt);
        sortLSText = layout.findViewById(R.id.sortLSTxt);
        sortRecentText = layout.findViewById(R.id.sortRecentTxt);
        sortOlderText = layout.findViewById(R.id.sortOlderTxt);

        final RelativeLayout azRel = layout.findViewById(R.id.azRel);
        final RelativeLayout zaRel = layout.findViewById(R.id.zaRel);
        final RelativeLayout smallRel = layout.findViewById(R.id.smallRel);
        final RelativeLayout largeRel = layout.findViewById(R.id.largeRel);
        final RelativeLayout recentRel = layout.findViewById(R.id.recentRel);
        final RelativeLayout olderRel = layout.findViewById(R.id.olderRel);
        final LinearLayout ascSideLin = layout.findViewById(R.id.ascSideLin);
        final LinearLayout descSideLin = layout.findViewById(R.id.descSideLin);

        // The code is compared case-insensitively, and any value other than az, za, sl, ls or new
        // highlights the older option.
        if(AppDelegate.sortingTypeBeSelected(sortField,sortOrder).equalsIgnoreCase("az")){
            azRel.setBackgroundResource(R.drawable.border);
        }else if(AppDelegate.sortingTypeBeSelected(sortField,sortOrder).equalsIgnoreCase("za")){
            zaRel.setBackgroundResource(R.drawable.border);
        }else if(AppDelegate.sortingTypeBeSelected(sortField,sortOrder).equalsIgnoreCase("sl")){
            smallRel.setBackgroundResource(R.drawable.border);
        }else if(AppDelegate.sortingTypeBeSelected(sortField,sortOrder).equalsIgnoreCase("ls")){
            largeRel.setBackgroundResource(R.drawable.border);
        }else if(AppDelegate.sortingTypeBeSelected(sortField,sortOrder).equalsIgnoreCase("new")){
            recentRel.setBackgroundResource(R.drawable.border);
        }else  {
            olderRel.setBackgroundResource(R.drawable.border);
        }
        sortAZText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSortHighlights(ascSideLin,descSideLin);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // applySort takes its field and order from its arguments, so the static
                        // fields can be stored after it without changing this sort.
                        applySort("name", "asc", false);
                        sortOrder = "asc";
                        sortField = "name";
                        azRel.setBackgroundResource(R.drawable.border);
                    }
                }, 200);
            }
        });
        sortZAText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSortHighlights(ascSideLin,descSideLin);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applySort("name", "desc", false);
                        sortOrder = "desc";
                        sortField = "name";
                        zaRel.setBackgroundResource(R.drawable.border);
                    }
                }, 200);
            }
        });
        sortSLText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSortHighlights(ascSideLin,descSideLin);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applySort("size", "asc", false);
                        sortOrder = "asc";
                        sortField = "size";
                        smallRel.setBackgroundResource(R.drawable.border);
                    }
                }, 200);
            }
        });
        sortLSText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSortHighlights(ascSideLin,descSideLin);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applySort("size", "desc", false);
                        sortOrder = "desc";
                        sortField = "size";
                        largeRel.setBackgroundResource(R.drawable.border);
                    }
                }, 200);
            }
        });
        sortRecentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSortHighlights(ascSideLin,descSideLin);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // For "date", sortList treats "asc" as newest first: install times 100 and
                        // 200 are shown as 200 then 100, which is why this order goes with the
                        // recent option.
                        applySort("date", "asc", false);
                        sortOrder = "asc";
                        sortField = "date";
                        recentRel.setBackgroundResource(R.drawable.border);
                    }
                }, 200);
            }
        });
        sortOlderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSortHighlights(ascSideLin,descSideLin);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applySort("date", "desc", false);
                        sortOrder = "desc";
                        sortField = "date";
                        olderRel.setBackgroundResource(R.drawable.border);
                    }
                }, 200);
            }
        });
        // Only touches outside the popup are consumed and close it; every other event passes
        // through to the options.
        sortingPopup.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    sortingPopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        sortingPopup.setContentView(layout);
        sortingPopup.showAsDropDown(anchorView);

    }

    /**
     * All three branches do the same work: the field is handled inside sortList, and the sorted
     * systemApps is redisplayed with the given refresh flag.
     */
    private void applySort(String sortfield, String sortorder, boolean shouldRefresh) {

        if (sortfield.equalsIgnoreCase("name")) {
            sortList(systemApps, sortorder, sortfield);
            displayApps(systemApps, shouldRefresh);
        } else if (sortfield.equalsIgnoreCase("size")) {
            sortList(systemApps, sortorder, sortfield);
            displayApps(systemApps, shouldRefresh);
        } else {
            sortList(systemApps, sortorder, sortfield);
            displayApps(systemApps, shouldRefresh);
        }
        // A query still in the search box is applied again to the sorted list, so the rows shown
        // are the search results that taps index.
        if (searchEditText.length() != 0)
            filterbyDefault(searchEditText);
    }

    /**
     * Sorts in place with Collections.sort, which is stable, so ties keep their previous order.
     * Names use case-sensitive String.compareTo, so "Zoo" comes before "apple". Size compares
     * internal plus external size, so totals of 3+1=4 and 2+5=7 put the 4 first in ascending
     * order. Any field other than name or size falls to the install-time branch, and for name and
     * size any order other than "asc" sorts descending.
     */
    private void sortList(ArrayList<AppsModel> arrayList, String sortorder, String sortfield) {
        if (sortfield.equalsIgnoreCase("name")) {
            if (sortorder.equalsIgnoreCase("asc")) {
                Collections.sort(arrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel o1, AppsModel o2) {
                        return o1.getAppName().compareTo(o2.getAppName());
                    }
                });
            } else {
                Collections.sort(arrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel o1, AppsModel o2) {
                        return o2.getAppName().compareTo(o1.getAppName());
                    }
                });
            }
        } else if (sortfield.equalsIgnoreCase("size")) {
            if (sortorder.equalsIgnoreCase("asc")) {
                Collections.sort(arrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel o1, AppsModel o2) {

                        return Double.compare(o1.getTotalSize() + o1.getExtotalSize(), o2.getTotalSize() + o2.getExtotalSize());
                    }
                });
            } else {
                Collections.sort(arrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel o1, AppsModel o2) {
                        return Double.compare(o2.getTotalSize()+o2.getExtotalSize(), o1.getTotalSize()+ o1.getExtotalSize());
                    }

                });
            }
        } else {
            // Here "desc" gives oldest first and every other order gives newest first, the reverse
            // of the name and size branches.
            if (sortorder.equalsIgnoreCase("desc")) {
                Collections.sort(arrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel o1, AppsModel o2) {
                        return Double.compare(o1.getFirstInstallTime(), o2.getFirstInstallTime());
                    }
                });
            } else {
                Collections.sort(arrayList, new Comparator<AppsModel>() {
                    @Override
                    public int compare(AppsModel o1, AppsModel o2) {
                        return Double.compare(o2.getFirstInstallTime(), o1.getFirstInstallTime());
                    }
                });
            }
        }
    }

    /**
     * Reached from the adapter with an action and a row position. "details" opens the options
     * dialog; "clear_cache" records the package and sends the user to its storage settings. Any
     * other action is ignored. The position is read from the search results only while search is
     * on and the box has text, matching the list the adapter was given.
     */
    @Override
    public void getItemPosition(String action, Integer position) {
        if (action.equalsIgnoreCase("details")) {
            showAppOptions(position);
        } else if (action.equalsIgnoreCase("clear_cache")) {
            if (searchEnabled&&searchEditText.getText().toString().length() != 0) {
                actionPackageName = copyArrayForSearch.get(position).getPackageName();
                selectedPackageName = copyArrayForSearch.get(position).getPackageName();
            } else {
                actionPackageName = systemApps.get(position).getPackageName();
                selectedPackageName = systemApps.get(position).getPackageName();
            }

            instructionText = context.getResources().getString(R.string.setting_cache_instruction);
            showSettingsInstruction(instructionText,true);
        }
    }
    /**
     * Runs on the return from Settings. Clearing the flag first makes the refresh happen once; the
     * cache figure is recomputed for each shared model whose package matches case-insensitively,
     * then the visible rows rebind.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needsCacheRefresh) {
            needsCacheRefresh = false;
            for (AppsModel model : AppController.appsModelArrayList) {
                if (model.getPackageName().equalsIgnoreCase(selectedPackageName)) {
                    AppDelegate.getCacheOfApp(model,context.getPackageManager(),selectedPackageName);
                }
            }
            appsAdapter.notifyMe_ExistingDataSet();
        }
    }

    /**
     * The search box belongs to the activity and outlives this view, so the watcher is detached
     * here. Only the watcher stored last in searchWatcher is removed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        searchEditText.removeTextChangedListener(searchWatcher);
    }

    /**
     * Records the chosen package in both package fields and drops any earlier APK copy reference
     * before the dialog opens. The nine listeners are passed in the order
     * AlertBoxes.showSystemAppUninstallAlert takes them; they open app settings, the store page,
     * the app itself, the disable instructions, the extract-and-share step, the cancel cleanup,
     * the cache instructions, nothing, and the instructions without cache mode.
     */
    private void showAppOptions(Integer position){
        appChoserDataList.clear();
        appChoserDataList = AppDelegate.createCustomIntentChoser(context, Intent.ACTION_SEND_MULTIPLE, "application/vnd.android.package-archive");
        ArrayList<AppsModel> appsModelArrayList = new ArrayList<>();
        if (searchEnabled&&searchEditText.getText().toString().length() != 0) {
            appsModelArrayList = copyArrayForSearch;
        } else {
            appsModelArrayList = systemApps;
        }
        selectedPackageName = appsModelArrayList.get(position).getPackageName();
        actionPackageName = appsModelArrayList.get(position).getPackageName();
        sharedApkFile = null;
        AppDelegate.Log("permission____", appsModelArrayList.get(position).getPermissions() + "");
        // An anonymous listener can only capture a final or effectively final local, so the chosen
        // list is copied into one.
        final ArrayList<AppsModel> finalAppsModelArrayList = appsModelArrayList;
        AlertBoxes.showSystemAppUninstallAlert(context, appsModelArrayList.get(position), context.getResources().getString(R.string.system_app), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The 200 ms delay runs before the settings screen opens; actionPackageName is
                // read when the runnable runs, not when the dialog is built.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + actionPackageName));
                        startActivity(intent);
                    }
                }, 200);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Tries the store app's market URI first, and on
                            // ActivityNotFoundException opens the web store page for the same
                            // package.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + actionPackageName)));
                        } catch (ActivityNotFoundException e) {
                            // no store app installed, open the store page in a browser instead
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + actionPackageName)));
                        }
                    }
                }, 200);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Returns null for a package with no launcher activity, in which case the
                        // tap does nothing.
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(actionPackageName);
                        if (launchIntent != null) {
                            context.startActivity(launchIntent);//null pointer check in case package name was not found
                        }
                    }
                }, 200);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instructionText = context.getResources().getString(R.string.disable_app_instruction);
                showSettingsInstruction(instructionText,false);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting saveToShare before the copy makes onExtract open the share chooser once
                // the copy succeeds; false skips the browse dialog.
                saveToShare = true;
                onExtract(finalAppsModelArrayList.get(position), false);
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
                instructionText = context.getResources().getString(R.string.setting_cache_instruction);
                showSettingsInstruction(instructionText,true);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instructionText = context.getResources().getString(R.string.setting_cache_instruction);
                showSettingsInstruction(instructionText,false);
            }
        });
        // The listener returns true for every key, so the dialog handles no key itself; Back goes
        // through this path, which deletes the copy, dismisses the dialog and resets both option
        // flags.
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
     * Closes the options dialog and marks the cache for refresh before anything else. On Android M
     * and later without overlay permission, it only requests that permission under
     * Constant.OVERLAY_PERMISSION, and the user must repeat the action. Otherwise cache mode opens
     * the package's storage settings and shows the overlay instruction at once, and non-cache mode
     * first shows an explanatory alert whose OK button does the same.
     */
    private void showSettingsInstruction(String instruction,boolean openCacheSettings) {
        if (AlertBoxes.alertDialog != null) {
            try {
                AlertBoxes.alertDialog.dismiss();
            } catch (Exception e) {
                AppDelegate.LogE(e);
            }

        }
        needsCacheRefresh = true;
        // Settings.canDrawOverlays exists only from API 23, so older versions take the branch
        // without the permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                startActivityForResult(myIntent, Constant.OVERLAY_PERMISSION);
            } else {
                if (openCacheSettings) {
                    AppDelegate.openAppStorageSetting(context, getActivity(),actionPackageName);
                    AlertBoxes.showSystemAlert(context, instruction);
                } else {
                    AlertBoxes.showWhatssNewAlert(context, context.getString(R.string.system_app), context.getString(R.string.system_app_alert_text), context.getResources().getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppDelegate.openAppStorageSetting(context, getActivity(),actionPackageName);
                            AlertBoxes.showSystemAlert(context, instruction);
                        }
                    });
                }

            }
        } else {
            if (openCacheSettings) {
                AppDelegate.openAppStorageSetting(context, getActivity(),actionPackageName);
                AlertBoxes.showSystemAlert(context, instruction);
            } else {
                AlertBoxes.showWhatssNewAlert(context, context.getString(R.string.system_app), context.getString(R.string.system_app_alert_text), context.getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppDelegate.openAppStorageSetting(context, getActivity(),actionPackageName);
                        AlertBoxes.showSystemAlert(context, instruction);
                    }
                });
            }
        }
    }
    /**
     * Removes the copy made for this dialog and the database row for selectedPackageName. Any
     * failure, including no file having been extracted, is only logged.
     */
    public void clearShareAppFilePath(){
        // The file is deleted before the database is touched, so a null sharedApkFile ends the try
        // before the row is removed. The adapter is opened and closed around the single delete.
        try {
            sharedApkFile.delete();
            dbAdapter.open();
            dbAdapter.deleteAppEntry(selectedPackageName);
            dbAdapter.close();
        } catch (Exception e) {
            AppDelegate.LogE(e);
        }
    }
    /**
     * Shows a progress dialog and copies the installed APK to the file that FileUtil.generateFile
     * gives for the app name, then records that path in the database. The database entry lets
     * clearShareAppFilePath remove the same row later. Any exception, such as
     * NameNotFoundException from getApkFile or an I/O failure during the copy, hides the progress
     * dialog, clears saveToShare and shows a toast.
     */
    public void onExtract(AppsModel model, boolean shouldShowBrowserAfterExtract) {
        AppDelegate.showDefaultProgreeDialog(context);
        FileUtil fileUtil = new FileUtil();
        File filepath = fileUtil.generateFile(model.getAppName());
        try {
            File apkFile = getApkFile(model);
            if (apkFile.exists()) {
                // Recorded before the copy, so clearShareAppFilePath can still delete the target
                // if the copy fails part-way.
                sharedApkFile = filepath;
                // commons-io copyFile overwrites an existing target, so extracting the same app
                // again replaces the earlier copy.
                FileUtils.copyFile(apkFile, filepath);
                dbAdapter.open();
                dbAdapter.insertSaveApp(model,filepath.toString());
                dbAdapter.close();
                AppDelegate.hideDefaultProgreeDialog();
                if (shouldShowBrowserAfterExtract)
                    goToFolder("SafeUninstaller/" + model.getAppName() + ".apk");
                if (saveToShare){
                    saveToShare = false;
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/vnd.android.package-archive");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharedApkFile));
                    context.startActivity(Intent.createChooser(intent, "Share app via"));
                    shareStarted = true;
                }
            } else {
                AppDelegate.hideDefaultProgreeDialog();
                AppDelegate.showToast(context, "Could not find application file");
            }
        } catch (Exception e) {
            AppDelegate.hideDefaultProgreeDialog();
            e.printStackTrace();
            saveToShare = false;
            AppDelegate.showToast(context, context.getResources().getString(R.string.apk_not_saved));
        }
    }
    /**
     * Looks the source path up in PackageManager only on the first call and keeps it on the model;
     * a package that is no longer installed throws NameNotFoundException to the caller.
     */
    public File getApkFile(AppsModel model) throws PackageManager.NameNotFoundException {
        if (model.getFilePath() == null) {
            model.setFilePath(context.getPackageManager().getApplicationInfo(model.getPackageName(), 0).sourceDir);
        }
        return new File(model.getFilePath());
    }
    /**
     * Shows a success dialog whose browse button opens the SafeUninstaller folder on external
     * storage; any exception from that attempt becomes a toast, and the close button only
     * dismisses the dialog.
     */
    public void goToFolder(String filePath) {
        new AlertDialog.Builder(context, R.style.Dialog).setTitle("Success")
                .setMessage("Hooray!, The APK extracted successfully at " + filePath)
                .setPositiveButton("Browse Folder", new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressLint("SdCardPath")
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            jumpToFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SafeUninstaller");

                        } catch (Exception e) {
                            e.printStackTrace();
                            AppDelegate.showToast(context, "No Application found to open the folder.");
                        }
                    }
                })
                .setNegativeButton("Close", null)
                .show();

    }

    /**
     * If no app can handle the folder request, the exception is passed on and goToFolder shows its
     * toast.
     */
    public void jumpToFolder(String path) {
        Uri selectedUri = Uri.parse(path);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra("CONTENT_TYPE", "*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // setDataAndType is used because setData and setType each clear the value the other one
        // set.
        intent.setDataAndType(selectedUri, "file/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            throw ex;
        }
    }
}
