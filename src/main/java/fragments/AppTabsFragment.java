/*
 * Builds a tabbed screen of four app-list pages in a ViewPager and wires up toolbar controls that
 * live in the host activity's layout. onCreate makes a fresh static adapter, and onCreateView
 * inflates the tab host and calls initViews. initViews binds the toolbar views into fields,
 * several of them static, then either fills the adapter through setupPages or, when pages already
 * exist, reattaches it through AdapterAttachTask. Toolbar clicks go to whichever page is current,
 * chosen by instanceof checks. A page change runs FooterVisibilityTask, which applies that page's
 * default filter off the main thread and then shows the footer only on index 0.
 */
package fragments;

import Adaptors.ViewPagerAdapter;

import AppDelegate.AppDelegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import database.DBAdapter;

import uninstall.apps.uninstall.free.R;

import utils.AlertBoxes;
import utils.Prefs;
import utils.ZoomOutPageTransformer;

/**
 * Hosts the four app-list tabs and routes toolbar actions (search, sort, select all, menu,
 * premium) to the fragment on the current page.
 */
public class AppTabsFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView before initViews runs; initViews reads the tab strip and the pager from
     * it, so that order matters.
     */
    private View rootView;
    private Context context;
    /**
     * Toolbar buttons taken from the activity layout; menu, search, sort and premium clicks all
     * arrive in onClick.
     */
    private ImageButton menuBtn, searchBtn, sortBtn, premiumBtn;
    /**
     * Public and bound in initViews; the menu click resets its image to checkbox_zero.
     */
    public ImageButton selectAllChkBox;
    private TextView titleText;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DBAdapter dbAdapter;
    /**
     * This instance is used only to write the premium flag; the reads in initViews go through
     * Prefs' static getters.
     */
    Prefs prefs;
    /**
     * These static fields hold the views of the most recently created instance. Each initViews
     * call overwrites them, and they stay set after the view is gone.
     */
    public static RelativeLayout viewAnchor, footerRel;
    public static EditText searchTxt;
    private Handler handler;
    public static TextView uninstallCountTxt, freeMemoryTxt;
    private ImageButton manageAppsBtn;
    /**
     * Static handle to the newest instance, assigned in initViews; it keeps pointing at an old
     * instance until another initViews runs.
     */
    public static AppTabsFragment appTabsObj;
    /**
     * Static, so the search on/off state outlives instances; onClick toggles it and
     * handleBackPressEvent sets it back to false.
     */
    public static boolean isSearchEnable = false;
    /**
     * Replaced in every onCreate, so pages are found already present only when the view is rebuilt
     * without a new onCreate, as when returning from the back stack.
     */
    private static ViewPagerAdapter pagerAdapter;
    private Handler uiHandler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the child fragment manager, so the page fragments are children of this
        // fragment.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.tab_host_view_2, container, false);
        initViews();

        return rootView;
    }

    /**
     * Runs on every onCreateView, so views are looked up and listeners are set again each time the
     * view is rebuilt.
     */
    private void initViews() {
        // The activity is kept as context; AdapterAttachTask later casts it back to Activity.
        context = getActivity();
        prefs = new Prefs(context);
        dbAdapter = new DBAdapter(context);

        // These lookups go through the activity's view, not rootView, so the activity layout must
        // contain these ids; a missing id gives null, and the later listener calls then throw.
        viewAnchor = (RelativeLayout) getActivity().findViewById(R.id.viewAnchor);
        footerRel = (RelativeLayout) getActivity().findViewById(R.id.footerRel);
        menuBtn = (ImageButton) getActivity().findViewById(R.id.menuImg);
        menuBtn.setOnClickListener(this);
        searchBtn = (ImageButton) getActivity().findViewById(R.id.searchImg);
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setOnClickListener(this);
        manageAppsBtn = (ImageButton) getActivity().findViewById(R.id.manageAppsImg);
        manageAppsBtn.setVisibility(View.VISIBLE);
        sortBtn = (ImageButton) getActivity().findViewById(R.id.sortImg);
        sortBtn.setOnClickListener(this);
        sortBtn.setVisibility(View.VISIBLE);
        premiumBtn = (ImageButton) getActivity().findViewById(R.id.premiumImg);
        premiumBtn.setOnClickListener(this);
        // The premium button appears only when its preference flag is set and getDifferenceInDays
        // reports at least 3 days since the stored install time.
        if (Prefs.getPremiumImageStatus()){
            if (AppDelegate.getDifferenceInDays(Prefs.getInstalledDateTime())>=3){
                premiumBtn.setVisibility(View.VISIBLE);
            }else premiumBtn.setVisibility(View.GONE);

        }else premiumBtn.setVisibility(View.GONE);


        selectAllChkBox = (ImageButton) getActivity().findViewById(R.id.selectAllChkBox);
        selectAllChkBox.setOnClickListener(this);
        searchTxt = (EditText) getActivity().findViewById(R.id.searchTxt);


        uninstallCountTxt = (TextView) getActivity().findViewById(R.id.uninstallCountTxt);
        // Resets the count label to its default text each time the view is built.
        uninstallCountTxt.setText(context.getResources().getString(R.string.unintall));
        freeMemoryTxt = (TextView) getActivity().findViewById(R.id.freeMemoryTxt);
        titleText = (TextView) getActivity().findViewById(R.id.titleTxt);
        // The title shows the search string and, through onClick, toggles search just like the
        // search button.
        titleText.setText(context.getResources().getString(R.string.search));
        titleText.setOnClickListener(this);
        appTabsObj = AppTabsFragment.this;
        // Found in rootView, which is why rootView must be set before this method runs.
        tabLayout = rootView.findViewById(R.id.tabs);

        // Korean gets fixed tabs; every other language code gets scrollable tabs.
        if (Prefs.getLanguageCode().equalsIgnoreCase("ko"))
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        else
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager = rootView.findViewById(R.id.viewpager);
        // true asks the pager to draw its pages from last to first.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // The tabs are tied to the pager here, before setupPages sets the adapter.
        tabLayout.setupWithViewPager(viewPager);
        handler = new Handler();

        // Pages are added only while the adapter is empty; a rebuilt view with pages already
        // present reattaches the adapter and the page listener through setupPages.
        if (pagerAdapter.getCount() == 0) {
            // First build for this adapter: the pages are added and the adapter is set
            // synchronously on the main thread.
            setupPages(viewPager);
        } else
            new AdapterAttachTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Page order fixes the indexes the rest of the class relies on: index 0 is MyAppsFragment, and
     * the footer is shown only there.
     */
    private void setupPages(ViewPager viewPager) {

        // Checked again because AdapterAttachTask also calls this method when pages are present;
        // the guard keeps the four pages from being added twice.
        if (pagerAdapter.getCount() == 0) {
            pagerAdapter.addFrag(new MyAppsFragment(), context.getResources().getString(R.string.my_app));
            pagerAdapter.addFrag(new SystemAppFragment(), context.getResources().getString(R.string.system_app));
            pagerAdapter.addFrag(new AllAppFragment(), context.getResources().getString(R.string.all_app));
            pagerAdapter.addFrag(new DisabledAppsFragment(), context.getResources().getString(R.string.disable_app));

        }
        // Runs on both paths, so a rebuilt pager gets the existing adapter and its pages back.
        viewPager.setAdapter(pagerAdapter);

        // setOnPageChangeListener keeps a single listener, so calling setupPages again replaces
        // the old one instead of adding a second.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Filtering runs on the pool executor; footer visibility is set afterwards on the
                // main thread.
                new FooterVisibilityTask(position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Only the "sort" source does anything; it opens the sort popup of the fragment on the current
     * page.
     */
    private void handleSortClick(String from) {
        // The target is the adapter's item at the pager's current index; page types other than the
        // four below are ignored.
        Fragment currentFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (from.equalsIgnoreCase("sort")) {
            if (currentFragment instanceof MyAppsFragment) {
                MyAppsFragment myAppsfragment = (MyAppsFragment) currentFragment;
                myAppsfragment.showSortingPopUp();

            } else if (currentFragment instanceof SystemAppFragment) {
                SystemAppFragment systemAppsfragment = (SystemAppFragment) currentFragment;
                systemAppsfragment.showSortingPopUp();

            } else if (currentFragment instanceof AllAppFragment) {
                AllAppFragment allAppsfragment = (AllAppFragment) currentFragment;
                allAppsfragment.showSortingPopUp();

            } else if (currentFragment instanceof DisabledAppsFragment) {
                DisabledAppsFragment disableAppsfragment = (DisabledAppsFragment) currentFragment;
                disableAppsfragment.showSortingPopUp();

            }

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchImg:
            case R.id.titleTxt:
                // The title text and the search button toggle the same flag, and the current page
                // receives the new state.
                isSearchEnable = !isSearchEnable;

                if (isSearchEnable) {
                    searchBtn.setImageResource(R.drawable.close);
                } else {
                    searchBtn.setImageResource(R.drawable.icn_search);
                }

                // Only the page in view is told; pages reached later get filterbyDefault from
                // FooterVisibilityTask instead.
                performSearchingInChildFragment();

                break;
            case R.id.selectAllChkBox:
                // The cast expects the current page to be MyAppsFragment; any other page type
                // makes it throw.
                MyAppsFragment fragment = (MyAppsFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                fragment.selectDeselectAll();

                break;
            case R.id.menuImg:
                // Leaving for the menu clears the MyAppsFragment selection, so the footer,
                // checkbox and free-memory text reset together.
                AppDelegate.loadFragmentWithTransition(getFragmentManager(), new Menu_Fragment(), R.id.targetFrameLayout);
                footerRel.setVisibility(View.GONE);
                try {
                    // myAppsObj is a static handle on MyAppsFragment; when it is null nothing is
                    // reset, and any exception during the reset is logged rather than thrown.
                    if (MyAppsFragment.myAppsObj != null) {
                        MyAppsFragment.myAppsObj.deSelectAllOnPause();
                        selectAllChkBox.setImageResource(R.drawable.checkbox_zero);
                        freeMemoryTxt.setText("");
                        freeMemoryTxt.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    AppDelegate.LogE(e);
                }
                break;
            case R.id.sortImg:
                // Passing "sort" is what makes handleSortClick act.
                handleSortClick("sort");
                break;
            case R.id.premiumImg:
                // Either button hides the premium icon and clears its flag, so it does not return
                // on later visits; the second button also opens the store listing.
                AlertBoxes.showPremiumVersionAlert2(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        premiumBtn.setVisibility(View.GONE);
                        prefs.setPremiumImageStatus(false);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        premiumBtn.setVisibility(View.GONE);
                        prefs.setPremiumImageStatus(false);
                        // Opens the store listing through a market: URI; if no app on the device
                        // handles that URI, startActivity throws ActivityNotFoundException.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=uninstall.apps.uninstaller"));
                        startActivity(intent);
                    }
                });
            // The premiumImg case has no break and runs on into this case, which only breaks.
            default:

                break;
        }
    }

    /**
     * Forwards the static isSearchEnable value to the current page, so that flag must already hold
     * the wanted state when this is called.
     */
    public void performSearchingInChildFragment() {
        Fragment currentFragment = pagerAdapter.getItem(viewPager.getCurrentItem());

        if (currentFragment instanceof MyAppsFragment) {
            MyAppsFragment myAppsfragment = (MyAppsFragment) currentFragment;
            myAppsfragment.performSearching(isSearchEnable);
        } else if (currentFragment instanceof SystemAppFragment) {
            SystemAppFragment systemAppsfragment = (SystemAppFragment) currentFragment;
            systemAppsfragment.performSearching(isSearchEnable);
        } else if (currentFragment instanceof AllAppFragment) {
            AllAppFragment allAppsfragment = (AllAppFragment) currentFragment;
            allAppsfragment.performSearching(isSearchEnable);
        } else if (currentFragment instanceof DisabledAppsFragment) {
            DisabledAppsFragment disableAppsfragment = (DisabledAppsFragment) currentFragment;
            disableAppsfragment.performSearching(isSearchEnable);
        }

    }

    /**
     * Passes the shared search field to the page at the given index so that page applies its
     * default filter.
     */
    private void applyDefaultFilter(Integer position) {
        // Called from FooterVisibilityTask.doInBackground, so this lookup and the page's
        // filterbyDefault run on a pool thread rather than the main thread.
        Fragment currentFragment = pagerAdapter.getItem(position);
        if (currentFragment instanceof MyAppsFragment) {
            MyAppsFragment myAppsfragment = (MyAppsFragment) currentFragment;
            myAppsfragment.filterbyDefault(searchTxt);
        } else if (currentFragment instanceof SystemAppFragment) {
            SystemAppFragment systemAppsfragment = (SystemAppFragment) currentFragment;
            systemAppsfragment.filterbyDefault(searchTxt);

        } else if (currentFragment instanceof AllAppFragment) {
            AllAppFragment allAppsfragment = (AllAppFragment) currentFragment;
            allAppsfragment.filterbyDefault(searchTxt);

        } else if (currentFragment instanceof DisabledAppsFragment) {
            DisabledAppsFragment disableAppsfragment = (DisabledAppsFragment) currentFragment;
            disableAppsfragment.filterbyDefault(searchTxt);
        }


    }


    /**
     * The footer shows only while the current page is MyAppsFragment; any failure in the lookup is
     * logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof MyAppsFragment) {
                footerRel.setVisibility(View.VISIBLE);
            } else {
                footerRel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppDelegate.LogE(e);
        }


    }

    /**
     * Returns false when the search field was open, so that back press only closes search; true
     * lets the caller leave. Search state and icon are reset either way.
     */
    public boolean handleBackPressEvent() {
        boolean isExit = true;
        // The field's visibility, not isSearchEnable, decides whether back only closes search.
        if (searchTxt.getVisibility() == View.VISIBLE) {
            // The text is cleared so that the next search starts empty.
            searchTxt.setText("");
            isExit = false;
        }
        isSearchEnable = false;
        if (isSearchEnable)
            searchBtn.setImageResource(R.drawable.close);
        else searchBtn.setImageResource(R.drawable.icn_search);
        searchTxt.setVisibility(View.GONE);
        return isExit;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Applies the page's default filter in doInBackground, then in onPostExecute shows the footer
     * for index 0 and hides it for any other index.
     */
    class FooterVisibilityTask extends AsyncTask<Void, Void, Void> {
        /**
         * Index of the selected page, as passed by onPageSelected.
         */
        Integer pageIndex;

        public FooterVisibilityTask(Integer pageIndex) {
            this.pageIndex = pageIndex;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a pool thread.
            return applyFilterForPage(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishFooterUpdate(aVoid);
        }

        protected void finishFooterUpdate(Void aVoid) {
            // The Integer is unboxed for this comparison; for example, selecting page 2 hides the
            // footer, and returning to page 0 shows it again.
            if (pageIndex == 0) {
                footerRel.setVisibility(View.VISIBLE);
            } else {
                footerRel.setVisibility(View.GONE);
            }

            // AsyncTask's own onPostExecute does nothing, so this call only keeps the super chain
            // intact.
            super.onPostExecute(aVoid);
        }

        protected Void applyFilterForPage(Void... voids)
        {
            applyDefaultFilter(pageIndex);
            return null;
        }

    }

    /**
     * Views may only be changed on the main thread, so the background step hands setupPages (which
     * sets the adapter and the page listener) to runOnUiThread.
     */
    class AdapterAttachTask extends AsyncTask<Void, Void, Void> {

        /**
         * Private, yet initViews can still create it because it is an inner class of the same
         * outer class.
         */
        private AdapterAttachTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a pool thread but does no work there besides posting to the main thread.
            return attachAdapterOnUi(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishAdapterAttach(aVoid);
        }

        protected void finishAdapterAttach(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        protected Void attachAdapterOnUi(Void... voids)
        {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupPages(viewPager);
                }
            });
            return null;
        }

    }

}
