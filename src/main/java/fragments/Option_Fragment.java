/*
 * Builds the options (settings) screen and reshapes the host activity's toolbar for it: the footer
 * and sub-header are hidden and the title is set. initViews restores every checkbox and the
 * quick-app sort spinner from Prefs, then hooks up listeners. After that, each checkbox change is
 * written back to Prefs and may also show or hide a notification or register a receiver. Clickable
 * rows open dialogs, activities, intents or other fragments in targetFrameLayout. Picking a
 * language goes from the row to the shared language dialog, back through onClickItem to
 * changelanguage, which stores the code, applies the locale and restarts the activity.
 */
package fragments;

import AppDelegate.AppDelegate;

import Constants.Constant;
import Constants.Tags;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import database.DBAdapter;

import interfaces.RecyclerClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import model.AppsModel;
import model.LanguageModel;

import uninstall.apps.uninstall.free.AppController;
import uninstall.apps.uninstall.free.R;
import uninstall.apps.uninstall.free.TutorialsActivity;

import utils.AlertBoxes;
import utils.Prefs;

/**
 * One instance handles the clicks of every row and of the activity's menu button, the changes of
 * all five checkboxes, and item clicks from the language dialog, dispatching each by view id.
 */
public class Option_Fragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RecyclerClickListener {
    private TextView faqText, rateAppText, howItWorksText, clearRecycleBinText, feedbackText, privacyPolicyText, currentLangText, termsText, titleText;
    private NestedScrollView nestedScrollView;
    private CheckBox backupFileCheck, remindCheck, showNotificationCheck, dayNightAutoCheck, quickAppCheck;
    private RelativeLayout subHeaderLayout, footerLayout, quickAppSortLayout;
    private ImageButton menuButton, hiddenMenuButton, sortButton, premiumButton;
    private AppBarLayout appBarLayout;
    /**
     * Set in onCreateView before initViews runs, because every fragment-owned view is looked up
     * from it.
     */
    private View rootView;
    /**
     * The host activity, captured in initViews; dialogs, Prefs, the database adapter and intents
     * all use it.
     */
    private Context context;
    private Prefs prefs;

    private Spinner sortBySpinner;

    /**
     * Opened only inside the recycle-bin confirm handler and closed there again after the table is
     * dropped.
     */
    private DBAdapter dbAdapter;
    /**
     * Filled by populateLanguageList in resource order, so a dialog position indexes straight into
     * it.
     */
    private ArrayList<LanguageModel> languageList = new ArrayList<>();
    /**
     * Replaced by the database query each time the recycle bin is cleared.
     */
    private ArrayList<AppsModel> appsList = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.option_fragment, container, false);
        initViews();
        return rootView;
    }

    /**
     * Empty until a language is picked in the dialog; it then holds the code passed to
     * changelanguage.
     */
    private String selectedLanguageCode = "";

    private void initViews() {
        // initViews runs from onCreateView, while the fragment is attached, so getActivity is not
        // null here.
        context = getActivity();
        prefs = new Prefs(context);
        dbAdapter = new DBAdapter(context);
        quickAppSortLayout = rootView.findViewById(R.id.quickAppSortRel);
        sortBySpinner = rootView.findViewById(R.id.sortBySpinner);
        // Toolbar and footer views belong to the activity layout, not to rootView, so they are
        // looked up through getActivity.
        appBarLayout = getActivity().findViewById(R.id.appBarLayout);
        menuButton = getActivity().findViewById(R.id.menuImg);
        menuButton.setOnClickListener(this);
        // Sets Menu_Fragment's static flag to true; other code can read it while this screen is
        // showing.
        Menu_Fragment.isOptionSelected = true;
        footerLayout = getActivity().findViewById(R.id.footerRel);
        footerLayout.setVisibility(View.GONE);

        // Uses the same id as menuButton, so this is the same view: it is hidden here, but
        // onResume makes it visible again.
        hiddenMenuButton = getActivity().findViewById(R.id.menuImg);
        hiddenMenuButton.setVisibility(View.GONE);

        subHeaderLayout = getActivity().findViewById(R.id.subHeaderRel);
        subHeaderLayout.setVisibility(View.GONE);

        sortButton = getActivity().findViewById(R.id.sortImg);
        premiumButton = getActivity().findViewById(R.id.premiumImg);
        titleText = getActivity().findViewById(R.id.titleTxt);
        titleText.setText(context.getResources().getString(R.string.options));


        backupFileCheck = rootView.findViewById(R.id.backupFileChck);
        remindCheck = rootView.findViewById(R.id.remindChck);
        showNotificationCheck = rootView.findViewById(R.id.showNotificationChck);
        dayNightAutoCheck = rootView.findViewById(R.id.dayNightAutoChck);
        quickAppCheck = rootView.findViewById(R.id.quickAppChck);
        currentLangText = rootView.findViewById(R.id.currentLangText);
        currentLangText.setOnClickListener(this);

        clearRecycleBinText = rootView.findViewById(R.id.clrRecycleBinTxt);
        clearRecycleBinText.setOnClickListener(this);

        rateAppText = rootView.findViewById(R.id.rateAppTxt);
        rateAppText.setOnClickListener(this);

        feedbackText = rootView.findViewById(R.id.feebbackTxt);
        feedbackText.setOnClickListener(this);

        privacyPolicyText = rootView.findViewById(R.id.privacyPolicyTxt);
        privacyPolicyText.setOnClickListener(this);

        termsText = rootView.findViewById(R.id.termsTxt);
        termsText.setOnClickListener(this);

        howItWorksText = rootView.findViewById(R.id.howItWorksTxt);
        howItWorksText.setOnClickListener(this);

        nestedScrollView = rootView.findViewById(R.id.nestedSv);
        nestedScrollView.setSmoothScrollingEnabled(true);

        faqText = rootView.findViewById(R.id.faqTxt);
        faqText.setOnClickListener(this);

        // States are restored before the listeners are attached below, so these setChecked calls
        // don't run onCheckedChanged and cause no pref writes or notification changes.
        backupFileCheck.setChecked(prefs.getBackUpStatus());
        remindCheck.setChecked(prefs.getBatteryNotifyStatus());
        showNotificationCheck.setChecked(prefs.getNotificationStatus());
        dayNightAutoCheck.setChecked(prefs.getNightModeAutoStatus());
        quickAppCheck.setChecked(prefs.getQuickAppStatus());
        backupFileCheck.setOnCheckedChangeListener(this);
        remindCheck.setOnCheckedChangeListener(this);
        showNotificationCheck.setOnCheckedChangeListener(this);
        dayNightAutoCheck.setOnCheckedChangeListener(this);
        quickAppCheck.setOnCheckedChangeListener(this);

        setupQuickSortSpinner();
        // Must run before the language row can be tapped, because the dialog is built from
        // languageList.
        populateLanguageList();
        updateLanguageText(prefs.getLanguageCode());

        // Expands the app bar with animation 120 ms later, on the looper of the thread that
        // created this Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appBarLayout.setExpanded(true, true);
            }
        }, 120);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment comes back, so the shared toolbar buttons suit this screen
        // even after another fragment changed them.
        sortButton.setVisibility(View.INVISIBLE);
        premiumButton.setVisibility(View.INVISIBLE);
        menuButton.setVisibility(View.VISIBLE);
    }

    private void populateLanguageList() {
        // Cleared first so that calling this again doesn't add duplicate entries.
        languageList.clear();

        List<String> languageNameList = Arrays.asList(getResources().getStringArray(R.array.language_name));
        List<String> languageCodeList = Arrays.asList(getResources().getStringArray(R.array.language_code));

        // Entry i pairs name i with code i, so the code array must be at least as long as the name
        // array; otherwise get throws.
        for (int i = 0; i < languageNameList.size(); i++) {
            LanguageModel languageModel = new LanguageModel();
            languageModel.languageCode = languageCodeList.get(i);
            languageModel.languageName = languageNameList.get(i);
            languageList.add(languageModel);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuImg:
                // Goes back to Menu_Fragment with a transition, replacing this fragment in
                // targetFrameLayout.
                AppDelegate.loadFragmentWithTransition(getFragmentManager(), new Menu_Fragment(), R.id.targetFrameLayout);
                break;
            case R.id.clrRecycleBinTxt:
                // Only the second listener passed to the alert does any work; the first does
                // nothing.
                AlertBoxes.showDeleteAlert(context, context.getString(R.string.sure_to_clear_recycle_bin), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Order: open the database, read the saved apps, delete the app folder
                            // under external storage, drop the saved-APK table, then close.
                            dbAdapter.open();
                            appsList = dbAdapter.getAllSaveAppsList();
                            for (AppsModel savedApp : appsList) {
                                try {
                                    // The path is the external storage root plus "/" plus
                                    // Constant.APP_FOLDER_NAME. The inner catch logs a failed
                                    // delete and lets the loop go on; with no saved apps nothing
                                    // is deleted, but the table is still dropped.
                                    AppDelegate.deleteRecursive(new File(Environment.getExternalStorageDirectory() + "/" + Constant.APP_FOLDER_NAME));
                                } catch (Exception ex) {
                                    AppDelegate.LogE(ex);

                                }
                            }
                            dbAdapter.deleteSavedApkTable();
                            dbAdapter.close();
                        } catch (Exception ex) {
                            AppDelegate.LogE(ex);
                        }
                    }
                });
                break;

            case R.id.currentLangText:
                // Passes this as the click listener, so the chosen row comes back through
                // onClickItem.
                AlertBoxes.showlanguageAlert(context, languageList, this);
                break;
            case R.id.howItWorksTxt:
                // The FROM extra set to "menu" tells TutorialsActivity which screen launched it.
                startActivity(new Intent(context, TutorialsActivity.class).putExtra(Constant.FROM, "menu"));
                break;


            case R.id.faqTxt:
                // Loaded without the transition used for the menu button.
                AppDelegate.loadFragment(getFragmentManager(), new Frequent_Ask_Question_Fragment(), R.id.targetFrameLayout);
                break;

            case R.id.feebbackTxt:
                sendFeedbackEmail();
                break;

            case R.id.rateAppTxt:
                AlertBoxes.showRateNowAlert(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                });
                break;
            case R.id.privacyPolicyTxt:
                // Privacy and terms share one WebView_Fragment and differ only in the type tag
                // passed in its arguments.
                openWebViewFragment(Tags.PRIVACY);
                break;

            case R.id.termsTxt:
                openWebViewFragment(Tags.TERMS);
                break;
        }
    }

    private void sendFeedbackEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that send email.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
        // The subject is the app_name string resource, taken from a different R class than the
        // rest of this file.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(com.gardatix.speed.booster.R.string.app_name));
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    /**
     * The code is saved to Prefs before the activity is finished, so the restarted activity reads
     * the new value.
     */
    public void changelanguage(String languageCode) {

        prefs.setLanguageCode(languageCode);

        updateLanguageText(languageCode);

        // Built from the bare language code, for example "de" gives a German locale with no
        // country.
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        // On API 17 and higher the layout direction comes from an "en" locale, so it is
        // left-to-right whatever language is chosen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLayoutDirection(new Locale("en"));
        }
        config.locale = locale;
        // Updates the base context's resources, so strings loaded after this call use the new
        // locale.
        getActivity().getBaseContext().getResources().updateConfiguration(config,
                getActivity().getBaseContext().getResources().getDisplayMetrics());

        // refresh the activity
        getActivity().finish();
        // Finishing the activity and starting its own intent again rebuilds every view with the
        // new strings.
        startActivity(getActivity().getIntent());

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case writes the new state to Prefs; some cases also have side effects.
        switch (buttonView.getId()) {
            case R.id.backupFileChck:
                AppDelegate.Log("checkbox_lister ", "backup " + isChecked);
                prefs.setBackUpStatus(isChecked);

                break;
            case R.id.remindChck:
                AppDelegate.Log("checkbox_lister ", "remind " + isChecked);
                prefs.setBatteryNotifyStatus(isChecked);
                // Unchecking hides notification id 1 and unregisters the shared receiver.
                // unregisterReceiver throws if the receiver isn't registered, and the catch logs
                // that.
                if (!isChecked) {
                    try {
                        AppDelegate.hideNotification(context, 1);
                        context.getApplicationContext().unregisterReceiver(AppController.memoryLowReceiver);
                    } catch (Exception ex) {
                        AppDelegate.LogE(ex);
                    }
                } else {
                    // While the box is checked, the shared receiver only listens for low device
                    // storage. It is registered on the application, so it outlives this activity.
                    IntentFilter ifilter = new IntentFilter();
                    ifilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
                    context.getApplicationContext().registerReceiver(AppController.memoryLowReceiver, ifilter);
                }
                break;

            case R.id.showNotificationChck:
                AppDelegate.Log("checkbox_lister ", "notification " + isChecked);
                prefs.setNotificationStatus(isChecked);

                // This notification uses id 0, separate from the id 1 used by the battery/storage
                // reminder above.
                if (isChecked) {
                    AppDelegate.showNotification(context);
                } else {
                    AppDelegate.hideNotification(context, 0);
                }
                break;

            case R.id.quickAppChck:

                // Set whether the box is checked or not, so MyAppsFragment reloads its quick-app
                // list after either change.
                MyAppsFragment.isQuickAppToRecall = true;
                prefs.setQuickAppStatus(isChecked);
                if (isChecked) {
                    // The sort row and its spinner are shown only while quick apps are on.
                    AppDelegate.fadeInVisibility(context, quickAppSortLayout, View.VISIBLE);
                    sortBySpinner.setVisibility(View.VISIBLE);
                } else {
                    AppDelegate.fadeOutVisibility(context, quickAppSortLayout, View.GONE);
                    sortBySpinner.setVisibility(View.GONE);
                }
                break;

            case R.id.dayNightAutoChck:
                // Resetting the box here doesn't call this listener again: CompoundButton skips
                // its listener while it is still broadcasting. The night-mode preference is never
                // written from here, and the value restored in initViews stays as stored.
                dayNightAutoCheck.setChecked(false);
                AlertBoxes.showPremiumVersionAlert2(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=uninstall.apps.uninstaller")));
                    }
                });

                break;
        }
    }

    @Override
    public void onClickItem(int position) {
        // The shared language dialog is dismissed before changelanguage below finishes the
        // activity.
        AlertBoxes.alertDialog.dismiss();
        selectedLanguageCode = languageList.get(position).languageCode;
        changelanguage(selectedLanguageCode);
    }

    /**
     * WebView_Fragment receives the tag under the Constant.TYPE argument key.
     */
    private void openWebViewFragment(String type) {
        Fragment targetFragment = new WebView_Fragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constant.TYPE, type);
        targetFragment.setArguments(bundle);
        AppDelegate.loadFragment(getFragmentManager(), targetFragment, R.id.targetFrameLayout);
    }

    private void setupQuickSortSpinner() {
        // Items come from the quick_sort_array resource; the closed and dropdown views use
        // separate layouts.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.quick_sort_array, R.layout.quick_app_sort_by_item);
        adapter.setDropDownViewResource(R.layout.quick_app_sort_dropdown);
        sortBySpinner.setAdapter(adapter);
        // The saved sort is stored as display text, so its position is found by matching that text
        // against the adapter's items.
        int spinnerPosition = adapter.getPosition(prefs.getQuickAppSortType());
        sortBySpinner.setSelection(spinnerPosition);
        // The listener is attached after setSelection, so restoring the saved position above
        // doesn't go through it directly.
        sortBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MyAppsFragment.isQuickAppToRecall = true;
                // Saves the item's text rather than its index, which is the form getPosition
                // matches above.
                String selectedSort = parent.getItemAtPosition(position).toString();
                prefs.setQuickAppSortType(selectedSort);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void updateLanguageText(String languageCode) {
        // Maps a stored language code to the label shown on the row, for example "in" gives the
        // Indonesian label. A code not listed here leaves the current text unchanged.
        switch (languageCode) {
            case "en":
                currentLangText.setText("English");
                break;

            case "de":
                currentLangText.setText("Deutsche");
                break;

            case "in":
                currentLangText.setText("bahasa Indonesia");
                break;

            case "ja":
                currentLangText.setText("日本語");
                break;

            case "ko":
                currentLangText.setText("한국어");
                break;

            case "ms":
                currentLangText.setText("Melayu");
                break;

            case "pt":
                currentLangText.setText("Portguese");
                break;

            case "ru":
                currentLangText.setText("русский");
                break;

            case "es":
                currentLangText.setText("Español");
                break;

            case "tr":
                currentLangText.setText("Türk");
                break;

            case "fr":
                currentLangText.setText("français");
                break;
        }
    }
}
