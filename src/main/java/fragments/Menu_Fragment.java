/*
 * Side menu screen that reuses the activity's shared header and fills its own rows. Those rows
 * show internal and SD-card storage gauges, a count of saved apps read from the database, a count
 * of apk files found under external storage on a background thread, and a day/night switch stored
 * in Prefs. Most row taps post delayed messages to menuHandler, whose cases swap the fragment in
 * the target frame and set the static isOptionSelected flag. onResume and onPause change the
 * header icons through the same handler. onCreateView runs initViews and then initHandler, so the
 * handler exists before the first onResume or click uses it.
 */
package fragments;

import AppDelegate.AppDelegate;
import Constants.Constant;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import database.DBAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import model.AppsModel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

import uninstall.apps.uninstall.free.R;
import uninstall.apps.uninstall.free.SplashActivity;

import utils.AlertBoxes;
import utils.Prefs;

public class Menu_Fragment extends Fragment implements View.OnClickListener {

  /**
   * Message codes 10 and 11 change the header icons; codes 12 to 16 each load a destination
   * fragment. It is created in initHandler.
   */
  private Handler menuHandler;
  private ImageButton searchButton, menuButton, sortButton, premiumButton, manageAppsButton;
  private TextView titleText, autoNightModeText, externalTotalMemText, internalTotalMemText, internalFreeMemText, externalFreeMemText;
  private RelativeLayout allAppsRel, uninstalledAppsRel,
      savedAppsRel, optionsRel, aboutRel, scanAppsRel, dayNightRel,
      howItWorkRel, reloadAppsRel, premiumVersionRel, externalMemRel,
      internalMemRel, exitRel, subHeaderRel, topHeaderRel, footerRel;
  private Button recycleCountBtn, unusedApkCountBtn;
  private ArrayList<AppsModel> savedApps = new ArrayList<AppsModel>();
  /**
   * Static, so it keeps the results of the latest scan across instances. The background thread in
   * loadCounts writes it, and the main thread reads it afterwards.
   */
  public static Collection<File> files;
  private SwitchCompat dayNightToggle;
  private Prefs prefs;
  /**
   * Set to true only by message 15, which opens Option_Fragment. Every other navigation message
   * resets it to false.
   */
  public static boolean isOptionSelected = false;
  private Handler nightModeHandler;
  private DBAdapter dbAdapter;
  View rootView;
  Context context;
  AppBarLayout appBarLayout;
  private LinearLayout mainLayout;
  private ArrayList<AppsModel> apps = new ArrayList<AppsModel>();

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    rootView = inflater.inflate(R.layout.menu_fragment, container, false);
    initViews();
    initHandler();
    return rootView;
  }

  private void initHandler() {

    // The no-argument Handler binds to the looper of the calling thread. It is built during
    // onCreateView on the main thread, so the switch below runs on the UI thread and can touch
    // views. The switch runs after super.dispatchMessage.
    menuHandler = new Handler() {
      @Override
      public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {

          // Posted from onResume: sets the menu title, hides search and swaps the menu icon for a
          // close icon.
          case 10:
            titleText.setText(context.getResources().getString(R.string.menu));
            searchButton.setVisibility(View.GONE);
            menuButton.setImageResource(R.drawable.icn_close);
            break;

          // Posted from onPause: puts the menu icon back and makes sure the button is visible.
          case 11:
            menuButton.setImageResource(R.drawable.icn_menu);
            menuButton.setVisibility(View.VISIBLE);
            break;

          // Reached from the all-apps row and from both memory rows.
          case 12:
            AppDelegate.loadFragment(getFragmentManager(), new AppTabsFragment(), R.id.targetFrameLayout);
            isOptionSelected = false;
            break;

          case 13:
            AppDelegate.loadFragment(getFragmentManager(), new Uninstalled_Fragment(), R.id.targetFrameLayout);
            isOptionSelected = false;
            break;

          case 14:
            AppDelegate.loadFragment(getFragmentManager(), new Saved_Fragment(), R.id.targetFrameLayout);
            isOptionSelected = false;
            break;

          // This is the only case that sets isOptionSelected to true. It also hides the sub-header
          // and the search button. It is posted both by the options row and by the action on the
          // night-mode snackbar.
          case 15:
            AppDelegate.loadFragment(getFragmentManager(), new Option_Fragment(), R.id.targetFrameLayout);
            isOptionSelected = true;
            subHeaderRel.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            break;

          case 16:
            AppDelegate.loadFragment(getFragmentManager(), new Scan_Apk_Fragment(), R.id.targetFrameLayout);
            isOptionSelected = false;
            break;
        }
      }
    };
  }

  /**
   * Activity-level header views are looked up through getActivity(); the menu rows come from
   * rootView, which onCreateView has already inflated. loadCounts runs last, after the count
   * buttons have been found.
   */
  private void initViews() {

    context = getActivity();
    dbAdapter = new DBAdapter(context);
    prefs = new Prefs(context);
    searchButton = getActivity().findViewById(R.id.searchImg);
    menuButton = getActivity().findViewById(R.id.menuImg);
    sortButton = getActivity().findViewById(R.id.sortImg);
    premiumButton = getActivity().findViewById(R.id.premiumImg);
    manageAppsButton = getActivity().findViewById(R.id.manageAppsImg);
    appBarLayout = getActivity().findViewById(R.id.appBarLayout);
    appBarLayout.setExpanded(true, true);
    titleText = getActivity().findViewById(R.id.titleTxt);
    subHeaderRel = getActivity().findViewById(R.id.subHeaderRel);
    topHeaderRel = getActivity().findViewById(R.id.topHeaderRel);
    footerRel = getActivity().findViewById(R.id.footerRel);
    footerRel.setVisibility(View.GONE);
    allAppsRel = rootView.findViewById(R.id.allAppsRel);
    uninstalledAppsRel = rootView.findViewById(R.id.uninstalledAppsRel);
    savedAppsRel = rootView.findViewById(R.id.savedAppsRel);
    optionsRel = rootView.findViewById(R.id.optionsRel);
    aboutRel = rootView.findViewById(R.id.aboutRel);
    scanAppsRel = rootView.findViewById(R.id.scanAppsRel);
    dayNightRel = rootView.findViewById(R.id.dayNightRel);
    howItWorkRel = rootView.findViewById(R.id.howItWorkdRel);
    reloadAppsRel = rootView.findViewById(R.id.reloadAppsdRel);
    premiumVersionRel = rootView.findViewById(R.id.premiumVersionRel);
    externalMemRel = rootView.findViewById(R.id.externalMemRel);
    internalMemRel = rootView.findViewById(R.id.internalMemRel);
    exitRel = rootView.findViewById(R.id.exitRel);
    mainLayout = rootView.findViewById(R.id.mainLin);
    recycleCountBtn = rootView.findViewById(R.id.recycleCountBtn);
    unusedApkCountBtn = rootView.findViewById(R.id.unusedApkCountBtn);
    autoNightModeText = rootView.findViewById(R.id.autoNightModeTxt);
    autoNightModeText.setOnClickListener(this);
    externalTotalMemText = rootView.findViewById(R.id.externalTotalMemTxt);
    internalTotalMemText = rootView.findViewById(R.id.internalTotalMemTxt);
    internalFreeMemText = rootView.findViewById(R.id.internalFreeMemTxt);
    externalFreeMemText = rootView.findViewById(R.id.externalFreeMemTxt);

    ProgressBar externalmemProgressBar = rootView.findViewById(R.id.externalProgressBar);
    ProgressBar internalmemProgressBar = rootView.findViewById(R.id.internalProgressBar);

    // get internal memory
    ArrayList<Long> internalMEMList = AppDelegate.getMemoryDetails(context);
    // Index 0 is shown as free space and index 1 as total; both pass through Math.abs. The
    // progress bar shows the used share: 16 GB free of 64 GB gives internalFreePercent 25 and
    // progress 75.
    if (!internalMEMList.isEmpty()) {

      internalFreeMemText.setText(AppDelegate.humanReadableByteCount2(Math.abs(internalMEMList.get(0))));
      internalTotalMemText.setText(AppDelegate.humanReadableByteCount2(Math.abs(internalMEMList.get(1))));

      float internalFree = Math.abs(internalMEMList.get(0));
      float internalTotal = Math.abs(internalMEMList.get(1));

      // The values are floats, so the division is not truncated before the multiplication; only
      // the final percentage is cast, and the cast drops the fraction: 0.337 * 100 gives 33.
      long internalFreePercent = (long) ((internalFree / internalTotal) * 100f);
      AppDelegate.Log("intenral_per ", internalFreePercent + " " + internalMEMList.get(0) + " " + internalMEMList.get(1));
      internalmemProgressBar.setProgress(100 - (int) internalFreePercent);
    }
    // get SD Card Memory
    ArrayList<Long> sdcardList = AppDelegate.getSdCardDetails();
    // An empty list means there are no SD-card details, so both texts show N/A in red and the
    // external progress bar keeps its layout value.
    if (!sdcardList.isEmpty()) {

      externalFreeMemText.setText(AppDelegate.humanReadableByteCount2(Math.abs(sdcardList.get(0))));
      externalTotalMemText.setText(AppDelegate.humanReadableByteCount2(Math.abs(sdcardList.get(1))));

      float externalFree = Math.abs(sdcardList.get(0));
      float externalTotal = Math.abs(sdcardList.get(1));

      long externalFreePercent = (long) (externalFree / externalTotal * 100f);
      AppDelegate.Log("extenral_per ", externalFreePercent + " " + sdcardList.get(0) + " " + sdcardList.get(1));
      externalmemProgressBar.setProgress(100 - (int) externalFreePercent);
    } else {

      externalTotalMemText.setTextColor(context.getResources().getColor(R.color.holo_red_dark));
      externalFreeMemText.setTextColor(context.getResources().getColor(R.color.holo_red_dark));
      externalFreeMemText.setText(context.getString(R.string.n_a));
      externalTotalMemText.setText(context.getString(R.string.n_a));
    }

    // The saved state is applied before the change listener is attached, so this setChecked cannot
    // trigger the delayed activity recreate.
    dayNightToggle = rootView.findViewById(R.id.dayNightToggle);
    // setting night mode
    dayNightToggle.setChecked(prefs.getNightModeStatus());

    // if setting automatically enable night mode is on then disabling switch view
    if (prefs.getNightModeAutoStatus()) {
      // In automatic mode the switch is hidden and the text is shown instead; tapping that text
      // shows the snackbar handled in onClick.
      dayNightToggle.setVisibility(View.GONE);
      autoNightModeText.setVisibility(View.VISIBLE);
    } else {
      dayNightToggle.setVisibility(View.VISIBLE);
      autoNightModeText.setVisibility(View.GONE);
      // In manual mode the row itself is made non-clickable; the automatic branch leaves the row's
      // clickability as the layout sets it.
      dayNightRel.setClickable(false);
    }

    // seting night mode change listener
    dayNightToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // saving state of night mode
        prefs.setNightModeStatus(isChecked);
        // setDefaultNightMode applies to the whole app. The activity is recreated after 250 ms so
        // the new theme takes effect, and overridePendingTransition(0, 0) suppresses the
        // transition animation.
        if (isChecked) {
          AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
          AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        nightModeHandler = new Handler();
        nightModeHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            getActivity().recreate();
            getActivity().overridePendingTransition(0, 0);
          }
        }, 250);
      }
    });

    allAppsRel.setOnClickListener(this);
    uninstalledAppsRel.setOnClickListener(this);
    savedAppsRel.setOnClickListener(this);
    optionsRel.setOnClickListener(this);
    aboutRel.setOnClickListener(this);
    scanAppsRel.setOnClickListener(this);
    howItWorkRel.setOnClickListener(this);
    reloadAppsRel.setOnClickListener(this);
    premiumVersionRel.setOnClickListener(this);
    externalMemRel.setOnClickListener(this);
    internalMemRel.setOnClickListener(this);
    exitRel.setOnClickListener(this);
    menuButton.setOnClickListener(this);
    loadCounts();
  }

  /**
   * The database is opened and closed around a single synchronous read on the calling thread,
   * while the slower apk scan runs on its own thread. Each count button is shown only when its
   * count is above zero.
   */
  private void loadCounts() {

    // loading recycle bin count if count is greater then zero
    dbAdapter.open();
    savedApps = dbAdapter.getAllSaveAppsList();
    if (!savedApps.isEmpty()) {

      recycleCountBtn.setVisibility(View.VISIBLE);
      recycleCountBtn.setText("" + savedApps.size());
    } else {
      recycleCountBtn.setVisibility(View.GONE);
    }
    dbAdapter.close();
    // loading unused apks count
    Thread thread = new Thread() {
      @Override
      public void run() {

        // Recurses into every subdirectory, because TrueFileFilter accepts all of them. The regex
        // must match the whole file name, so it takes any name ending in the lowercase letters
        // apk.
        files = FileUtils.listFiles(
            Environment.getExternalStorageDirectory(),
            new RegexFileFilter(".*apk"),
            TrueFileFilter.TRUE);

        // Views may only be changed on the UI thread, so the count is posted to the main looper.
        // That Runnable reads files after the scan has assigned it.
        new Handler(context.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {

            if (!files.isEmpty()) {

              unusedApkCountBtn.setVisibility(View.VISIBLE);
              unusedApkCountBtn.setText("" + files.size());
            } else {
              unusedApkCountBtn.setVisibility(View.GONE);
            }
          }
        });
      }
    };
    thread.start();
  }

  @Override
  public void onResume() {

    super.onResume();
    // Posting with Constant.delay defers the header changes by that delay instead of applying them
    // during the resume itself.
    menuHandler.sendEmptyMessageDelayed(10, Constant.delay);
    sortButton.setVisibility(View.INVISIBLE);
    premiumButton.setVisibility(View.GONE);
    manageAppsButton.setVisibility(View.INVISIBLE);

    // applying night mode
    if (prefs.getNightModeStatus()) {
      // The saved mode is reapplied on every resume, so a change made elsewhere takes effect when
      // the menu is shown again.
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    } else {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
  }

  @Override
  public void onPause() {

    super.onPause();
    // The handler changes activity views, so message 11 still restores the menu icon after this
    // fragment has been replaced.
    menuHandler.sendEmptyMessageDelayed(11, Constant.delay);
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {

      // All three rows lead to the same destination, through message 12.
      case R.id.allAppsRel:
      case R.id.internalMemRel:
      case R.id.externalMemRel:
        menuHandler.sendEmptyMessageDelayed(12, Constant.delay);
        break;

      case R.id.uninstalledAppsRel:
        menuHandler.sendEmptyMessageDelayed(13, Constant.delay);
        break;

      case R.id.savedAppsRel:
        menuHandler.sendEmptyMessageDelayed(14, Constant.delay);
        break;

      case R.id.optionsRel:
        menuHandler.sendEmptyMessageDelayed(15, Constant.delay);
        break;

      case R.id.scanAppsRel:
        menuHandler.sendEmptyMessageDelayed(16, Constant.delay);
        break;

      case R.id.menuImg:
        // onClick already runs on the UI thread, so runOnUiThread runs the back press at once.
        // Message 10 has shown the close icon, so this button acts as the close action.
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            getActivity().onBackPressed();
          }
        });
        break;

      case R.id.howItWorkdRel:
        // ACTION_VIEW with a web URI lets the system choose which app opens the page.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Developer&hl=en"));
        startActivity(i);
        break;

      case R.id.autoNightModeTxt:

        // The snackbar action posts message 15, which opens the options screen in the same way as
        // the options row.
        AppDelegate.showNightModeSnackBar(
            context,
            context.getString(R.string.night_mode_already_enabled),
            mainLayout, new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                menuHandler.sendEmptyMessageDelayed(15, Constant.delay);
              }
            });
        break;

      case R.id.reloadAppsdRel:
        // FLAG_ACTIVITY_CLEAR_TOP plus finish() replaces this activity with SplashActivity, so the
        // app's loading flow runs again.
        Intent restartIntent = new Intent(context, SplashActivity.class);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(restartIntent);
        getActivity().finish();
        break;

      case R.id.premiumVersionRel:
        // The second listener opens the market URI for the named package through ACTION_VIEW; the
        // first listener does nothing.
        AlertBoxes.showPremiumVersionAlert(context,
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {

              }
            },
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=uninstall.apps.uninstaller")));
              }
            });
        break;

      case R.id.exitRel:
        // Finishes only the host activity; no other cleanup is done here.
        getActivity().finish();
        break;
    }
  }
}
