/*
 * Follows push setup from end to end. Starting the splash screen must start
 * RegistrationIntentService, which stores the InstanceID token in Prefs.
 * MyInstanceIDListenerService must start that same service again. A message delivered to
 * MyGcmListenerService must post a notification that carries the message text and opens
 * SplashActivity.
 */
package uninstall.apps.uninstall.free.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Host;
import uninstall.apps.uninstall.free.SplashActivity;
import utils.Prefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GcmServicesTest {

    @Test
    public void splashRegistersTokenRefreshRegistersAgainAndMessageIsNotified() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.install("com.example.notes", "Notes", 0);
        Host.install("com.example.chess", "Chess", 0);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Robolectric records service starts without running them, so the service is then run by
        // hand with this recorded intent.
        Intent registration = shadowOf(splash).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());

        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        // The wait ends as soon as Prefs holds a non-empty token, which assumes it starts out
        // empty.
        Host.runUntil(() -> !Prefs.getGCMToken().isEmpty());
        // The expected value is whatever InstanceID returns here, so the check does not depend on
        // the token's text.
        assertEquals(InstanceID.getInstance(app).getToken(null, null, null), Prefs.getGCMToken());

        MyInstanceIDListenerService listener = Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1).get();
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(listener).getNextStartedService().getComponent().getClassName());

        // A RECEIVE intent with "from" and "message" extras; the "message" extra must become the
        // notification text.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender").putExtra("message", "Hello");
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) assumes this message posted the first notification of the test.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent inside the notification's content intent must name SplashActivity, so
        // tapping the notification goes through the splash screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
