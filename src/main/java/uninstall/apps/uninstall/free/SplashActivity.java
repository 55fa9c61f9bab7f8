/*
 * Shows the launch screen while the installed-app list loads, then opens either the tutorial or
 * the main screen. onCreate works out the device locale and stores the language and country in
 * Prefs. It then reloads cached app names from a private file, restarts the apps loader and
 * schedules the title animation for three seconds later. Loading and animation finish
 * independently: each sets its own flag when it completes and checks the other's, and the
 * navigated flag lets only the later of the two start the next screen. Loaded models go into
 * AppController's shared list, and their names are written back to the cache file.
 */
package uninstall.apps.uninstall.free;

import AppDelegate.AppDelegate;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import interfaces.ProgressCallBack;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import loader.AppsLoader;

import model.AppsModel;

import uninstall.apps.uninstall.free.gcm.RegistrationIntentService;

import utils.Prefs;

public class SplashActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<AppsModel>>, ProgressCallBack {


    TextView titleText;
    ImageView iconImage;
    TextView loadingText;
    ObjectAnimator titleAnimator;
    public Integer deviceHeight, deviceWidth;
    Context context;
    Prefs prefs;
    /**
     * Read from Prefs in onCreate; true sends navigation to TutorialsActivity instead of
     * MainActivity.
     */
    boolean tutorialPending = false;
    /**
     * animationDone is set when the title animation ends and loadFinished when the loader
     * delivers. navigated is set once a next screen has been started, so the two completion paths
     * never launch it twice.
     */
    boolean animationDone = false;
    boolean loadFinished = false;
    boolean navigated = false;
    /**
     * Maps package name to app label; it is filled on each load and persisted by
     * saveToPhoneMemory.
     */
    private HashMap<String, String> appNames = new HashMap<>();
    String countryName="";

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Locale locale;
        // getLocales exists only from API 24; older releases expose just the single locale field.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale =  getResources().getConfiguration().getLocales().get(0);
        }
        else{
            locale =  getResources().getConfiguration().locale;
        }
         countryName = locale.getDisplayCountry();
        AppDelegate.Log("localeCode ", locale.getLanguage()+" "+countryName);
        setContentView(R.layout.splash_activity);
        prefs = new Prefs(SplashActivity.this);

        // A stored code of "en" is replaced by the device language, so an English default follows
        // the device: on a French device it becomes "fr". Any other stored code is kept.
        if(Prefs.getLanguageCode().equalsIgnoreCase("en")) {
            Prefs.setLanguageCode(locale.getLanguage());
        }

        Prefs.setCountry(countryName);

        // Applies the stored language to the resources before the title and the later strings are
        // read from them.
        changelanguage(Prefs.getLanguageCode());

        titleText = findViewById(R.id.titleTxt);
        titleText.setText(getResources().getString(R.string.application_name));
        loadingText = findViewById(R.id.appLoadingTxt);
        iconImage = findViewById(R.id.appIconImg);
        DisplayMetrics displayMetrics = AppDelegate.getScreenResolution(this);
        deviceWidth = displayMetrics.widthPixels;
        deviceHeight = displayMetrics.heightPixels;
        tutorialPending = Prefs.getTutorialStatus();

        // The install time is recorded only on the first launch, while Prefs still holds 0.
        if (Prefs.getInstalledDateTime() == 0)
            Prefs.setInstalledDateTime(System.currentTimeMillis());

        // Fills AppController.appsNameCache with the names saved by the previous launch, before
        // the new load runs.
        fetchFromPhoneMemory();

        AppDelegate.hideNotification(SplashActivity.this, 0);
        // restartLoader discards any earlier loader with id 0, so every create starts a fresh
        // scan. Progress reaches OnProgress and the result reaches onLoadFinished.
        getLoaderManager().restartLoader(0, null, SplashActivity.this);
        // The title waits 3000 ms and then moves for 600 ms, so animationDone cannot become true,
        // and no screen change can happen, before about 3.6 s after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTitle();
            }
        }, 3000);

        //start notification service
        startService(new Intent(SplashActivity.this, RegistrationIntentService.class));
    }

    @Override
    public Loader<List<AppsModel>> onCreateLoader(int id, Bundle args) {
        // Each loader gets the shared icon cache, and this activity as its progress callback.
        return new AppsLoader(SplashActivity.this, AppController.getController().getIconCache(), this);
    }

    @Override
    public void onLoadFinished(Loader<List<AppsModel>> loader, List<AppsModel> appsList) {
        AppDelegate.Log("size_app_models  ", appsList.size() + " ");
        // The shared list is cleared first, so a repeated delivery replaces it rather than
        // appending. appNames is not cleared, so its entries are simply overwritten per package
        // name.
        AppController.appsModelArrayList.clear();
        for (AppsModel appsModel : appsList) {
            AppController.appsModelArrayList.add(appsModel);
            appNames.put(appsModel.getPackageName(), appsModel.getAppName());
        }
        saveToPhoneMemory(appNames);
        loadFinished = true;
        // Navigates here only if the animation has already ended; otherwise the delayed runnable
        // in animateTitle does it.
        if (animationDone && !navigated) {
            navigated = true;
            if (tutorialPending) {
                startActivity(new Intent(getApplicationContext(), TutorialsActivity.class));
                finish();
            } else {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<AppsModel>> loader) {

    }

    //move title below screen center and fade in app icon
    private void animateTitle() {
        // The target y is half the screen height plus dim_50 in pixels; for example, a 1920 px
        // tall screen gives 960 plus that dimension.
        titleAnimator = ObjectAnimator.ofFloat(titleText, "y", deviceHeight / 2 + (int) getResources().getDimension(R.dimen.dim_50));
        titleAnimator.setDuration(600);
        titleAnimator.start();
        titleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting the flag before the 500 ms delay lets a load that finishes during that
                // delay navigate from onLoadFinished.
                animationDone = true;
                AppDelegate.fadeInVisibility(SplashActivity.this, iconImage, View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //delay navigation after loading and animation ends
                        if (loadFinished && !navigated) {
                            // Reached only when loading finished first. A load that ends later is
                            // handled by onLoadFinished, which then sees animationDone already
                            // true.
                            navigated = true;
                            if (tutorialPending) {
                                startActivity(new Intent(getApplicationContext(), TutorialsActivity.class));
                                finish();
                            } else {
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                finish();
                            }
                        }
                    }
                }, 500);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    @Override
    public void OnProgress(final int progressCount, final int totalCount) {
        AppDelegate.Log("progressCount ", progressCount+"");
        // The loader may report from a worker thread, so the label is updated on the UI thread.
        // For example, 12 of 80 shows the loading text followed by 12/80.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingText.setText(getResources().getString(R.string.loading_apps) + " " + progressCount + "/" + totalCount);
            }
        });
    }

    //save app names to an internal file

    protected void saveToPhoneMemory(HashMap<String, String> names) {
        AppDelegate.Log("saveToMemory ", "called ");
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE overwrites file.bin in the app's internal storage. Each entry is
            // written as the package name's bytes followed by the label object. Any exception is
            // printed and swallowed, so the load result and navigation are unaffected.
            fos = openFileOutput("file.bin", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            for (Map.Entry<String, String> entry : names.entrySet()) {
                oos.writeBytes(entry.getKey());
                oos.writeObject(entry.getValue());
            }
            oos.flush();
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void fetchFromPhoneMemory() {
        // The cache is emptied first, so a missing or unreadable file leaves it empty; the
        // exception is only printed.
        AppController.appsNameCache.clear();
        FileInputStream fis = null;
        try {
            fis = openFileInput("file.bin");
            ObjectInputStream ois = new ObjectInputStream(fis);
            // Reads until the stream reports no more available bytes, taking each line read as a
            // key and the object that follows it as its value.
            while (ois.available() > 0) {
                AppController.appsNameCache.put(ois.readLine(), (String) ois.readObject());
            }
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changelanguage(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        // The layout direction is taken from an English locale, so it stays left-to-right whatever
        // language is chosen. The method exists only from API 17.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLayoutDirection(new Locale("en"));
        }

        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }
}
