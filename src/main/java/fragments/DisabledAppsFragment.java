/*
 * Lists the apps from AppController.appsModelArrayList whose isEnable() is false, and offers
 * search, sorting, a more/less detail toggle and shortcuts to the system settings for each app.
 * onCreateView calls initViews, which binds the views and starts LoadAppsTask; the task builds and
 * sorts the list on a pool thread, then on the UI thread wires the search watcher, applies the
 * current query and detail level and fills the counters. Each search, sort or detail change goes
 * through showApps or the adapter refresh. Row positions index copyArrayForSearch while a query is
 * present, otherwise disabledAppsArraylist. The sort choice and the pending cache-clear state are
 * static, so they outlive any one instance, and onResume uses them after the user returns from
 * system settings.
 */
package fragments;

import Adaptors.AppsAdaptor;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import model.AppChoserModel;
import model.AppsModel;

import uninstall.apps.uninstall.free.AppController;
import uninstall.apps.uninstall.free.R;

import utils.AlertBoxes;
import utils.Prefs;

/**
 * The fragment is its own click listener for the toggle row and its own position, check and
 * row-click callback for every AppsAdaptor it creates, so rows report their index back here and
 * the fragment maps it to a model.
 */
public class DisabledAppsFragment extends Fragment implements View.OnClickListener, OnGetItemPosition, OnItemChecked, RecyclerClickListener {

    /**
     * Holds the rows that match the current search text; it is cleared and refilled on each query
     * change, and tap positions index into it while the search box is not empty.
     */
    public ArrayList<AppsModel> copyArrayForSearch = new ArrayList<>();
    /**
     * The full disabled list. It holds the same model objects as AppController.appsModelArrayList,
     * so flags set here (setMore) and cache sizes recomputed in onResume show up in both.
     */
    public ArrayList<AppsModel> disabledAppsArraylist = new ArrayList<>();
    /**
     * Set in initViews so other classes can reach the live instance; it points at the most
     * recently created view of this fragment.
     */
    public static DisabledAppsFragment disAppsObj;
    public ArrayList<AppChoserModel> appChoserDataList = new ArrayList<>();
    public ArrayList<AppsModel> DataItemSelected = new ArrayList<>();
    public Boolean isMoreOptionAlertFileEnabled = false,isMoreOptionAlertLinkEnabled = false,saveToShare = false;
    /**
     * Static, so the chosen sort survives the fragment being recreated and is applied again when
     * LoadAppsTask fills the list.
     */
    private static String sortType = "name", sortOrder = "asc";
    /**
     * Static so the package chosen for cache clearing is still known in onResume after the user
     * comes back from the storage settings screen.
     */
    private static String lastCacheClearedPackage;
    private static boolean itemClicked = false, overlayChecked = false, pendingCacheClear = false;
    private View rootView;
    private Context context;
    private ImageButton searchButton;
    private EditText searchEditText;
    private TextView titleText, currentTypeText, uninstallCountText, appCountText, totalMemoryText, filledMemoryText;
    private boolean isSearchEnabled = false, isInitialized = false, showMoreStatus = false;
    private RecyclerView appsRecyclerView;
    private LinearLayoutManager layoutManager;
    private RelativeLayout anchorView, footerLayout;
    private ImageView moreLessImage;
    private LinearLayout showLessMoreLayout;
    private DBAdapter dbAdapter;
    private String selectedPackageName, instructionMessage;
    private AppsAdaptor adapter;
    /**
     * Counts apps added by loadDisabledApps; because that method only fills an empty list, the
     * count is not raised twice for the same load.
     */
    private Integer disabledAppCount = 0;
    private PopupWindow sortingPopUp;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed the fragment;
     * the sort options use it to delay their work by 200 ms.
     */
    private Handler handler = new Handler();
    /**
     * Kept so onDestroyView can detach the exact watcher that filter attached to the activity's
     * search box.
     */
    private TextWatcher searchWatcher;

    private TextView sortAZText, sortZAText, sortSLText, sortLSText, sortRecentText, sortOlderText;
    private Prefs prefs;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching to container because the fragment manager adds
        // the returned view itself.
        rootView = inflater.inflate(R.layout.my_apps_fragment, container, false);
        initViews();

        return rootView;
    }

    /**
     * Binds views in two places: the search button, title, anchor and search box belong to the
     * hosting activity, the rest to this fragment's layout. Must run after rootView is inflated.
     */
    private void initViews() {
        context = getActivity();
        dbAdapter = new DBAdapter(context);
        prefs=new Prefs(context);
        disAppsObj = this;
        showMoreStatus=Prefs.getShowMoreStatus();
        AppDelegate.Log("isMoreStatus_disabled ",""+showMoreStatus);
        // These lookups go through getActivity(), so the views are shared with the activity and
        // outlive this fragment's view, which is why the watcher is removed in onDestroyView.
        searchButton = (ImageButton) getActivity().findViewById(R.id.searchImg);
        titleText = (TextView) getActivity().findViewById(R.id.titleTxt);
        anchorView = (RelativeLayout) getActivity().findViewById(R.id.viewAnchor);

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
        // Filled once here; the used-size half of the memory label is set later by updateCounts
        // after the list is loaded.
        totalMemoryText.setText(AppDelegate.getTotalInternalMemorySize());

        filledMemoryText = rootView.findViewById(R.id.filledMemoryTxt);
        searchEditText = (EditText) getActivity().findViewById(R.id.searchTxt);
        // Copies the search state owned by AppTabsFragment so a search already open in the tab bar
        // is honoured when this tab is created.
        isSearchEnabled = AppTabsFragment.isSearchEnable;
        // An empty placeholder adapter so refresh calls made before loading finishes have an
        // object to act on; it is not attached to the RecyclerView, showApps attaches a new one.
        adapter = new AppsAdaptor(context, new ArrayList<AppsModel>(), context.getResources().getString(R.string.disable_app), 0, this, this, this);
        // Runs on the shared pool executor rather than the default serial one, so this load is not
        // queued behind other AsyncTasks.
        new LoadAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void filter() {
        // The watcher is stored in searchWatcher as it is created; calling filter again without
        // removing the old watcher would leave two watchers filtering on each keystroke.
        searchEditText.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty box shows the whole disabled list, so tap positions then index
                // disabledAppsArraylist again.
                if (searchEditText.length() != 0) {
                    copyArrayForSearch.clear();
                    for (AppsModel appsModel : disabledAppsArraylist) {
                        try {
                            // Matching is a case-insensitive prefix test on the trimmed query: for
                            // " Ca", "Calendar" and "camera" match, "PhotoCam" does not. A model
                            // whose name throws (for example a null name) is logged and skipped,
                            // so the rest still match.
                            if (appsModel.getAppName().toLowerCase().startsWith(searchEditText.getText().toString().toLowerCase().trim())) {
                                copyArrayForSearch.add(appsModel);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // showApps builds a fresh adapter around copyArrayForSearch, so the rows shown
                    // and the list taps index stay the same object.
                    showApps(copyArrayForSearch);
                } else {
                    showApps(disabledAppsArraylist);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Same prefix matching as the watcher, but applied once to the given box; used after loading
     * and after each sort so an existing query is applied to the new order.
     */
    public void filterbyDefault(EditText editText) {
        // Refreshes the local search flag from AppTabsFragment before filtering, since the tab bar
        // may have changed it while this fragment was hidden.
        isSearchEnabled = AppTabsFragment.isSearchEnable;
        if (editText.length() != 0) {
            copyArrayForSearch.clear();
            for (AppsModel appsModel : disabledAppsArraylist) {
                try {
                    if (appsModel.getAppName().toLowerCase().startsWith(editText.getText().toString().toLowerCase().trim())) {
                        copyArrayForSearch.add(appsModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            showApps(copyArrayForSearch);
        } else {
            showApps(disabledAppsArraylist);
        }
    }

    /**
     * Called by the tab host when search is toggled. Turning it on only shows the box and
     * keyboard; the list changes as text arrives through the watcher.
     */
    public void performSearching(boolean isSearchEnable) {
        this.isSearchEnabled = isSearchEnable;
        if (this.isSearchEnabled) {
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            // SHOW_IMPLICIT asks for the keyboard without forcing it, and requestFocus before it
            // gives the keyboard a focused target.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);

        } else {
            searchEditText.setVisibility(View.GONE);
            // Clearing the text also fires the watcher, which shows the full list; the explicit
            // showApps after it gives the same result when no watcher is attached yet.
            searchEditText.setText("");
            showApps(disabledAppsArraylist);
            AppDelegate.hideKeyBoard(getActivity());
        }
    }

    private void loadDisabledApps() {
        // Only fills the list while it is empty, so a later load keeps the existing list and does
        // not add to disabledAppCount again. An app counts as disabled when isEnable() returns
        // false.
        if (disabledAppsArraylist.isEmpty()) {
            // The source is the global app list, so this only gives results after that list has
            // been loaded elsewhere; an empty global list leaves this list and the count at zero.
            for (AppsModel appsModel : AppController.appsModelArrayList) {


                if (!appsModel.isEnable()) {
                    disabledAppCount += 1;
                    disabledAppsArraylist.add(appsModel);
                }
            }
            sortApps(sortType, sortOrder);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.showLessMoreLin:
                showMoreStatus = !showMoreStatus;
                // Keeps the all-apps tab at the same detail level; this requires
                // AllAppFragment.allAppsObj to have been set before the toggle is tapped.
                AllAppFragment.allAppsObj.showLessOrMoreDetails(showMoreStatus);
                showLessOrMoreDetails(showMoreStatus);

                break;
        }
    }

    public void showLessOrMoreDetails(boolean showMoreStatus) {
        // Every model in the list gets the same flag, then the adapter redraws the list it shows
        // (the search results while a query is present).
        prefs.setShowMoreStatus(showMoreStatus);
        this.showMoreStatus = showMoreStatus;
        // The label and icon updates are posted from inside the loops, so with an empty list they
        // are not changed; with N apps the same update is posted N times.
        if (showMoreStatus) {
            for (AppsModel appsModel : disabledAppsArraylist) {
                appsModel.setMore(true);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentTypeText.setText(context.getString(R.string.less));
                        moreLessImage.setImageResource(R.drawable.info_less);
                    }
                });

            }
        } else {
            for (AppsModel appsModel : disabledAppsArraylist) {
                appsModel.setMore(false);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentTypeText.setText(context.getString(R.string.more));
                        moreLessImage.setImageResource(R.drawable.info_more);
                    }
                });
            }
        }


        // Refreshes the adapter held in the field, which is the one most recently built by
        // showApps.
        adapter.notifyMe_ExistingDataSet();
    }

    /**
     * Replaces the adapter each time instead of changing the data of the old one, so any later
     * refresh must use the adapter field rather than a kept reference.
     */
    private void showApps(final ArrayList<AppsModel> allApps) {
        Integer count = 0;
        // The fourth adapter argument is 10 when the list has at least 10 apps and 0 otherwise: 9
        // apps give 0, 12 apps give 10.
        if (allApps.size() >= 10) {
            count = 10;
        }
        adapter = new AppsAdaptor(context, allApps, context.getResources().getString(R.string.disable_app), count, this, this, this);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appsRecyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onItemSelectedAtPosition(boolean isChecked, Integer position) {

    }

    @Override
    public void onClickItem(int position) {

        // The settings screen opens before the instruction overlay is shown, so the overlay
        // appears over the system screen the user is sent to.
        itemClicked = true;
        openAppSettings(position);
        // The instruction depends on whether the app at this position in the list shown (the
        // search results while a query is present, as in openAppSettings) is currently enabled.
        if ((AppTabsFragment.isSearchEnable && searchEditText.getText().toString().length() != 0 ? copyArrayForSearch : disabledAppsArraylist).get(position).isEnable()) {
            instructionMessage = context.getResources().getString(R.string.disable_app_instruction);
        } else {
            instructionMessage = context.getResources().getString(R.string.enable_app_instruction);
        }
        showSystemAlert(instructionMessage);

    }

    /**
     * Resolves the position against the list currently shown (search results when search is on and
     * the box has text) and opens that app's details screen in system settings.
     */
    private void openAppSettings(Integer position) {
        String packageName = "";
        try {

            // This check must match the list given to the adapter; a position from the full list
            // used against the search results would point at a different app or run past the end.
            if (AppTabsFragment.isSearchEnable && searchEditText.getText().toString().length() != 0) {

                packageName = copyArrayForSearch.get(position).getPackageName();
            } else {
                packageName = disabledAppsArraylist.get(position).getPackageName();
            }
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + packageName));
            getActivity().startActivity(intent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            getActivity().startActivity(intent);

        }

    }


    /**
     * Clears the highlight from each option; every child of both columns is cast to
     * RelativeLayout, so the popup layout must keep that structure.
     */
    private void clearSortHighlights(LinearLayout ascSideLayout, LinearLayout descSideLayout) {
        for (int i = 0; i < ascSideLayout.getChildCount(); i++) {
            RelativeLayout innerLayout = (RelativeLayout) ascSideLayout.getChildAt(i);
            innerLayout.setBackgroundResource(0);
        }
        for (int i = 0; i < descSideLayout.getChildCount(); i++) {
            RelativeLayout innerLayout = (RelativeLayout) descSideLayout.getChildAt(i);
            innerLayout.setBackgroundResource(0);
        }
    }

    /**
     * Builds a new popup on each call and highlights the current sort from the static sortType and
     * sortOrder; each option clears highlights at once, then after 200 ms sorts, stores the new
     * choice and highlights itself. The popup stays open after a choice and closes on an outside
     * touch.
     */
    public void showSortingPopUp() {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup container = (LinearLayout) inflater.inflate(R.layout.sorting_pop_up, null);

        // The last constructor argument makes the popup focusable; the height is narrowed to wrap
        // content just below, while the width keeps matching the parent.
        sortingPopUp = new PopupWindow(container, RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT, true);
        // A non-null background plus setOutsideTouchable lets touches outside the popup be
        // delivered to the interceptor below as ACTION_OUTSIDE.
        sortingPopUp.setBackgroundDrawable(new BitmapDrawable());
        sortingPopUp.setTouchable(true);
        sortingPopUp.setOutsideTouchable(true);
        sortingPopUp.setHeight(RecyclerView.LayoutParams.WRAP_CONTENT);


        sortAZText = container.findViewById(R.id.sortAZTxt);
        sortZAText = container.findViewById(R.id.sortZATxt);

        sortSLText = container.findViewById(R.id.sortSLTxt);
        sortLSText = container.findViewById(R.id.sortLSTxt);

        sortRecentText = container.findViewById(R.id.sortRecentTxt);
        sortOlderText = container.findViewById(R.id.sortOlderTxt);


        final RelativeLayout azRel = container.findViewById(R.id.azRel);
        final RelativeLayout zaRel = container.findViewById(R.id.zaRel);
        final RelativeLayout smallRel = container.findViewById(R.id.smallRel);
        final RelativeLayout largeRel = container.findViewById(R.id.largeRel);
        final RelativeLayout recentRel = container.findViewById(R.id.recentRel);
        final RelativeLayout olderRel = container.findViewById(R.id.olderRel);


        final LinearLayout ascSideLayout = container.findViewById(R.id.ascSideLin);
        final LinearLayout descSideLayout = container.findViewById(R.id.descSideLin);


        // Any code that is not az, za, sl, ls or new highlights the older option, so an unexpected
        // value from sortingTypeBeSelected still marks one row.
        if (AppDelegate.sortingTypeBeSelected(sortType, sortOrder).equalsIgnoreCase("az")) {
            azRel.setBackgroundResource(R.drawable.border);
        } else if (AppDelegate.sortingTypeBeSelected(sortType, sortOrder).equalsIgnoreCase("za")) {
            zaRel.setBackgroundResource(R.drawable.border);
        } else if (AppDelegate.sortingTypeBeSelected(sortType, sortOrder).equalsIgnoreCase("sl")) {
            smallRel.setBackgroundResource(R.drawable.border);
        } else if (AppDelegate.sortingTypeBeSelected(sortType, sortOrder).equalsIgnoreCase("ls")) {
            largeRel.setBackgroundResource(R.drawable.border);
        } else if (AppDelegate.sortingTypeBeSelected(sortType, sortOrder).equalsIgnoreCase("new")) {
            recentRel.setBackgroundResource(R.drawable.border);
        } else {
            olderRel.setBackgroundResource(R.drawable.border);
        }

        sortAZText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSortHighlights(ascSideLayout, descSideLayout);


                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // sortApps uses its own arguments, so updating the static fields after it
                        // does not change this sort; they record the choice for the next popup and
                        // the next load.
                        sortApps("name", "asc");
                        sortOrder = "asc";
                        sortType = "name";
                        azRel.setBackgroundResource(R.drawable.border);


                    }
                }, 200);
            }
        });
        sortZAText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearSortHighlights(ascSideLayout, descSideLayout);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sortApps("name", "desc");
                        sortOrder = "desc";
                        sortType = "name";
                        zaRel.setBackgroundResource(R.drawable.border);

                    }
                }, 200);
            }
        });


        sortSLText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearSortHighlights(ascSideLayout, descSideLayout);


                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sortApps("size", "asc");
                        sortOrder = "asc";
                        sortType = "size";
                        smallRel.setBackgroundResource(R.drawable.border);

                    }
                }, 200);
            }
        });
        sortLSText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearSortHighlights(ascSideLayout, descSideLayout);


                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sortApps("size", "desc");
                        sortOrder = "desc";
                        sortType = "size";
                        largeRel.setBackgroundResource(R.drawable.border);

                    }
                }, 200);
            }
        });


        sortRecentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                clearSortHighlights(ascSideLayout, descSideLayout);


                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The recent option passes asc, which sortList maps to the newest install
                        // first.
                        sortApps("date", "asc");
                        sortOrder = "asc";
                        sortType = "date";
                        recentRel.setBackgroundResource(R.drawable.border);

                    }
                }, 200);
            }
        });
        sortOlderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearSortHighlights(ascSideLayout, descSideLayout);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sortApps("date", "desc");
                        sortOrder = "desc";
                        sortType = "date";
                        olderRel.setBackgroundResource(R.drawable.border);

                    }
                }, 200);
            }
        });


        // Returning true for an outside touch consumes it after dismissing; all other touches go
        // on to the popup's own views.
        sortingPopUp.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    sortingPopUp.dismiss();
                    return true;
                }
                return false;
            }
        });

        sortingPopUp.setContentView(container);
        sortingPopUp.showAsDropDown(anchorView);
    }


    /**
     * All three branches sort disabledAppsArraylist in place and show it; any type other than name
     * or size is handled as the date sort.
     */
    private void sortApps(String sortType, String sortOrder) {
        // The type is matched ignoring case, so "Name" and "name" sort the same way.
        if (sortType.equalsIgnoreCase("name")) {
            sortList(disabledAppsArraylist, sortOrder, sortType);
            showApps(disabledAppsArraylist);
        } else if (sortType.equalsIgnoreCase("size")) {
            sortList(disabledAppsArraylist, sortOrder, sortType);
            showApps(disabledAppsArraylist);
        } else {
            sortList(disabledAppsArraylist, sortOrder, sortType);
            showApps(disabledAppsArraylist);
        }
        // A query still in the search box is applied again to the sorted list, so the rows shown
        // are the search results that taps index.
        if (searchEditText.length() != 0)
            filterbyDefault(searchEditText);
    }

    /**
     * Sorts the given list in place; Collections.sort is stable, so apps that compare equal keep
     * their earlier relative order.
     */
    private void sortList(ArrayList<AppsModel> allApps, String sortOrder, String sortType) {
        if (sortType.equalsIgnoreCase("name")) {
            if (sortOrder.equalsIgnoreCase("asc")) {

                Collections.sort(allApps, new Comparator<AppsModel>() {
                            public int compare(AppsModel left, AppsModel right) {
                                // String.compareTo is case-sensitive and compares UTF-16 code
                                // units, so "Zoom" sorts before "apple" in ascending order.
                                return left.getAppName().compareTo(right.getAppName());
                            }
                        }
                );
            } else {

                Collections.sort(allApps, new Comparator<AppsModel>() {
                            public int compare(AppsModel left, AppsModel right) {
                                return right.getAppName().compareTo(left.getAppName());
                            }
                        }
                );
            }
        } else if (sortType.equalsIgnoreCase("size")) {
            if (sortOrder.equalsIgnoreCase("asc")) {
                Collections.sort(allApps, new Comparator<AppsModel>() {
                            public int compare(AppsModel left, AppsModel right) {
                                // Orders by internal plus external size: an app with 10 and 5 (15)
                                // comes after one with 12 and 0 (12) in ascending order.
                                return Double.compare(left.getTotalSize() + left.getExtotalSize(), right.getTotalSize() + right.getExtotalSize());
                            }
                        }
                );
            } else {
                Collections.sort(allApps, new Comparator<AppsModel>() {
                            public int compare(AppsModel left, AppsModel right) {
                                return Double.compare(right.getTotalSize() + right.getExtotalSize(), left.getTotalSize() + left.getExtotalSize());
                            }
                        }
                );
            }
        } else {
            // For dates the mapping is reversed: desc orders by first install time from oldest to
            // newest, and any other order from newest to oldest.
            if (sortOrder.equalsIgnoreCase("desc")) {
                Collections.sort(allApps, new Comparator<AppsModel>() {
                            public int compare(AppsModel left, AppsModel right) {
                                return Double.compare(left.getFirstInstallTime(), right.getFirstInstallTime());
                            }
                        }
                );
            } else {
                Collections.sort(allApps, new Comparator<AppsModel>() {
                            public int compare(AppsModel left, AppsModel right) {
                                return Double.compare(right.getFirstInstallTime(), left.getFirstInstallTime());
                            }
                        }
                );
            }
        }
    }

    @Override
    public void getItemPosition(String type, Integer position) {
        // Only the clear_cache action is handled; other action types from the adapter do nothing
        // here.
        if (type.equalsIgnoreCase("clear_cache")) {

            // This uses the fragment's own search flag, last refreshed by initViews,
            // filterbyDefault or performSearching, to choose which list the position belongs to.
            if (isSearchEnabled && searchEditText.getText().toString().length() != 0) {
                selectedPackageName = copyArrayForSearch.get(position).getPackageName();
                // Both fields get the same package: the instance one is used to open storage
                // settings, the static one survives until onResume reads it.
                lastCacheClearedPackage = copyArrayForSearch.get(position).getPackageName();

            } else {
                selectedPackageName = disabledAppsArraylist.get(position).getPackageName();
                lastCacheClearedPackage = disabledAppsArraylist.get(position).getPackageName();
            }

            instructionMessage = context.getResources().getString(R.string.setting_cache_instruction);
            showCacheAlert(instructionMessage, true);
        }
    }


    // When directly is false, a system-app notice is shown first and the storage settings open from its button.
    private void showCacheAlert(final String message, boolean directly) {
        // Closes any alert still open so two instruction dialogs are not stacked.
        if (AlertBoxes.alertDialog != null) {

            try {
                AlertBoxes.alertDialog.dismiss();
            } catch (Exception e) {
                AppDelegate.LogE(e);
            }
        }


        // Set before leaving the app so onResume knows to recompute the cache size. It is also set
        // when the overlay permission screen opens instead of the storage screen.
        pendingCacheClear = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M the overlay alert needs the draw-over-apps permission; without it the
            // user is sent to grant it and storage settings are not opened on this call.
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                startActivityForResult(intent, Constant.OVERLAY_PERMISSION);
            } else {
                // This call site always passes true, so the system-app notice path is taken only
                // by other callers of this method.
                if (!directly) {
                    AlertBoxes.showWhatssNewAlert(context, context.getString(R.string.system_app), context.getString(R.string.system_app_alert_text), context.getResources().getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppDelegate.openAppStorageSetting(context, getActivity(), selectedPackageName);
                            AlertBoxes.showSystemAlert(context, message);
                        }
                    });
                } else {

                    AppDelegate.openAppStorageSetting(context, getActivity(), selectedPackageName);
                    AlertBoxes.showSystemAlert(context, message);

                }

            }
        } else {

            if (!directly) {
                AlertBoxes.showWhatssNewAlert(context, context.getString(R.string.system_app), context.getString(R.string.system_app_alert_text), context.getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppDelegate.openAppStorageSetting(context, getActivity(), selectedPackageName);
                        AlertBoxes.showSystemAlert(context, message);
                    }
                });
            } else {

                AppDelegate.openAppStorageSetting(context, getActivity(), selectedPackageName);
                AlertBoxes.showSystemAlert(context, message);

            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so a later resume without a new request does not recompute again.
        if (pendingCacheClear) {
            pendingCacheClear = false;
            // Matches the stored package ignoring case and recomputes the cache of every model
            // with that package; the models are shared, so the disabled list shows the new value.
            for (AppsModel appsModel : AppController.appsModelArrayList) {
                if (appsModel.getPackageName().equalsIgnoreCase(lastCacheClearedPackage)) {
                    AppDelegate.getCacheOfApp(appsModel, context.getPackageManager(), lastCacheClearedPackage);
                }
            }

            // Assumes the adapter exists, which holds once initViews has run for this view.
            adapter.notifyMe_ExistingDataSet();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The search box belongs to the activity and outlives this view, so the watcher is removed
        // to stop it filtering into a destroyed fragment.
        searchEditText.removeTextChangedListener(searchWatcher);
    }

    private void showSystemAlert(String message) {
        // dismiss is attempted without a null check; a missing dialog throws and is logged, and
        // the method goes on to show the new alert.
        try {

            AlertBoxes.alertDialog.dismiss();

        } catch (Exception e) {
            AppDelegate.LogE(e);
        }
        // Same overlay permission rule as showCacheAlert: on M and later without permission, the
        // permission screen opens and no alert is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                startActivityForResult(intent, Constant.OVERLAY_PERMISSION);
            } else {
                AlertBoxes.showSystemAlert(context, message);
            }
        } else {
            AlertBoxes.showSystemAlert(context, message);
        }
    }

    /**
     * Splits loading into the list work on a pool thread and the view work in onPostExecute on the
     * UI thread.
     */
    class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The search, filter and detail level are applied here, after loadData filled and sorted
         * the list, on the UI thread that draws the list and its adapter.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // The watcher is attached only after the list is filled, so typing before loading ends
            // does not filter an empty list.
            filter();
            filterbyDefault(searchEditText);
            showLessOrMoreDetails(showMoreStatus);
            updateCounts(aVoid);
            super.onPostExecute(aVoid);
        }

        /**
         * Runs on a thread-pool thread, so everything loadData calls must post view changes to the
         * UI thread. showApps does this with runOnUiThread.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            return loadData(voids);
        }

        protected void updateCounts(Void aVoid) {
            // The first number is always shown as 0 and the second is the size of the full
            // disabled list, not the search results: 7 disabled apps give "Apps: 0 / 7".
            appCountText.setText(context.getResources().getString(R.string.apps) + ": 0 / " + disabledAppsArraylist.size());
            // The used size is summed over the full disabled list and written with a trailing " /
            // ", so it reads before the total set in initViews.
            filledMemoryText.setText(AppDelegate.humanReadableByteCount(AppDelegate.getTotalSizeInBytes(disabledAppsArraylist)) + " / ");
        }

        /**
         * The list must be filled and sorted before the current search text is applied in
         * onPostExecute.
         */
        protected Void loadData(Void... voids) {
            loadDisabledApps();
            return null;
        }
    }

}
