/*
 * Fetches a GCM registration token in the background, stores it through Prefs and subscribes it to
 * each topic in TOPICS. Any exception from the token request, the storage or a subscription is
 * caught and logged. A failure leaves in place whatever steps had already finished.
 */
package uninstall.apps.uninstall.free.gcm;

import AppDelegate.AppDelegate;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import uninstall.apps.uninstall.free.R;

import utils.Prefs;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Each entry is subscribed under /topics/ followed by its name.
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            // Created with the application context before the static Prefs calls below.
            new Prefs(getApplicationContext());

            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken makes a blocking network request, which is allowed here because
            // IntentService runs onHandleIntent on a worker thread.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            AppDelegate.Log(TAG, "GCM Registration Token received");
            Prefs.setGCMToken(token);

            //Check GCM ID
            AppDelegate.Log("gcm_token_", Prefs.getGCMToken() != null ? "saved" : "not saved");

            // Subscribe to topic channels
            subscribeTopics(token);

        } catch (Exception e) {
            // Failures are only logged and nothing retries; a token saved before a subscribe
            // failure stays stored.
            Log.d(TAG, "Failed to complete token refresh", e);

        }
    }

    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
