/*
 * Shows five swipeable tutorial pages with a dot indicator and a button labelled next or skip.
 * setupTutorialPages builds parallel title, description and image lists for TutorialAdaptor. The
 * page listener switches the label so that it reads skip only on the last page. Pressing the
 * button while it reads skip leaves the screen: it returns to the caller when opened from the menu
 * and starts MainActivity otherwise; any other label advances one page. The tutorial-pending flag
 * in Prefs is cleared on create, and the loader callbacks copy loaded models into AppController's
 * shared list.
 */
package uninstall.apps.uninstall.free;

import Adaptors.TutorialAdaptor;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import interfaces.ProgressCallBack;

import java.util.ArrayList;
import java.util.List;

import loader.AppsLoader;

import me.relex.circleindicator.CircleIndicator;

import model.AppsModel;

import utils.Prefs;

public class TutorialsActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<List<AppsModel>>, ProgressCallBack {
    public ViewPager pager;
    TutorialAdaptor adapter;
    TextView skipText;
    CircleIndicator indicator;
    LinearLayout mainLayout;
    Prefs prefs;
    boolean appsLoaded=false;
    /**
     * True when the intent's FROM extra is "menu", ignoring case; skip then goes back instead of
     * starting MainActivity.
     */
    boolean fromMenu = false;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorials_layout);
        prefs = new Prefs(TutorialsActivity.this);
        skipText = findViewById(R.id.skipText);
        mainLayout = findViewById(R.id.mainRel);
        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);
        readIntentExtras();
        setupTutorialPages();
        // Cleared as soon as the tutorial opens, so SplashActivity reads false and opens
        // MainActivity on later launches.
        Prefs.setTutorialStatus(false);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label, not the page index, decides the action. Until the first page change,
                // the label is whatever the layout set.
                if (skipText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.skip))) {
                    if (fromMenu) {
                        TutorialsActivity.this.onBackPressed();
                    } else {
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                    }
                } else {
                    pager.setCurrentItem(getRelativePage(1), true);
                }
            }
        });

    }

    private void readIntentExtras() {
        if (getIntent() != null && getIntent().hasExtra(Constant.FROM)) {
            if (getIntent().getStringExtra(Constant.FROM).equalsIgnoreCase("menu")) {
                fromMenu = true;
            }
        }
    }

    //////get the relative page
    private int getRelativePage ( int relativeNum){
        // Offset from the current page; for example, on page 2 an offset of 1 gives 3.
        return pager.getCurrentItem() + relativeNum;

    }

    private void setupTutorialPages () {
        // The three lists are index-aligned with one entry per page, so a page added to one list
        // needs matching entries in the other two.
        ArrayList<Integer> imageList = new ArrayList<>();
        ArrayList<String> titleList = new ArrayList<>();
        ArrayList<String> descriptionList = new ArrayList<>();
        titleList.add(getResources().getString(R.string.select_app_for_uninstall));
        descriptionList.add(getResources().getString(R.string.select_app_for_uninstall_desc));
        titleList.add(getResources().getString(R.string.swipe_left_right));
        descriptionList.add(getResources().getString(R.string.swipe_left_right_desc));
        titleList.add(getResources().getString(R.string.order_list));
        descriptionList.add(getResources().getString(R.string.order_list_desc));
        titleList.add(getResources().getString(R.string.view_app_insights));
        descriptionList.add(getResources().getString(R.string.view_app_insights_desc));
        titleList.add(getResources().getString(R.string.a_lot_more_option));
        descriptionList.add(getResources().getString(R.string.a_lot_more_option_desc));
        imageList.add(R.drawable.tut1);
        imageList.add(R.drawable.tut2);
        imageList.add(R.drawable.tut3);
        imageList.add(R.drawable.tut4);
        imageList.add(R.drawable.tut5);
        adapter = new TutorialAdaptor(TutorialsActivity.this, imageList, titleList, descriptionList);
        pager.setAdapter(adapter);
        indicator = findViewById(R.id.circleIndicator);
        // Bound after the adapter is set, so the indicator follows this pager's pages.
        indicator.setViewPager(pager);

        /////on page change listener
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled (int position, float positionOffset,
                                        int positionOffsetPixels){

            }

            @Override
            public void onPageSelected ( int position){
                // Index 4 is the fifth and last page; adding or removing pages means changing this
                // number.
                if (position == 4) {
                    skipText.setText(getResources().getString(R.string.skip));

                } else {
                    skipText.setText(getResources().getString(R.string.next));
                }
            }

            @Override
            public void onPageScrollStateChanged ( int state){

            }
        });

    }

    @Override
    public Loader<List<AppsModel>> onCreateLoader(int id, Bundle args) {
        return new AppsLoader(TutorialsActivity.this, AppController.getController().getIconCache(), this);
    }

    @Override
    public void onLoadFinished(Loader<List<AppsModel>> loader, List<AppsModel> appsList) {
        AppDelegate.Log("size_app_models  ", appsList.size() + " ");
        // Replaces the shared list with the new result. Unlike SplashActivity, no app names are
        // cached to file here.
        AppController.appsModelArrayList.clear();
        for (AppsModel appsModel : appsList) {
            AppController.appsModelArrayList.add(appsModel);
        }
        appsLoaded=true;
    }

    @Override
    public void onLoaderReset(Loader<List<AppsModel>> loader) {

    }

    /**
     * Progress reports are ignored on this screen.
     */
    @Override
    public void OnProgress(int progressCount, int totalCount) {

    }
}
