/*
 * Lists the apps held in the shared AppController.appsModelArrayList and lets the user search them
 * by name prefix, sort them, and act on one app: uninstall it (copying its APK first when backup
 * is on), share the APK, launch it, or open its settings pages. initViews sets up the views, then
 * an empty AsyncTask defers the search watcher, the first filter, the sort with the stored key and
 * order, and the more/less state to a later main-thread message. Every display goes through
 * showAppList, which swaps in a new adapter. Taps then index the search copy when search is on and
 * the box has text, and the shared list otherwise. The option dialogs record the target package in
 * static fields that onActivityResult, onResume and clearShareAppFilePath read later, so each
 * dialog sets them before any uninstall, settings trip or cancel.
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
import android.content.pm.ApplicationInfo;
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
 * Allow you to do needful action to all type of apps
 */

public class AllAppFragment extends Fragment implements View.OnClickListener, OnGetItemPosition, OnItemChecked, RecyclerClickListener {
    /**
     * Set to the newest instance in initViews, which gives other classes a static handle to this
     * fragment.
     */
    public static AllAppFragment allAppsObj;
    /**
     * Holds the current prefix matches and is rebuilt in place on each search. Taps, both option
     * dialogs and getItemPosition index it whenever search is on and the box has text, so its
     * order must match the rows on screen.
     */
    public ArrayList<AppsModel> copyArrayForSearch = new ArrayList<>();
    /**
     * Position of the latest uninstall request. This file only writes it and logs it.
     */
    private static Integer uninstallPosition;
    /**
     * The copy made for the options dialog or uninstall now in progress. Each new dialog or
     * uninstall clears it, so a cancel or Back deletes only a copy made for its own package.
     */
    private static File sharedApkFile;
    /**
     * Package chosen by the latest dialog or request. onActivityResult removes it from the list
     * and records it in the database, clearShareAppFilePath deletes its saved entry, and onResume
     * refreshes its cache figure. Being static, it outlives this instance.
     */
    private static String uninstallPackageName;
    /**
     * The sort key and order are static, so they survive re-creation of the fragment, starting at
     * name ascending. The sort popup updates them and onPostExecute reapplies them. The keys used
     * are name, size and date, and the orders are asc and desc.
     */
    private static String sortKey = "name";
    private static String sortOrder = "asc";
    ImageButton searchButton;
    EditText searchEditText;
    RecyclerView appsRecycler;
    RelativeLayout footerLayout;
    TextView sortAZText;
    TextView sortZAText;
    TextView sortSmallLargeText;
    TextView sortLargeSmallText;
    TextView titleText;
    /**
     * First number in the app count label; it is 0 when initViews builds that text.
     */
    Integer pendingCount = 0;
    TextView sortRecentText;
    TextView sortOlderText;
    TextView appCountText;
    TextView totalMemoryText;
    TextView filledMemoryText;
    AppsAdaptor appsAdapter;
    /**
     * Created with the fragment on the main thread, so its delayed sort actions run on the main
     * looper.
     */
    Handler uiHandler = new Handler();
    View rootView;
    TextView currentTypeText;
    LinearLayoutManager layoutManager;
    /**
     * Loaded from Prefs in initViews and written back by showLessOrMoreDetails.
     */
    boolean showMoreStatus = false;
    /**
     * Copied from AppTabsFragment.isSearchEnable in initViews and filterbyDefault, and set
     * directly by performSearching. Together with non-empty search text, it decides which list a
     * tap indexes.
     */
    boolean searchEnabled = false;
    Context context;
    private DBAdapter dbAdapter;
    private ImageView moreLessImage;
    private LinearLayout showLessMoreLayout;
    private String actionPackageName;
    private String instructionText;
    public ArrayList<AppChoserModel> appChoserDataList = new ArrayList<AppChoserModel>();
    public ArrayList<AppsModel> DataItemSelected = new ArrayList<AppsModel>();
    /**
     * The Back handlers of both option dialogs reset these two flags to false.
     */
    public Boolean isMoreOptionAlertFileEnabled = false;
    public Boolean isMoreOptionAlertLinkEnabled = false;
    /**
     * One-shot flag. A Share choice sets it just before onExtract, which clears it and opens the
     * share chooser after a successful copy, or clears it when the copy throws.
     */
    public Boolean saveToShare = false;
    private static boolean shareCompleted = false;
    /**
     * Set by showInstructionAlert before the user is sent to a settings screen. onResume clears it
     * on the way back and refreshes the cache figure of the recorded package.
     */
    private static boolean needsResumeRefresh = false;
    /**
     * Counts runs of refreshRunnable. This file only increments it, so the runs stop once it
     * reaches 20.
     */
    int notifyCount = 0;
    Handler refreshHandler = new Handler();
    /**
     * Runs 2 s after a fresh load and then every 2 s. Each run recomputes the used-memory label
     * and redraws the existing rows. It reposts itself while notifyCount is below 20: the first
     * run makes it 1 and the twentieth makes it 20 and stops, about 40 s in all.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            AppDelegate.Log("notifiyMe# ", "called ");
            notifyCount = notifyCount + 1;
            updateMemoryText();

            appsAdapter.notifyMe_ExistingDataSet();
            if (notifyCount < 20) {

                refreshHandler.postDelayed(refreshRunnable, 2000);
            }
        }
    };
    Prefs prefs;
    RelativeLayout anchorView;
    private PopupWindow sortPopup;
    /**
     * Kept so that onDestroyView can detach this exact watcher from the activity-owned search box.
     */
    private TextWatcher searchWatcher;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to the container to the fragment
        // manager.
        rootView = inflater.inflate(R.layout.my_apps_fragment, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        // The context is the host activity. The search box, search button, title and popup anchor
        // are looked up in the activity layout rather than rootView, so they are shared with the
        // host and its other fragments.
        context = getActivity();
        dbAdapter = new DBAdapter(context);
        prefs = new Prefs(context);
        allAppsObj = this;
        showMoreStatus = prefs.getShowMoreStatus();
        AppDelegate.Log("isMoreStatus_all ", "" + showMoreStatus);

        searchButton = (ImageButton) getActivity().findViewById(R.id.searchImg);
        titleText = (TextView) getActivity().findViewById(R.id.titleTxt);
        anchorView = (RelativeLayout) getActivity().findViewById(R.id.viewAnchor);
        footerLayout = rootView.findViewById(R.id.footerRel);
        footerLayout.setVisibility(View.GONE);
        appsRecycler = rootView.findViewById(R.id.savedAppRv);
        appCountText = rootView.findViewById(R.id.appCountTxt);

        layoutManager = new LinearLayoutManager(context);
        appsRecycler.setLayoutManager(layoutManager);

        showLessMoreLayout = rootView.findViewById(R.id.showLessMoreLin);
        showLessMoreLayout.setOnClickListener(this);

        moreLessImage = rootView.findViewById(R.id.moreLesImg);
        currentTypeText = rootView.findViewById(R.id.currentTypeTxt);

        totalMemoryText = rootView.findViewById(R.id.totalAvailableMemoryTxt);
        totalMemoryText.setText(AppDelegate.getTotalInternalMemorySize());

        filledMemoryText = rootView.findViewById(R.id.filledMemoryTxt);
        // Sums the shared list as loaded at this moment; refreshRunnable later recomputes the same
        // figure through updateMemoryText.
        filledMemoryText.setText(AppDelegate.humanReadableByteCount(AppDelegate.getTotalSizeInBytes(AppController.appsModelArrayList)) + " / ");

        // Produces text such as "Apps: 0 / 120" when 120 apps are loaded.
        appCountText.setText(context.getResources().getString(R.string.apps) + ": " + pendingCount + " / " + AppController.appsModelArrayList.size());
        searchEditText = (EditText) getActivity().findViewById(R.id.searchTxt);
        searchEnabled = AppTabsFragment.isSearchEnable;


        // Placeholder adapter over an empty list that is never attached to the recycler.
        // showAppList replaces it once the load task posts its result.
        appsAdapter = new AppsAdaptor(context, new ArrayList<AppsModel>(), context.getResources().getString(R.string.all_app), 0, AllAppFragment.this, AllAppFragment.this, this);
        // doInBackground does no work, so this only pushes onPostExecute to a later main-thread
        // message, after onCreateView has returned rootView.
        new AppLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each call adds another watcher and overwrites searchWatcher, which onDestroyView uses to
     * detach it.
     */
    public void filter() {
        searchEditText.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The emptiness check uses the raw text, but matching uses the trimmed, lowercased
                // query. A query of only spaces therefore matches every app, because any name
                // starts with the empty string. Example: "ch" matches "Chrome" and "Chess" but not
                // "Google Chrome".
                if (searchEditText.length() != 0) {
                    // Cleared in place rather than replaced, because taps and the dialogs read
                    // this same list object.
                    copyArrayForSearch.clear();
                    for (AppsModel appModel : AppController.appsModelArrayList) {
                        try {
                            if (appModel.getAppName().toLowerCase().startsWith(searchEditText.getText().toString().toLowerCase().trim())) {
                                copyArrayForSearch.add(appModel);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Passing false keeps refreshRunnable from being scheduled again for each
                    // keystroke.
                    showAppList(copyArrayForSearch, false);
                } else {
                    showAppList(AppController.appsModelArrayList, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The search box belongs to the activity and outlives this view. Without removal, a
        // re-created view would add a second watcher while the old one still drives this fragment.
        searchEditText.removeTextChangedListener(searchWatcher);
    }

    /**
     * Runs the same prefix filter as the watcher once, on demand. It first re-reads
     * AppTabsFragment.isSearchEnable so that taps use the current search mode. The parameter
     * shadows the field of the same name.
     */
    public void filterbyDefault(EditText searchEditText) {

        searchEnabled = AppTabsFragment.isSearchEnable;
        if (searchEditText.length() != 0) {
            copyArrayForSearch.clear();
            for (AppsModel appModel : AppController.appsModelArrayList) {
                try {
                    if (appModel.getAppName().toLowerCase().startsWith(searchEditText.getText().toString().toLowerCase().trim())) {
                        copyArrayForSearch.add(appModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            showAppList(copyArrayForSearch, false);
        } else {
            showAppList(AppController.appsModelArrayList, false);
        }

    }


    /**
     * Turning search on shows and focuses the box and asks for the soft keyboard. Turning it off
     * hides the box, clears it, shows the full list and hides the keyboard.
     */
    public void performSearching(boolean isSearchingEnable) {
        searchEnabled = isSearchingEnable;
        if (searchEnabled) {
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            searchEditText.setVisibility(View.GONE);
            // Clearing the text fires the attached watcher, which already shows the full list; the
            // next line shows it again.
            searchEditText.setText("");
            showAppList(AppController.appsModelArrayList, false);
            AppDelegate.hideKeyBoard(getActivity());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.showLessMoreLin:
                // Keeps the three tabs in step: the new state is pushed to the static
                // SystemAppFragment and DisabledAppsFragment instances and then applied here.
                showMoreStatus = !showMoreStatus;
                SystemAppFragment.sysObj.showLessOrMoreDetails(showMoreStatus);
                DisabledAppsFragment.disAppsObj.showLessOrMoreDetails(showMoreStatus);
                showLessOrMoreDetails(showMoreStatus);
                break;

            default:
                break;
        }
    }

    /**
     * Saves the state to Prefs, sets the more flag on every model in the shared list, and notifies
     * the adapter with that list.
     */
    public void showLessOrMoreDetails(boolean isShowMore) {
        prefs.setShowMoreStatus(isShowMore);
        showMoreStatus = isShowMore;
        if (isShowMore) {
            for (AppsModel appModel : AppController.appsModelArrayList) {
                appModel.setMore(true);
                // Posts one identical label and icon update per model. With an empty list nothing
                // is posted and the label keeps its old text.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentTypeText.setText(getString(R.string.less));
                        moreLessImage.setImageResource(R.drawable.info_less);
                    }
                });
            }
        } else {
            for (AppsModel appModel : AppController.appsModelArrayList) {
                appModel.setMore(false);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentTypeText.setText(getString(R.string.more));
                        moreLessImage.setImageResource(R.drawable.info_more);
                    }
                });
            }
        }
        appsAdapter.notifyMe(AppController.appsModelArrayList);
    }

    private void updateMemoryText() {


        // MyAppsFragment.totalBytes is a static total shared with that fragment; it is zeroed and
        // rebuilt here. Example: an app of 10 MB plus 2 MB external and one of 5 MB plus 0 give 17
        // MB.
        MyAppsFragment.totalBytes = 0;
        for (AppsModel file : AppController.appsModelArrayList) {
            MyAppsFragment.totalBytes = MyAppsFragment.totalBytes + file.getTotalSize() + file.getExtotalSize();
        }


        filledMemoryText.setText(AppDelegate.humanReadableByteCount(MyAppsFragment.totalBytes) + " / ");

    }

    /**
     * Builds a new adapter on every call instead of updating the old one. Lists of 10 or more
     * pass 10 as checkCount, shorter lists pass 0.
     */
    private void showAppList(ArrayList<AppsModel> appsArrayList, boolean isFreshLoad) {
        Integer checkCount = (appsArrayList.size() >= 10) ? 10 : 0;
        appsAdapter = new AppsAdaptor(context, appsArrayList, getString(R.string.all_app), checkCount, AllAppFragment.this, AllAppFragment.this, this);
        // The adapter is built on the calling thread and attached on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appsRecycler.setAdapter(appsAdapter);
            }
        });
        // Only a fresh load schedules the periodic refresh.
        if (isFreshLoad)
            refreshHandler.postDelayed(refreshRunnable, 2000);

    }

    @Override
    public void onItemSelectedAtPosition(boolean checked, Integer position) {

    }

    @Override
    public void onClickItem(int position) {
        // Because && binds tighter than ?:, the search copy is indexed only when search is on and
        // the box has text; otherwise the shared list is indexed. A system app opens the system
        // dialog and any other app opens the user dialog.
        if (searchEnabled && searchEditText.getText().toString().length() != 0 ? copyArrayForSearch.get(position).isSystemApp() : AppController.appsModelArrayList.get(position).isSystemApp()) { // for System App
            showSystemAppOptions(position);
        } else {                                                              // for My App
            showUserAppOptions(position);
        }


    }

    /**
     * Removes the border from every option in both columns. Each child must be a RelativeLayout,
     * or the cast throws.
     */
    private void clearSortHighlights(final LinearLayout ascSideLayout, final LinearLayout descSideLayout) {

        for (int i = 0; i < ascSideLayout.getChildCount(); i++) {
            ((RelativeLayout) ascSideLayout.getChildAt(i)).setBackgroundResource(0);
        }
        for (int i = 0; i < descSideLayout.getChildCount(); i++) {
            ((RelativeLayout) descSideLayout.getChildAt(i)).setBackgroundResource(0);
        }
    }

    /**
     * Builds a fresh popup on each call, borders the option that matches the stored sort, and
     * wires each option to clear the borders, sort after 200 ms and border itself. The popup drops
     * down under the anchor from the activity layout.
     */
    public void showSortingPopUp() {
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout popUpView = (LinearLayout) layoutInflater.inflate(R.layout.sorting_pop_up, null);
        // Created as focusable, so the popup takes touches while open. Its height is then changed
        // to wrap the content, while the width stays full.
        sortPopup = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        sortPopup.setBackgroundDrawable(new BitmapDrawable());
        sortPopup.setTouchable(true);
        sortPopup.setOutsideTouchable(true);
        sortPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sortAZText = popUpView.findViewById(R.id.sortAZTxt);
        sortZAText = popUpView.findViewById(R.id.sortZATxt);
        sortSmallLargeText = popUpView.findViewById(R.id.sortSLTxt);
        sortLargeSmallText = popUpView.findViewById(R.id.sortLSTxt);
        sortRecentText = popUpView.findViewById(R.id.sortRecentTxt);
        sortOlderText = popUpView.findViewById(R.id.sortOlderTxt);
        final RelativeLayout azLayout = popUpView.findViewById(R.id.azRel);
        final RelativeLayout zaLayout = popUpView.findViewById(R.id.zaRel);
        final RelativeLayout smallLayout = popUpView.findViewById(R.id.smallRel);
        final RelativeLayout largeLayout = popUpView.findViewById(R.id.largeRel);
        final RelativeLayout recentLayout = popUpView.findViewById(R.id.recentRel);
        final RelativeLayout olderLayout = popUpView.findViewById(R.id.olderRel);

        final LinearLayout ascSideLayout = popUpView.findViewById(R.id.ascSideLin);
        final LinearLayout descSideLayout = popUpView.findViewById(R.id.descSideLin);

        // sortingTypeBeSelected maps the stored key and order to a code. az, za, sl, ls and new
        // each border one option, and any other result borders the oldest-first option.
        if (AppDelegate.sortingTypeBeSelected(sortKey, sortOrder).equalsIgnoreCase("az")) {
            azLayout.setBackgroundResource(R.drawable.border);
        } else if (AppDelegate.sortingTypeBeSelected(sortKey, sortOrder).equalsIgnoreCase("za")) {
            zaLayout.setBackgroundResource(R.drawable.border);
        } else if (AppDelegate.sortingTypeBeSelected(sortKey, sortOrder).equalsIgnoreCase("sl")) {
            smallLayout.setBackgroundResource(R.drawable.border);
        } else if (AppDelegate.sortingTypeBeSelected(sortKey, sortOrder).equalsIgnoreCase("ls")) {
            largeLayout.setBackgroundResource(R.drawable.border);
        } else if (AppDelegate.sortingTypeBeSelected(sortKey, sortOrder).equalsIgnoreCase("new")) {
            recentLayout.setBackgroundResource(R.drawable.border);
        } else {
            olderLayout.setBackgroundResource(R.drawable.border);
        }


        sortAZText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The old border goes at once, while the sort and the new border follow 200 ms
                // later on uiHandler.
                clearSortHighlights(ascSideLayout, descSideLayout);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // sortAndShow takes the key and order as arguments, so setting the statics
                        // afterwards does not affect this sort; they store it for the next popup
                        // and the next load.
                        sortAndShow("name", "asc", false);
                        sortOrder = "asc";
                        sortKey = "name";
                        azLayout.setBackgroundResource(R.drawable.border);

                    }
                }, 200);

            }
        });
        sortZAText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSortHighlights(ascSideLayout, descSideLayout);


                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sortAndShow("name", "desc", false);
                        sortOrder = "desc";
                        sortKey = "name";
                        zaLayout.setBackgroundResource(R.drawable.border);

                    }
                }, 200);

            }
        });

        sortSmallLargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSortHighlights(ascSideLayout, descSideLayout);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sortAndShow("size", "asc", false);
                        sortOrder = "asc";
                        sortKey = "size";
                        smallLayout.setBackgroundResource(R.drawable.border);

                    }
                }, 200);

            }
        });
        sortLargeSmallText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSortHighlights(ascSideLayout, descSideLayout);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sortAndShow("size", "desc", false);
                        sortOrder = "desc";
                        sortKey = "size";
                        largeLayout.setBackgroundResource(R.drawable.border);

                    }
                }, 200);

            }
        });

        sortRecentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSortHighlights(ascSideLayout, descSideLayout);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // In sortList, date with asc sorts newest first, which is why the recent
                        // option sends asc.
                        sortAndShow("date", "asc", false);
                        sortOrder = "asc";
                        sortKey = "date";
                        recentLayout.setBackgroundResource(R.drawable.border);
                    }
                }, 200);

            }
        });
        sortOlderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSortHighlights(ascSideLayout, descSideLayout);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        sortAndShow("date", "desc", false);
                        sortOrder = "desc";
                        sortKey = "date";
                        olderLayout.setBackgroundResource(R.drawable.border);

                    }
                }, 200);

            }
        });


        // A touch outside the popup dismisses it and is consumed; every other touch goes on to the
        // popup's views.
        sortPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    sortPopup.dismiss();
                    return true;
                }
                return false;
            }
        });

        sortPopup.setContentView(popUpView);
        sortPopup.showAsDropDown(anchorView);

    }


    /**
     * Sorting always applies to the full shared list and displays it; a query still in the search
     * box is then applied again, so the rows shown are the search results that taps index.
     */
    private void sortAndShow(String key, String order, boolean isFreshLoad) {
        // The three branches do the same thing, because sortList picks the comparator from the
        // key. Sorting the shared list reorders it for every other reader too.
        if (key.equalsIgnoreCase("name")) {
            sortList(AppController.appsModelArrayList, order, key);
            showAppList(AppController.appsModelArrayList, isFreshLoad);
        } else if (key.equalsIgnoreCase("size")) {
            sortList(AppController.appsModelArrayList, order, key);
            showAppList(AppController.appsModelArrayList, isFreshLoad);

        } else {
            sortList(AppController.appsModelArrayList, order, key);
            showAppList(AppController.appsModelArrayList, isFreshLoad);
        }
        // When the box has text, the full list just shown is replaced by the matches taken from
        // the newly sorted list.
        if (searchEditText.length() != 0)
            filterbyDefault(searchEditText);
    }

    /**
     * Sorts in place. Collections.sort is stable, so apps with equal keys keep their previous
     * relative order.
     */
    private void sortList(final ArrayList<AppsModel> listArrayList, String order, String key) {
        if (key.equalsIgnoreCase("name")) {
            if (order.equalsIgnoreCase("asc")) {
                // Sort on A to Z
                Collections.sort(listArrayList, new Comparator<AppsModel>() {
                    public int compare(AppsModel p1, AppsModel p2) {
                        // String.compareTo compares UTF-16 code units, so case matters. For
                        // example, "Zoom" (Z is 90) sorts before "adobe" (a is 97) in A to Z.
                        return p1.getAppName().compareTo(p2.getAppName());
                    }
                });
            } else {
                //Sort on Z to A
                Collections.sort(listArrayList, new Comparator<AppsModel>() {
                    public int compare(AppsModel p1, AppsModel p2) {
                        return p2.getAppName().compareTo(p1.getAppName());
                    }
                });
            }

        } else if (key.equalsIgnoreCase("size")) {
            if (order.equalsIgnoreCase("asc")) {
                // Smallest first
                Collections.sort(listArrayList, new Comparator<AppsModel>() {
                    public int compare(AppsModel p1, AppsModel p2) {
                        // Compares installed plus external size. Example: an app of 10 + 2 = 12
                        // sorts after one of 5 + 0 = 5 in smallest first.
                        return Double.compare(p1.getTotalSize() + p1.getExtotalSize(), p2.getTotalSize() + p2.getExtotalSize());
                    }
                });
            } else {
                // Largest first
                Collections.sort(listArrayList, new Comparator<AppsModel>() {
                    public int compare(AppsModel p1, AppsModel p2) {
                        return Double.compare(p2.getTotalSize() + p2.getExtotalSize(), p1.getTotalSize() + p1.getExtotalSize());
                    }
                });
            }
        } else {
            // For date, desc gives ascending install time (oldest first), and any other order,
            // including asc, gives newest first.
            if (order.equalsIgnoreCase("desc")) {
                // Oldest install first
                Collections.sort(listArrayList, new Comparator<AppsModel>() {
                    public int compare(AppsModel p1, AppsModel p2) {
                        return Double.compare(p1.getFirstInstallTime(), p2.getFirstInstallTime());
                    }
                });
            } else {
                // Newest install first
                Collections.sort(listArrayList, new Comparator<AppsModel>() {
                    public int compare(AppsModel p1, AppsModel p2) {
                        return Double.compare(p2.getFirstInstallTime(), p1.getFirstInstallTime());
                    }
                });
            }
        }
    }


    @Override
    /**
     * Provide us the action going to do with app (uninstall/clear cache)
     */
    public void getItemPosition(String action, Integer position) {
        if (action.equalsIgnoreCase("uninstall")) {
            uninstallPosition = position;
            // Cleared first, so that a cancelled uninstall deletes only a backup made for this
            // request. When backup is off it stays null.
            sharedApkFile = null;
            AppDelegate.Log("position_at_unintall ", "" + position);
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            if (searchEnabled && searchEditText.getText().toString().length() != 0) {
                intent.setData(Uri.parse("package:" + copyArrayForSearch.get(position).getPackageName()));
                uninstallPackageName = copyArrayForSearch.get(position).getPackageName();
                if (prefs.getBackUpStatus()) {

                    // The APK is copied synchronously, before the uninstall screen opens and while
                    // the package still exists. onExtract also stores a database entry and sets
                    // sharedApkFile.
                    onExtract(copyArrayForSearch.get(position), false);
                }
            } else {
                intent.setData(Uri.parse("package:" + AppController.appsModelArrayList.get(position).getPackageName()));
                uninstallPackageName = AppController.appsModelArrayList.get(position).getPackageName();
                if (prefs.getBackUpStatus()) {
                    onExtract(AppController.appsModelArrayList.get(position), false);

                }
            }

            // Asks the system uninstaller to return a result, which onActivityResult reads under
            // Constant.UNINSTALL.
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            startActivityForResult(intent, Constant.UNINSTALL);
        } else if (action.equalsIgnoreCase("clear_cache")) {

            // Both package fields are set, so the settings screen targets this app and onResume
            // refreshes its cache figure after the user returns.
            if (searchEnabled && searchEditText.getText().toString().length() != 0) {
                actionPackageName = copyArrayForSearch.get(position).getPackageName();
                uninstallPackageName = copyArrayForSearch.get(position).getPackageName();
            } else {
                actionPackageName = AppController.appsModelArrayList.get(position).getPackageName();
                uninstallPackageName = AppController.appsModelArrayList.get(position).getPackageName();
            }
            instructionText = context.getResources().getString(R.string.setting_cache_instruction);
            showInstructionAlert(instructionText, true);
        }
    }

    /**
     * If app is uninstalled and come back to our app, this activity will re update the app list by removing app
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel leaves the app installed, so its backup copy and saved entry are removed. With
        // backup off, sharedApkFile is null: the delete throws, the exception is logged, and the
        // database call is skipped.
        if (requestCode == Constant.UNINSTALL && resultCode == Activity.RESULT_CANCELED) {


            try {
                AppDelegate.Log("resultCode ", resultCode + " " + sharedApkFile);
                sharedApkFile.delete();
                dbAdapter.open();
                dbAdapter.deleteAppEntry(uninstallPackageName);
                dbAdapter.close();
            } catch (Exception e) {
                AppDelegate.LogE(e);
            }

        } else if (requestCode == Constant.UNINSTALL && resultCode == Activity.RESULT_OK) {
            AppDelegate.Log(" SuccessFull_Uninstall ", "deleted  " + uninstallPosition + " my_array_list_size " + AppController.appsModelArrayList.size());

            // Counts successful uninstalls. While the rate prompt is enabled, it appears when the
            // count reaches exactly 8. At 10 or more, the count goes back to 0 and the
            // interstitial timer on MainActivity is restarted. Example: counts 1 to 7 do nothing,
            // 8 prompts, 9 does nothing, and 10 resets.
            int app_rate_count = prefs.getRateNowStatusCount();
            prefs.setRateNowStatusCount(++app_rate_count);
            if (prefs.getRateNowStatus()) {
                if (prefs.getRateNowStatusCount() == 8) {
                    AlertBoxes.showRateNowAlert(context, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {   //Cencelled

                                    // Either button turns the prompt off in Prefs, so it is not
                                    // offered again.
                                    prefs.setRateNowStatus(false);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) { //Rate now

                                    prefs.setRateNowStatus(false);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                                    startActivity(intent);
                                }
                            }
                    );
                }
            }

            if (prefs.getRateNowStatusCount() >= 10) {
                prefs.setRateNowStatusCount(0);
                MainActivity.parentObj.instanceInterstitialAdd(0);
                MainActivity.parentObj.timer.cancel();
                MainActivity.parentObj.timer = new Timer();
                MainActivity.parentObj.setupInterstitialAd(6000000L);
            }

            // Matches the stored package name case-insensitively. Only the first match is recorded
            // as uninstalled and removed, and the break ends the loop before the removal shifts
            // the indexes.
            for (int i = 0; i < AppController.appsModelArrayList.size(); i++) {
                if (AppController.appsModelArrayList.get(i).getPackageName().equalsIgnoreCase(uninstallPackageName)) {
                    //Save To DataBase
                    dbAdapter.open();
                    dbAdapter.insertSingleUninstalledApp(AppController.appsModelArrayList.get(i));
                    dbAdapter.close();
                    //Save to DataBase Done
                    AppController.appsModelArrayList.remove(AppController.appsModelArrayList.get(i));
                    break;
                }
            }
            // Guarded because the static reference to that fragment may be null.
            if (MyAppsFragment.myAppsObj != null)
                MyAppsFragment.myAppsObj.getCountofMYAndSystem();
            // Shows the search result again when text is entered, as the clicks index it.
            filterbyDefault(searchEditText);
            // The backup now belongs to the uninstalled app, so a later options dialog must not delete it.
            sharedApkFile = null;

            AppDelegate.Log(" SuccessFull_Uninstall_2 ", "deleted  " + uninstallPosition + " my_array_list_size " + AppController.appsModelArrayList.size());
        }
    }



    /**
     * Looks up the installed APK path only once per model and caches it in the model. The lookup
     * throws NameNotFoundException when the package is not installed, and onExtract catches that.
     */
    public File getApkFile(AppsModel appModel) throws PackageManager.NameNotFoundException {
        if (appModel.getFilePath() == null) {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appModel.getPackageName(), 0);
            appModel.setFilePath(applicationInfo.sourceDir);
        }
        return new File(appModel.getFilePath());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the refresh, so each trip to settings causes one refresh. It
        // recomputes the cache of the recorded package only, then redraws the rows that exist.
        if (needsResumeRefresh) {
            needsResumeRefresh = false;
            for (final AppsModel appModel : AppController.appsModelArrayList) {
                if (appModel.getPackageName().equalsIgnoreCase(uninstallPackageName))
                    AppDelegate.getCacheOfApp(appModel, context.getPackageManager(), uninstallPackageName);

            }
            appsAdapter.notifyMe_ExistingDataSet();
        }
    }

    private void showSystemAppOptions(final Integer position) {
        appChoserDataList.clear();
        // clear empties the old list object; the field is then pointed at the new list from
        // createCustomIntentChoser.
        appChoserDataList = AppDelegate.createCustomIntentChoser(context, Intent.ACTION_SEND_MULTIPLE, "application/vnd.android.package-archive");
        ArrayList<AppsModel> listArrayList = new ArrayList<AppsModel>();
        if (searchEnabled && searchEditText.getText().toString().length() != 0) {
            listArrayList = copyArrayForSearch;
        } else {
            listArrayList = AppController.appsModelArrayList;
        }

        uninstallPackageName = listArrayList.get(position).getPackageName();
        actionPackageName = listArrayList.get(position).getPackageName();
        // Cleared so that a cancel or Back deletes only a copy made from this dialog.
        sharedApkFile = null;
        AppDelegate.Log("permission____", listArrayList.get(position).getPermissions() + "");
        // A final alias is needed because listArrayList is reassigned, and anonymous classes can
        // only capture final or effectively final locals.
        final ArrayList<AppsModel> listArrayList_copy = listArrayList;
        AlertBoxes.showSystemAppUninstallAlert(context, listArrayList.get(position), context.getResources().getString(R.string.system_app), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {                     //Go to...
                        // This handler runs on the main thread, so the settings screen opens 200
                        // ms after the tap.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                settingsIntent.setData(Uri.parse("package:" + actionPackageName));
                                startActivity(settingsIntent);

                            }
                        }, 200);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {     // Rate Now

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // market: links need a store app. Without one,
                                    // ActivityNotFoundException is caught and the web page opens
                                    // instead.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + actionPackageName)));
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + actionPackageName)));
                                }
                            }
                        }, 200);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {                      //  Open App
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent LaunchIntent = context.getPackageManager()
                                        .getLaunchIntentForPackage(actionPackageName);
                                // A package with no launcher activity gives null, and the tap then
                                // does nothing.
                                if (LaunchIntent != null) {
                                    context.startActivity(LaunchIntent);
                                }
                            }
                        }, 200);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {   // Disable App
                        instructionText = context.getResources().getString(R.string.disable_app_instruction);
                        // Passing false shows the explanatory alert before settings open.
                        showInstructionAlert(instructionText, false);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {                     // Share App
                        saveToShare = true;
                        // Sets saveToShare first, so onExtract opens the share chooser once the
                        // copy succeeds.
                        onExtract(listArrayList_copy.get(position), false);


                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {                     // Cancelled
                        try {
                            clearShareAppFilePath();
                        } catch (Exception e) {
                            AppDelegate.LogE(e);
                        }
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {   // Clear Cache
                        instructionText = context.getResources().getString(R.string.setting_cache_instruction);
                        showInstructionAlert(instructionText, true);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) { //  open system setting

                        instructionText = context.getResources().getString(R.string.setting_cache_instruction);
                        showInstructionAlert(instructionText, false);
                    }
                }
        );
        // The listener is set on AlertBoxes.alertDialog as it stands right after the show call.
        // Returning true consumes every key, Back included. Back deletes the copy made for this
        // dialog, dismisses it and resets the two flags.
        AlertBoxes.alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    clearShareAppFilePath();
                    AlertBoxes.alertDialog.dismiss();
                    isMoreOptionAlertFileEnabled = false;
                    isMoreOptionAlertLinkEnabled = false;

                }
                return true; // pretend we've processed it
            }
        });

    }

    /**
     * Works like the system-app dialog, except that one action uninstalls (copying the APK first
     * when backup is on) and the settings option opens storage settings directly.
     */
    private void showUserAppOptions(final Integer position) {
        ArrayList<AppsModel> listArrayList = new ArrayList<AppsModel>();

        if (searchEnabled && searchEditText.getText().toString().length() != 0) {
            listArrayList = copyArrayForSearch;
        } else {
            listArrayList = AppController.appsModelArrayList;
        }

        uninstallPackageName = listArrayList.get(position).getPackageName();
        actionPackageName = listArrayList.get(position).getPackageName();
        sharedApkFile = null;
        AppDelegate.Log("permission____", listArrayList.get(position).getPermissions() + "");
        AppDelegate.Log("permission____", listArrayList.get(position).getPermissions() + "");
        final ArrayList<AppsModel> listArrayList_copy = listArrayList;
        AlertBoxes.showingDefaultAlert(context, listArrayList.get(position), prefs, context.getResources().getString(R.string.my_app), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {                     //Go to...
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                settingsIntent.setData(Uri.parse("package:" + actionPackageName));
                                startActivity(settingsIntent);

                            }
                        }, 200);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {     // Rate Now

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + actionPackageName)));
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + actionPackageName)));
                                }
                            }
                        }, 200);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {                      //  Open App
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent LaunchIntent = context.getPackageManager()
                                        .getLaunchIntentForPackage(actionPackageName);
                                if (LaunchIntent != null) {
                                    context.startActivity(LaunchIntent);
                                }
                            }
                        }, 200);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {   // Uninstall App
                        // onExtract runs before the uninstall intent, while the package is still
                        // installed. The intent uses actionPackageName, which was set when this
                        // dialog opened.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (prefs.getBackUpStatus()) {
                                    onExtract(listArrayList_copy.get(position), false);
                                }

                                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                                intent.setData(Uri.parse("package:" + actionPackageName));
                                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                                startActivityForResult(intent, Constant.UNINSTALL);

                            }
                        }, 200);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {                     // Share App
                        saveToShare = true;
                        onExtract(listArrayList_copy.get(position), false);

                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {                     // Cancelled
                        try {
                            clearShareAppFilePath();
                        } catch (Exception e) {
                            AppDelegate.LogE(e);
                        }
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {   // Clear Cache
                        instructionText = context.getResources().getString(R.string.setting_cache_instruction);
                        showInstructionAlert(instructionText, true);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) { //  open system setting

                        instructionText = context.getResources().getString(R.string.setting_cache_instruction);
                        showInstructionAlert(instructionText, true);
                    }
                }
        );
         AlertBoxes.alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    clearShareAppFilePath();
                    AlertBoxes.alertDialog.dismiss();
                    isMoreOptionAlertFileEnabled = false;
                    isMoreOptionAlertLinkEnabled = false;

                }
                return true; // pretend we've processed it
            }
        });

    }


    /**
     * Closes the option dialog and sends the user to the app's storage settings with the
     * instruction text. When directAccessAllowed is false, an explanatory alert comes first and
     * settings open only from its OK button.
     */
    private void showInstructionAlert(final String instruction, final boolean directAccessAllowed) {
        if (AlertBoxes.alertDialog != null) {
            try {
                AlertBoxes.alertDialog.dismiss();
            } catch (Exception e) {
                AppDelegate.LogE(e);
            }
        }

        // Set before any branch, so the next onResume refreshes the cache figure, including after
        // a trip to the overlay permission screen.
        needsResumeRefresh = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without overlay permission, the user is sent to grant it and no instruction is
            // shown. onActivityResult reacts only to Constant.UNINSTALL, so the option must be
            // chosen again after granting.
            if (!Settings.canDrawOverlays(context)) {

                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                startActivityForResult(intent, Constant.OVERLAY_PERMISSION);
            } else {

                if (!directAccessAllowed)
                    AlertBoxes.showWhatssNewAlert(context, context.getString(R.string.system_app), context.getString(R.string.system_app_alert_text),
                            context.getResources().getString(R.string.ok), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    AppDelegate.openAppStorageSetting(context, getActivity(), actionPackageName);
                                    AlertBoxes.showSystemAlert(context, instruction);
                                }
                            });
                else {
                    AppDelegate.openAppStorageSetting(context, getActivity(), actionPackageName);
                    AlertBoxes.showSystemAlert(context, instruction);
                }
            }
        } else {
            // Below Marshmallow there is no overlay permission to check, so the alert or settings
            // path runs at once.
            if (!directAccessAllowed)
                AlertBoxes.showWhatssNewAlert(context, context.getString(R.string.system_app), context.getString(R.string.system_app_alert_text),
                        context.getResources().getString(R.string.ok), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AppDelegate.openAppStorageSetting(context, getActivity(), actionPackageName);
                                AlertBoxes.showSystemAlert(context, instruction);
                            }
                        });
            else {
                AppDelegate.openAppStorageSetting(context, getActivity(), actionPackageName);
                AlertBoxes.showSystemAlert(context, instruction);
            }

        }
    }

    /**
     * Deletes the copy made for this dialog and the saved entry for its package. With nothing
     * extracted, the null file throws and is logged.
     */
    public void clearShareAppFilePath() {
        try {
            sharedApkFile.delete();
            dbAdapter.open();
            dbAdapter.deleteAppEntry(uninstallPackageName);
            dbAdapter.close();
        } catch (Exception e) {
            AppDelegate.LogE(e);
        }
    }


    /**
     * Copies the installed APK to a file named from the app name, records it in the database, and
     * then either reports the folder, opens a share chooser, or does neither. The copy runs on the
     * calling thread behind a progress dialog, and every path hides that dialog.
     */
    public void onExtract(AppsModel model, boolean openFolder) {

        AppDelegate.showDefaultProgreeDialog(context);

        FileUtil fileUtil = new FileUtil();
        File saveLoc = fileUtil.generateFile(model.getAppName());

        try {
            File apksFile = getApkFile(model);
            if (apksFile.exists()) {
                // Set before the copy, so that a later cancel or Back can delete even a partly
                // written file.
                sharedApkFile = saveLoc;
                FileUtils.copyFile(apksFile, saveLoc);

                dbAdapter.open();
                // Saves the copy's path with the model. The cancel paths later delete the entry by
                // package name.
                dbAdapter.insertSaveApp(model, saveLoc.toString());
                dbAdapter.close();
                AppDelegate.hideDefaultProgreeDialog();

                if (openFolder)
                    goToFolder("SafeUninstaller/" + model.getAppName() + ".apk");

                if (saveToShare) {
                    saveToShare = false;
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/vnd.android.package-archive");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharedApkFile));
                    context.startActivity(Intent.createChooser(intent, "Share app via"));
                    shareCompleted = true;
                }
            } else {
                AppDelegate.hideDefaultProgreeDialog();
                AppDelegate.showToast(context, "Could not find application file");
            }
        } catch (Exception e) {
            // Covers NameNotFoundException from getApkFile and copy or database failures; the
            // share request is dropped.
            AppDelegate.hideDefaultProgreeDialog();
            e.printStackTrace();
            saveToShare = false;
            AppDelegate.showToast(context, context.getResources().getString(R.string.apk_not_saved));
        }
    }

    public void goToFolder(String fileName) {
        // The message shows a path relative to external storage, while Browse opens the absolute
        // SafeUninstaller folder under it. Close just dismisses.
        new AlertDialog.Builder(context, R.style.Dialog)
                .setTitle("Success")
                .setMessage("Hooray!, The APK extracted successfully at " + fileName)
                .setPositiveButton("Browse Folder", new DialogInterface.OnClickListener() {
                    @SuppressLint("SdCardPath")
                    @Override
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
     * ActivityNotFoundException is passed on, so goToFolder shows its toast when no app can open
     * the folder.
     */
    public void jumpToFolder(String path) {
        Uri selectedUri = Uri.parse(path);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.putExtra("CONTENT_TYPE", "*/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setDataAndType(selectedUri, "file/*");
        try {
            startActivity(i);
        } catch (ActivityNotFoundException ex) {
            throw ex;
        }
    }


    /**
     * Runs the first filter, sort and display once the task is done, on the UI thread that draws
     * the shared list. It has no result, and its pre step adds nothing.
     */
    class AppLoadTask extends AsyncTask<Void, Void, Void> {

        private AppLoadTask() {


        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }


        @Override
        protected Void doInBackground(Void... unused) {
            return null;
        }


        @Override
        protected void onPostExecute(Void unused) {
            // Order matters: filterbyDefault shows the search result first, then sortAndShow
            // replaces it with the full sorted list.
            filter();
            filterbyDefault(searchEditText);
            // The third argument reaches showAppList as isFreshLoad, so this call is the one that
            // starts refreshRunnable.
            sortAndShow(sortKey, sortOrder, true);
            // Applies the stored more/less state to every model and notifies the adapter that
            // sortAndShow just built.
            showLessOrMoreDetails(showMoreStatus);
            super.onPostExecute(unused);
        }
    }
}
