/*
 * Drives the Options screen end to end on one activity, in a fixed order. Each checkbox is tapped
 * and checked against its Prefs flag and its side effect: the storage-low receiver, a
 * notification, or the sort spinner. The clear, rate, feedback and tutorial rows are judged by the
 * dialog or intent they produce, and the policy and FAQ pages by their contents. The last step
 * checks that picking a language restarts the app in German. Each step relies on the screen state
 * the one before left, so openOptions is called again after any row that navigates away.
 */
package fragments;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;

import Constants.Constant;
import database.DBAdapter;
import testutil.Host;
import uninstall.apps.uninstall.free.AppController;
import uninstall.apps.uninstall.free.MainActivity;
import uninstall.apps.uninstall.free.R;
import uninstall.apps.uninstall.free.TutorialsActivity;
import utils.Prefs;

import static fragments.MenuFragmentTest.shown;
import static fragments.MenuFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.app;
import static testutil.Host.file;
import static testutil.Host.startMainScreen;
import static testutil.Host.text;

@RunWith(RobolectricTestRunner.class)
public class OptionFragmentTest {

    /**
     * Every test reaches Options this way, opening the menu first and then its Options row.
     */
    private static void openOptions(MainActivity activity) {
        tap(activity, R.id.menuImg);
        tap(activity, R.id.optionsRel);
    }

    @Test
    public void eachOptionKeepsItsValueAndOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two saved APKs are written and recorded in the database before the screen starts, so the
        // later clear step has both files and rows to remove.
        File folder = new File(Environment.getExternalStorageDirectory(), Constant.APP_FOLDER_NAME);
        File saved = file(folder, "Notes.apk", 100);
        DBAdapter db = new DBAdapter(app).open();
        db.insertSaveApp(app("Notes", "com.example.notes", 100), saved.getPath());
        db.insertSaveApp(app("Chess", "com.example.chess", 100), file(folder, "Chess.apk", 100).getPath());
        db.close();
        MainActivity activity = startMainScreen().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registered receivers are matched against this intent to see whether the battery reminder
        // registered AppController.memoryLowReceiver.
        Intent storageLow = new Intent(Intent.ACTION_DEVICE_STORAGE_LOW);
        openOptions(activity);
        assertTrue(shown(activity) instanceof Option_Fragment);

        tap(activity, R.id.backupFileChck);
        assertTrue(Prefs.getBackUpStatus());
        tap(activity, R.id.remindChck);
        assertTrue(Prefs.getBatteryNotifyStatus());
        assertTrue(shadowOf(app).getReceiversForIntent(storageLow).contains(AppController.memoryLowReceiver));
        // A second tap must undo each side effect: the receiver is unregistered, and later the
        // notification count drops back to zero.
        tap(activity, R.id.remindChck);
        assertFalse(shadowOf(app).getReceiversForIntent(storageLow).contains(AppController.memoryLowReceiver));
        tap(activity, R.id.showNotificationChck);
        assertTrue(Prefs.getNotificationStatus());
        assertEquals(1, shadowOf(notifications).size());
        tap(activity, R.id.showNotificationChck);
        assertEquals(0, shadowOf(notifications).size());
        // Quick-app is on when the test starts, so the first tap turns it off and hides the sort
        // spinner. The second tap turns it back on before the spinner is used.
        tap(activity, R.id.quickAppChck);
        assertFalse(Prefs.getQuickAppStatus());
        assertEquals(View.GONE, activity.findViewById(R.id.sortBySpinner).getVisibility());
        tap(activity, R.id.quickAppChck);
        ((Spinner) activity.findViewById(R.id.sortBySpinner)).setSelection(1);
        // The wait lets the spinner's selection reach Prefs before the sort type is read.
        Host.run(300);
        assertEquals("Recent Apps", Prefs.getQuickAppSortType());

        tap(activity, R.id.clrRecycleBinTxt);
        // Confirming must delete the whole folder and every saved-app row, not just the files.
        ShadowDialog.getLatestDialog().findViewById(R.id.nowTxt).performClick();
        assertFalse(folder.exists());
        db.open();
        assertEquals(0, db.getAllSaveAppsList().size());
        db.close();

        tap(activity, R.id.rateAppTxt);
        ShadowDialog.getLatestDialog().findViewById(R.id.rateNowRel).performClick();
        // Rate-now must open the store page for this app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        tap(activity, R.id.feebbackTxt);
        // The mail intent sits inside the started intent's EXTRA_INTENT extra, so its action and
        // type are read from there.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        tap(activity, R.id.howItWorksTxt);
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialsActivity.class.getName(), tutorial.getComponent().getClassName());
        // The tutorial is told through Constant.FROM that it was opened from the menu.
        assertEquals("menu", tutorial.getStringExtra(Constant.FROM));

        tap(activity, R.id.privacyPolicyTxt);
        // Both policy rows swap in a WebView_Fragment. The title and the last loaded URL show
        // which page it holds.
        assertTrue(shown(activity) instanceof WebView_Fragment);
        assertEquals("Privacy Policy", text(activity, R.id.titleTxt));
        assertEquals("http://policies.example/privacy.html", shadowOf((WebView) activity.findViewById(R.id.Wv)).getLastLoadedUrl());
        // The web page has replaced Options, so the screen is opened again before each next row.
        openOptions(activity);
        tap(activity, R.id.termsTxt);
        assertEquals("Terms of Service", text(activity, R.id.titleTxt));
        assertEquals("http://policies.example/tos.html", shadowOf((WebView) activity.findViewById(R.id.Wv)).getLastLoadedUrl());
        openOptions(activity);
        tap(activity, R.id.faqTxt);
        assertEquals("FAQ", text(activity, R.id.titleTxt));
        RecyclerView faq = activity.findViewById(R.id.faqRv);
        // There are six FAQ entries, and the third laid-out row holds the recycle-bin question.
        assertEquals(6, faq.getAdapter().getItemCount());
        assertEquals("What is the recycle bin?", ((TextView) faq.getChildAt(2).findViewById(R.id.questionTxt)).getText().toString());

        openOptions(activity);
        tap(activity, R.id.currentLangText);
        Dialog languages = ShadowDialog.getLatestDialog();
        RecyclerView names = languages.findViewById(R.id.languageRv);
        // Row 1 of the language list is German, shown by its native name.
        assertEquals("Deutsch", ((TextView) names.getChildAt(1).findViewById(R.id.pointTxt)).getText().toString());
        names.getChildAt(1).performClick();
        Host.run(300);
        // One pick must store the code, set both the resources' locale and the JVM default, finish
        // this activity, start a new MainActivity and close the dialog.
        assertEquals("de", Prefs.getLanguageCode());
        assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
        assertEquals(Locale.GERMAN.getLanguage(), Locale.getDefault().getLanguage());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertFalse(languages.isShowing());
        // The restart intent is replayed to build the new activity. Its tab, menu and options
        // labels must then come from German resources.
        MainActivity german = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        Host.run(1500);
        assertEquals("Meine Apps", ((TabLayout) german.findViewById(R.id.tabs)).getTabAt(0).getText().toString());
        tap(german, R.id.menuImg);
        assertEquals("Apps neu laden", ((TextView) ((ViewGroup) german.findViewById(R.id.reloadAppsdRel)).getChildAt(0)).getText().toString());
        tap(german, R.id.optionsRel);
        assertEquals("APK vor dem Deinstallieren speichern", text(german, R.id.backupFileChck));
    }

    @Test
    public void pickingALanguageClosesItsDialogBeforeTheScreenGoes() throws Exception {
        // Same pick, but this activity is then paused, stopped and destroyed, and the dialog must
        // be gone by then.
        ActivityController<MainActivity> controller = startMainScreen();
        MainActivity activity = controller.get();
        openOptions(activity);
        tap(activity, R.id.currentLangText);
        Dialog languages = ShadowDialog.getLatestDialog();
        ((RecyclerView) languages.findViewById(R.id.languageRv)).getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(languages.isShowing());
        // The final wait runs any work still posted after destruction, so that work fails the test
        // if it throws.
        Host.run(300);
    }
}
